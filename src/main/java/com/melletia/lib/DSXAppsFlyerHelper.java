/*
 * Adds Google store purchase tracking to the shared AppsFlyer setup. init runs the common setup
 * and builds a purchase client that logs subscriptions and in-app purchases with sandbox off.
 * create starts the SDK and then begins observing transactions, so init must run before create.
 */
package com.melletia.lib;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.api.PurchaseClient;
import com.appsflyer.api.Store;

public class DSXAppsFlyerHelper extends DSXAppsFlyerHelperBase {


    private static PurchaseClient mAFPurchaseClient;


    public static void init(Activity activity) {
        initCommon(activity);

        PurchaseClient.Builder afPurchaseBuilder = new PurchaseClient.Builder(activity.getApplicationContext(), Store.GOOGLE);
        afPurchaseBuilder.logSubscriptions(true);
        afPurchaseBuilder.autoLogInApps(true);
        afPurchaseBuilder.setSandbox(false);
        mAFPurchaseClient = afPurchaseBuilder.build();
    }
    /**
     * Hides the base class's static logPurchase, so calls made through this class record nothing.
     */
    public static void logPurchase(String itemName, double price, String currency)
    {
    }
    ////////////////////////////////////////////////////////////////////////////
    public static void create(String devKey)
    {
        Log.d("AF_INIT", "StartTracking devKey exists=" + (devKey != null && !devKey.isEmpty()));

        Log.d("AF_INIT", "before AppsFlyer start");
        AppsFlyerLib.getInstance().start(mCurrentActivity.getApplication(), devKey);
        Log.d("AF_INIT", "after AppsFlyer start");

        mAFPurchaseClient.startObservingTransactions();
        Log.d("AF_INIT", "after startObservingTransactions");
    }
}
