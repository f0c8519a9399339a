/*
 * Writes debug, error and warning messages to the Android log under one shared tag, each prefixed
 * with its level.
 */
package com.soltetec.sonicauth.utilities;

import android.util.Log;

public class Debugger {

	private static final String LOG_TAG = "USER";

	public static void debug(String aMsg) {
		Log.d(LOG_TAG, ">> [DEBUG] " + aMsg);
	}

	public static void alert(String aMsg) {
		Log.e(LOG_TAG, ">> [ERROR] " + aMsg);
	}

	public static void warning(String aMsg) {
		Log.w(LOG_TAG, ">> [WARNING] " + aMsg);
	}
}
