/*
 * Writes info logs under one fixed tag. Logging stays on until setDEBUG(false) turns it off for
 * the whole app.
 */
package com.cyvatix.utils;

import android.util.Log;

/**
 * 日志，只在DEBUG时输出
 */
public class LogUtil {
	private static final String TAG = "lanrivo";
	private static boolean DEBUG = true;

	public static void setDEBUG(boolean debug) {
		DEBUG = debug;
	}

	public static void i(String msg) {
		if (DEBUG) {
			Log.i(TAG, msg);
		}
	}
}
