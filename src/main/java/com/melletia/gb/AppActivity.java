/*
 * Runs the game inside a Cocos2d-x activity and connects Android events to the game's helpers and
 * native code. onCreate stores the instance in a static field, starts the helpers and registers a
 * low-battery receiver that onDestroy removes again. The other lifecycle, result and permission
 * callbacks pass through after the superclass call. The static rewarded-ad methods look up one
 * MaxRewardedAd per ad unit through that static instance, so onCreate must have run first. They
 * post loading and showing to the UI thread.
 */
package com.melletia.gb;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.melletia.gb.utils.GPGSNativeUtils;
import com.melletia.lib.DSXAppStateHelper;
import com.melletia.lib.DSXDeviceInfoHelper;
import com.melletia.lib.DSXHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity. It sets every helper going and hands each lifecycle call, activity result
 * and permission result to the helpers that take it.
 */
public class AppActivity extends Cocos2dxActivity
{
    /**
     * Written in onCreate and never cleared. A newer activity overwrites it, and onDestroy
     * compares against it to tell whether this instance is still the current one.
     */
    private static AppActivity sActivity = null;

    // Receives the low-battery broadcast and hands it to native code.
    private DSXDeviceInfoHelper mBatteryLowReceiver = null;

    /**
     * Null until the activity has been created.
     */
    public static AppActivity getActivity()
    {
        return sActivity;
    }

    /**
     * An attribution link is kept where the game reads the launch link.
     */
    public static void setApplicationUrl(String url)
    {
        DSXAppStateHelper.setLastCustomScheme(url);
    }

    public void onNewToken(final String token)
    {
        // The token is passed on through runOnGLThread, so the native callback runs on the game's
        // GL thread rather than on the caller's.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeCallbackOnNewToken(token);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // From here on, getActivity and the rewarded-ad methods work with this instance.
        sActivity = this;

        DSXHelper.init(this, this);
        DSXHelper.onCreate(savedInstanceState);

        ShareMessageHelper.initialize(this);
        ShareImageHelper.initialize(this);
        StorageHelper.initialize(this);
        GPGSNativeUtils.configure(this);
        GamesPromotionsHelper.initGamesPromotionsHelper(this);

        mBatteryLowReceiver = new DSXDeviceInfoHelper();
        // Each instance registers its own receiver; the matching unregisterReceiver call is in
        // onDestroy.
        registerReceiver(mBatteryLowReceiver, new IntentFilter(Intent.ACTION_BATTERY_LOW));
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // The next onStart reads the link of this intent.
        setIntent(intent);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        DSXHelper.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        DSXHelper.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        DSXHelper.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        DSXHelper.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // Unregistered on every destroy, whether or not this instance is still the current one,
        // since each instance registered its own receiver.
        unregisterReceiver(mBatteryLowReceiver);
        // An activity that a newer one has replaced leaves the shared helpers to it.
        if (sActivity == this)
        {
            DSXHelper.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        DSXHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        DSXHelper.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches all five handlers whatever its request code; the two share helpers
        // are given only the request code.
        DSXHelper.onActivityResult(requestCode, resultCode, data);
        GPGSNativeUtils.sharedInstance().onActivityResult(requestCode, resultCode, data);
        StorageHelper.onActivityResult(requestCode, resultCode, data);
        ShareMessageHelper.onShareEnd(requestCode);
        ShareImageHelper.onShareEnd(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each permission result goes to all three helpers with the same arguments.
        ShareMessageHelper.onRquestPermissionResult(requestCode, permissions, grantResults);
        ShareImageHelper.onRquestPermissionResult(requestCode, permissions, grantResults);
        StorageHelper.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    // Rewarded ads (AppLovin MAX), called from the game's C++
    // ------------------------------------------------------------------------
    private static MaxRewardedAd getRewardedAd(String adUnitId)
    {
        // New listener objects are set on each lookup, so this happens for every call of the three
        // ad methods below.
        MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance(adUnitId, sActivity);
        rewardedAd.setListener(new AppLovinListener());
        rewardedAd.setRevenueListener(new AppLovinRevenueListner());
        return rewardedAd;
    }

    public static void readyForRewardAd(final String adUnitId)
    {
        // Loading is posted to the UI thread and so runs later, while isRewardAdReady below
        // answers at once on the caller's thread.
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getRewardedAd(adUnitId).loadAd();
            }
        });
    }

    public static boolean isRewardAdReady(final String adUnitId)
    {
        return getRewardedAd(adUnitId).isReady();
    }

    public static void showRewardAd(final String adUnitId)
    {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getRewardedAd(adUnitId).showAd();
            }
        });
    }

    // Bridge from Java to the game's C++, where this native method is defined.
    private static native void nativeCallbackOnNewToken(String token);
}
