/*
 * Stand-in for xUtils 2's LogUtils, which no registry serves: logs through android.util.Log.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "xUtils";

	public static void e(String content) {
		Log.e(TAG, content);
	}

	public static void i(String content) {
		Log.i(TAG, content);
	}

}
