/*
 * Forwards a user id, log messages and string custom keys to Firebase Crashlytics, which attaches
 * them to later crash reports.
 */
package com.melletia.lib;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class DSXCrashlyticsHelper {
	public static void setMid(final String mid) {
		FirebaseCrashlytics.getInstance().setUserId(mid);
	}

	public static void log(final String format) {
		FirebaseCrashlytics.getInstance().log(format);
	}

	public static void setCustomKey(final String key, final String data) {
		FirebaseCrashlytics.getInstance().setCustomKey(key, data);
	}
}
