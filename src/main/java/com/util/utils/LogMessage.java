package com.util.utils;

import android.util.Log;

/**
 * Debug logging that can be switched off for the whole process with isDebug.
 */
public class LogMessage {

	/**
	 * Starts true, so logs are written until something sets it to false.
	 */
	public static boolean isDebug = true;

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, msg);
		}
	}
}
