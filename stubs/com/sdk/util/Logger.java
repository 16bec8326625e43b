/*
 * Stand-in for the update SDK's Logger, which no registry serves: logs through android.util.Log.
 */
package com.sdk.util;

import android.util.Log;

public class Logger {

	private static final String TAG = "sdk";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void warn(String msg) {
		Log.w(TAG, msg);
	}

	public static void error(Throwable e) {
		Log.e(TAG, e.toString(), e);
	}

}
