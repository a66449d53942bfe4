/*
 * Static wrappers over Firebase Performance: one pair starts and stops custom traces and counts
 * metrics on them, another times HTTP requests. Each start call returns the started object, which
 * the caller must keep and pass back to the matching stop call.
 */
package com.melletia.lib;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.HttpMetric;
import com.google.firebase.perf.metrics.Trace;

public class DSXFirebasePerfHelper {

    // Trace
    public static Trace start(String traceName) {
        Trace trace = FirebasePerformance.getInstance().newTrace(traceName);
        trace.start();

        return trace;
    }

    public static void stop(Trace trace) {
        trace.stop();
    }

    public static void incrementMetric(Trace trace, String metricName, int incrementBy) {
        trace.incrementMetric(metricName, incrementBy);
    }

    // HttpMetric
    public static HttpMetric networkStart(String url, boolean isPost) {
        // The boolean chooses between only two methods, POST when true and GET otherwise.
        String networkMethod = isPost ? "POST" : "GET";

        HttpMetric httpMetric = FirebasePerformance.getInstance().newHttpMetric(url, networkMethod);
        httpMetric.start();

        return httpMetric;
    }

    /**
     * Records the response code, both payload sizes and the content type on the metric, then stops
     * it.
     */
    public static void networkStop(HttpMetric httpMetric, int httpResponseCode, long requestPayloadSize, long responsePayloadSize, String responseContentType) {
        httpMetric.setHttpResponseCode(httpResponseCode);
        httpMetric.setRequestPayloadSize(requestPayloadSize);
        httpMetric.setResponsePayloadSize(responsePayloadSize);
        httpMetric.setResponseContentType(responseContentType);
        httpMetric.stop();
    }
}
