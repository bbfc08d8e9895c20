package de.daltalix.android.idhashlib;

import android.util.Log;

/** Logs the id library's messages to Logcat. */
public final class IRLogger {
	private IRLogger() {}

	public static void logDebugMessage(final String tag, final String message) {
		Log.d(tag, message);
	}

	public static void logErrorMessage(final String tag, final String message) {
		Log.e(tag, message);
	}
}
