/*
 * Sends messages to the Android info log only when output is enabled.
 */
package com.ralvimex.demo.utils;

import android.util.Log;

public class LogUtil {
	static boolean isOutput = false;
	static String tag = "Open AVL Log";
	public static void log(String msg) {
		if(isOutput)
		Log.i(tag, msg);
	}
}
