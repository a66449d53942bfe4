/*
 * Thin static wrappers that send Firebase Analytics events with string or long parameters. init
 * stores the FirebaseAnalytics instance, and every logging method uses it, so init must be called
 * first.
 */
package com.melletia.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class DSXFirebaseAnalyticsHelper {
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static void init(Activity activity) {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    /**
     * The event name is also used as the single parameter key, with the value "n".
     */
    public static void logEvent(String eventName)
    {
        Bundle bundle = new Bundle();
        bundle.putString(eventName, "n");
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    public static void logEventWithValue(String eventName, String key, String value)
    {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    public static void logEventWithMap(String eventName, String[] keys, String[] values)
    {
        Bundle bundle = new Bundle();
        int keyLength = keys.length;
        int valueLength = values.length;
        // Only the first min(keys, values) pairs are logged: 3 keys with 2 values send 2
        // parameters and drop the third key.
        int minLength = (keyLength > valueLength) ?  valueLength : keyLength;
        Log.v("FirebaseAnalytics", "keyLength: " + keyLength + ", valueLength:" + valueLength + ", minLength:" + minLength);
        for (int i = 0; i < minLength; i++) {
            bundle.putString(keys[i], values[i]);
            Log.v("FirebaseAnalytics", "key: " + keys[i] + ", value:" + values[i]);
        }
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    public static void logScene(String sceneName)
    {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, sceneName);
        // Reports a screen view with the scene name as the screen-name parameter.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    public static void logLaunch(boolean newPlayer)
    {
        Bundle appLaunch = new Bundle();
        // The launch event is sent on every call; the new-user event is added only when newPlayer
        // is true.
        mFirebaseAnalytics.logEvent("cro_launch", appLaunch);

        if (newPlayer) {
            Bundle firstLaunch = new Bundle();
            mFirebaseAnalytics.logEvent("cro_launch_new_user", firstLaunch);
        }
    }

    public static void logCrepeSync(long size)
    {
        Bundle crepeSync = new Bundle();
        crepeSync.putLong("cro_crepe_sync_size", size);
        mFirebaseAnalytics.logEvent("cro_crepe_sync", crepeSync);

 		// Both checks are independent: 150,000,000 bytes sends the 100mb and 10mb events,
 		// 50,000,000 sends only the 10mb event, and 10,000,000 sends neither.
 		if (size > 100*1000*1000) {
            Bundle crepeSync100 = new Bundle();
            mFirebaseAnalytics.logEvent("cro_crepe_sync_100mb", crepeSync100);
        }

		if (size > 10*1000*1000) {
            Bundle crepeSync10 = new Bundle();
            mFirebaseAnalytics.logEvent("cro_crepe_sync_10mb", crepeSync10);
        }
    }

    public static void logPregameEnd()
    {
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("cro_pregame_end", bundle);
    }
}
