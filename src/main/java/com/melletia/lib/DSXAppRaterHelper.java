/*
 * Prepares the Play in-app review flow ahead of time and launches it on request. init creates the
 * review manager and starts an asynchronous request whose result is kept in reviewInfo. Until that
 * request succeeds, both launch methods do nothing and inAppStoreReview returns false. The setters
 * have empty bodies, and rateApp posts an empty task.
 */
package com.melletia.lib;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class DSXAppRaterHelper {
    static Activity mCurrentActivity;
    static ReviewManager manager;
    static ReviewInfo reviewInfo;

    ////////////////////////////////////////////////////////////////////////////

    public static void init(Activity activity) {
        mCurrentActivity = activity;

        manager = ReviewManagerFactory.create(mCurrentActivity);
        // The request runs asynchronously, so a review asked for right after init can find
        // reviewInfo still null.
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                reviewInfo = task.getResult();
            }
        });
    }

    public static boolean inAppStoreReview() {
        Log.d("DSXAppRaterHelper", "inAppStoreReview");
        if(reviewInfo != null && manager != null) {
            // Launches from the calling thread, unlike showReviewPage, and returns true once the
            // launch is requested, whatever the user then does.
            manager.launchReviewFlow(mCurrentActivity, reviewInfo);
            return true;
        }
        else
            return false;
    }

    public static void rateApp() {
        mCurrentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run () {

            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////
    public static void setDebug(boolean debug) {

    }

    public static void setAppID(String appID) {

    }

    public static void setSignificantEventsUntilPrompt(int sigEvent) {

    }

    public static void setUsesUntilPrompt(int uses) {

    }

    public static void setDaysUntilPrompt(double days) {
    }

    public static void showReviewPage() {
        // Posts to the UI thread and checks reviewInfo there, since the request started in init
        // may still be pending.
        mCurrentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(reviewInfo != null && manager != null) {
                    manager.launchReviewFlow(mCurrentActivity, reviewInfo);
                }
            }
        });
    }
}
