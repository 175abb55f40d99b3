// Stands in for the AVL engine (com.avl.engine), which no registry serves: one scanned app.
package com.avl.engine.security;

public class AppInfo {
	private final String appName;
	private final int dangerLevel;

	public AppInfo(String appName, int dangerLevel) {
		this.appName = appName;
		this.dangerLevel = dangerLevel;
	}

	public String getAppName() {
		return appName;
	}

	/** 0 for a clean app, above 0 for a flagged one. */
	public int getDangerLevel() {
		return dangerLevel;
	}
}
