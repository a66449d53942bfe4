// Stand-in for the AppsFlyer SDK (its servers are not reachable from here): logs each call with
// android.util.Log under the tag "AppsFlyerLib", keeps the UID in SharedPreferences, and after
// start tells the conversion listener of the install (organic, is_first_launch true on the first
// start only) and of each activity opened with a data URI (as "link"), on the main looper.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    private AppsFlyerConversionListener mListener;
    private Application mApplication;
    private boolean mStarted;
    private Intent mReported;
    private String mLink;

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i(TAG, "init");
        mListener = listener;
        mStarted = false;
        mLink = null;
        if (mApplication == context.getApplicationContext()) {
            return;
        }
        mApplication = (Application) context.getApplicationContext();
        mApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                Intent intent = activity.getIntent();
                if (intent != mReported && intent.getData() != null) {
                    mReported = intent;
                    mLink = intent.getData().toString();
                    reportLink();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Only logged: the flag changes nothing here, whereas the real SDK uses it to decide whether
     * to collect TCF consent data.
     */
    public void enableTCFDataCollection(boolean enabled) {
        Log.i(TAG, "TCF data collection " + enabled);
    }

    public void setCollectIMEI(boolean enabled) {
        Log.i(TAG, "collect IMEI " + enabled);
    }

    public void start(Context context, String devKey) {
        SharedPreferences prefs = prefs(context);
        boolean firstLaunch = !prefs.getBoolean("launched", false);
        prefs.edit().putBoolean("launched", true).apply();
        Log.i(TAG, "start " + getAppsFlyerUID(context));
        mStarted = true;
        final Map<String, Object> data = new HashMap<>();
        // Every start reports an organic install; the real SDK reports the attribution its servers
        // return, which may be non-organic.
        data.put("af_status", "Organic");
        data.put("is_first_launch", firstLaunch);
        final AppsFlyerConversionListener listener = mListener;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConversionDataSuccess(data);
            }
        });
        reportLink();
    }

    private void reportLink() {
        if (!mStarted || mLink == null) {
            return;
        }
        final Map<String, String> data = Collections.singletonMap("link", mLink);
        final AppsFlyerConversionListener listener = mListener;
        mLink = null;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAppOpenAttribution(data);
            }
        });
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID();
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void setCustomerUserId(String id) {
        Log.i(TAG, "customer user id " + id);
    }

    /**
     * Events are only logged, in key order, and never sent, while the real SDK uploads them to its
     * servers.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "event " + eventName + " " + new TreeMap<>(eventValues));
    }

    public void logAdRevenue(AFAdRevenueData adRevenueData, Map<String, Object> additionalParameters) {
        Log.i(TAG, "ad revenue " + adRevenueData + " " + new TreeMap<>(additionalParameters));
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.i(TAG, "uninstall token " + token);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
