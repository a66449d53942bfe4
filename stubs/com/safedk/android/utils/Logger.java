// Stand-in for SafeDK's logger (an SDK-monitoring library not on these machines): logs the line.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
