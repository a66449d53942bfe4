/*
 * Static wrappers around the AppsFlyer SDK. initCommon stores the activity and initialises the SDK
 * with a conversion listener, and create starts tracking. Each log method builds a parameter map
 * and sends it with the stored activity's application context, so initCommon must run first. The
 * listener logs conversion and attribution data and passes any "link" value to
 * AppActivity.setApplicationUrl.
 */
package com.melletia.lib;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.melletia.gb.AppActivity;

import java.util.HashMap;
import java.util.Map;

public class DSXAppsFlyerHelperBase {
    protected static Activity mCurrentActivity;

    // AppsFlyer
    protected static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";


    /**
     * Builds a new listener on each call; initCommon creates one for SDK init.
     */
    protected static AppsFlyerConversionListener createConversionListener() {
        return new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
                Log.d("appsflyer", "InstallConversionDataLoaded");
                // Each line shows the value under a fixed "key : " label.
                for(String key : data.keySet()) {
                    Log.d("appsflyer", "key : " + String.valueOf(data.get(key)));
                }
                if(data.containsKey("is_first_launch")){
                    Log.d("appsFlyer_onConversion", data.get("is_first_launch").toString());
                    Boolean.parseBoolean(data.get("is_first_launch").toString());
                }
                // Deep links from install conversion and from app-open attribution both end in
                // setApplicationUrl; conversion values are Objects, so they are turned into
                // strings first.
                if(data.containsKey("link")){
                    AppActivity.setApplicationUrl(data.get("link").toString());
                }
            }
            @Override
            public void onConversionDataFail(String error) {

                Log.d("appsflyer", "InstallConversionFail:" + error);
            }
            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {

                Log.d("appsflyer", "AppOpenAttribution");

                if(attributionData.containsKey("link")){
                    AppActivity.setApplicationUrl(attributionData.get("link"));
                }
            }
            @Override
            public void onAttributionFailure(String error) {

                Log.d("appsflyer", "AttributionFail:" + error);
            }
        };
    }

    /**
     * Must run before any other method here, since all of them read mCurrentActivity or need an
     * initialised SDK. It also turns TCF consent data collection on and IMEI collection off.
     */
    protected static void initCommon(Activity activity) {
        mCurrentActivity = activity;

        AppsFlyerLib instance = AppsFlyerLib.getInstance();
        instance.init(AF_DEV_KEY, createConversionListener(), activity);
        instance.enableTCFDataCollection(true);
        instance.setCollectIMEI(false);
    }

    /**
     * Starts the SDK with the dev key the caller passes, not AF_DEV_KEY, which initCommon used for
     * init.
     */
    public static void create(String devKey) {
        Log.d("appsflyer", "StartTracking");
        AppsFlyerLib.getInstance().start(mCurrentActivity.getApplication(), devKey);
    }

    public static String getAppsFlyerUID() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(mCurrentActivity.getApplicationContext());
    }

    public static void setCustomerUserId(String uid) {
        AppsFlyerLib.getInstance().setCustomerUserId(uid);
    }

    /**
     * Sends a one-entry map whose key is the event name and whose value is "n"; for example,
     * logEvent("tutorial") sends {tutorial=n}.
     */
    public static void logEvent(String eventName) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(eventName, "n");
        AppsFlyerLib.getInstance().logEvent(mCurrentActivity.getApplicationContext(), eventName, eventValue);
    }
    /**
     * Sends exactly one parameter: the second argument is its key and the third is its value.
     */
    public static void logEventWithValue(String eventName, String jsonvalue, String data) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(jsonvalue, data);
        AppsFlyerLib.getInstance().logEvent(mCurrentActivity.getApplicationContext(), eventName, eventValue);
    }

    public static void logEventWithMap(String eventName, String[] keys, String[] vals) {
        Map<String, Object> eventValue = new HashMap<String, Object>();

        // Pairs keys and values by index and drops the extra entries of the longer array; for
        // example, 3 keys and 2 values give a 2-entry map. A repeated key keeps its later value.
        int len = Math.min(keys.length, vals.length);
        for(int i = 0 ; i < len ; i++) {
            eventValue.put(keys[i], vals[i]);
        }
        AppsFlyerLib.getInstance().logEvent(mCurrentActivity.getApplicationContext(), eventName, eventValue);
    }

    /**
     * Sends the standard purchase event with revenue, currency, the product id as content id, and
     * a fixed "shop" content type.
     */
    public static void logPurchase(String productId, double productPrice, String currency) {
        final Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(AFInAppEventParameterName.REVENUE, productPrice);
        eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "shop");
        eventValue.put(AFInAppEventParameterName.CONTENT_ID, productId);
        eventValue.put(AFInAppEventParameterName.CURRENCY, currency);

        AppsFlyerLib.getInstance().logEvent(mCurrentActivity.getApplicationContext(), AFInAppEventType.PURCHASE, eventValue);
    }

    /**
     * The mediation network argument becomes the monetization network name, while the mediation
     * network is fixed to AppLovin MAX and the currency to USD. Negative or zero revenue only logs
     * a warning and is still sent.
     */
    public static void logAdRevenue(String mediationNetwork, double revenue, String country, String adUnitId, String placementId) {
        String monetizationNetwork = (mediationNetwork == null) ? "" : mediationNetwork;
        String safeCountry = (country == null) ? "" : country;
        String safeAdUnitId = (adUnitId == null) ? "" : adUnitId;
        String safePlacementId = (placementId == null) ? "" : placementId;

        Log.d("AF_REVENUE", "==================================================");
        Log.d("AF_REVENUE", "logAdRevenue() entered");
        Log.d("AF_REVENUE", "thread=" + Thread.currentThread().getName());
        Log.d("AF_REVENUE", "monetizationNetwork=" + monetizationNetwork);
        Log.d("AF_REVENUE", "revenue=" + revenue);
        Log.d("AF_REVENUE", "country=" + safeCountry);
        Log.d("AF_REVENUE", "adUnit=" + safeAdUnitId);
        Log.d("AF_REVENUE", "placement=" + safePlacementId);

        if (revenue < 0) {
            Log.w("AF_REVENUE", "revenue is negative. revenue=" + revenue);
        } else if (revenue == 0) {
            Log.w("AF_REVENUE", "revenue is zero.");
        }

        try {
            AFAdRevenueData adRevenueData = new AFAdRevenueData(
                    monetizationNetwork,
                    MediationNetwork.APPLOVIN_MAX,
                    "USD",
                    revenue
            );

            Map<String, Object> additionalParameters = new HashMap<>();

            // Empty strings, including nulls turned into "" above, leave their keys out; for
            // example, a null country adds no country key. ad_type is always added as Rewarded.
            if (!safeCountry.isEmpty()) {
                additionalParameters.put("country", safeCountry);
            }
            additionalParameters.put("ad_type", "Rewarded");

            if (!safeAdUnitId.isEmpty()) {
                additionalParameters.put("ad_unit", safeAdUnitId);
            }
            if (!safePlacementId.isEmpty()) {
                additionalParameters.put("placement", safePlacementId);
            }

            Log.d("AF_REVENUE", "additionalParameters=" + additionalParameters);
            Log.d("AF_REVENUE", "calling AppsFlyerLib.getInstance().logAdRevenue()");

            AppsFlyerLib.getInstance().logAdRevenue(adRevenueData, additionalParameters);

            Log.d("AF_REVENUE", "AppsFlyerLib.logAdRevenue() finished");
        } catch (Throwable t) {
            Log.e("AF_REVENUE", "AppsFlyer logAdRevenue failed", t);
        }
        Log.d("AF_REVENUE", "==================================================");
    }

}
