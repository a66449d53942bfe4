// Stand-in for a Firebase Performance trace (the SDK is not on these machines): counts its
// metrics and, on stop, logs its name, duration and metrics under the tag "FirebasePerformance".
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import java.util.TreeMap;

public class Trace {
    private final String mName;
    private final TreeMap<String, Long> mMetrics = new TreeMap<>();
    private long mStart;

    public Trace(String name) {
        mName = name;
    }

    public void start() {
        mStart = SystemClock.elapsedRealtime();
    }

    public void incrementMetric(String metricName, long incrementBy) {
        Long value = mMetrics.get(metricName);
        mMetrics.put(metricName, (value == null ? 0 : value) + incrementBy);
    }

    public void stop() {
        Log.i("FirebasePerformance", "trace " + mName + " " + (SystemClock.elapsedRealtime() - mStart)
                + "ms " + mMetrics);
    }
}
