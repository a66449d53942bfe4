package com.melletia.plugin.identifier;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The game's identifier for this install: made on the first start and kept across starts.
 */
public class MelletiaId {
	private static final String PREFS_NAME = "MelletiaId";
	private static final String KEY_ID = "id";
	private static String sId = "";

	public static void onCreate(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		sId = prefs.getString(KEY_ID, null);
		if (sId == null) {
			sId = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_ID, sId).apply();
		}
	}

	public static String get() {
		return sId;
	}
}
