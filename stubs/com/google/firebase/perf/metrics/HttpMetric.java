// Stand-in for a Firebase Performance HTTP metric (the SDK is not on these machines): on stop,
// logs the request and the fields set on it under the tag "FirebasePerformance".
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class HttpMetric {
    private final String mUrl;
    private final String mMethod;
    private int mResponseCode;
    private long mRequestSize;
    private long mResponseSize;
    private String mContentType;
    private long mStart;

    public HttpMetric(String url, String httpMethod) {
        mUrl = url;
        mMethod = httpMethod;
    }

    public void start() {
        mStart = SystemClock.elapsedRealtime();
    }

    public void setHttpResponseCode(int responseCode) {
        mResponseCode = responseCode;
    }

    public void setRequestPayloadSize(long bytes) {
        mRequestSize = bytes;
    }

    public void setResponsePayloadSize(long bytes) {
        mResponseSize = bytes;
    }

    public void setResponseContentType(String contentType) {
        mContentType = contentType;
    }

    public void stop() {
        Log.i("FirebasePerformance", "http " + mMethod + " " + mUrl + " code=" + mResponseCode
                + " request=" + mRequestSize + " response=" + mResponseSize + " type=" + mContentType
                + " " + (SystemClock.elapsedRealtime() - mStart) + "ms");
    }
}
