/*
 * Reacts to package-installed broadcasts by handing the new package's name to
 * AVLEngine.InstallScan, whose result is only printed. The enabling flag lives in a preferences
 * file named Settings, separate from antivirus.preferences.
 */
package com.ralvimex.demo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.avl.engine.AVLEngine;
import com.avl.engine.security.AppInfo;
import com.avl.engine.security.InstallScanListener;

public class NewInstallAppReceiver extends BroadcastReceiver {
	String TAG = "NewInstallAppReceiver";

	public NewInstallAppReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Scanning new installs stays on unless "isScanNewInstall" is stored as false.
		SharedPreferences userSettings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		boolean isScanNewInstall = userSettings.getBoolean("isScanNewInstall", true);
		if (!isScanNewInstall)
			return;
		if (intent == null)
			return;
		String action = intent.getAction();
		if (action == null)
			return;
		if (action.equals("android.intent.action.PACKAGE_ADDED")) {
			System.out.println(TAG);
			// The data string has the form package:<name>; dropping the first 8 characters, the
			// length of package:, leaves the bare package name.
			String packName = intent.getDataString().substring(8);

			// The listener prints the app name and danger level and changes no state.
			AVLEngine.InstallScan(context, packName, new InstallScanListener() {
				@Override
				public void ScanResult(AppInfo appInfo) {
					System.out.println(appInfo.getAppName() + "level:" + appInfo.getDangerLevel());
				}
			});
		}
	}
}
