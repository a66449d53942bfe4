/*
 * Caches the activity and its package info in static fields, so later calls can report the version
 * code, version name, package name and app name. Each getter falls back to a fixed value until
 * init has run or when the lookup fails.
 */
package com.melletia.lib;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melletia.gb.R;

public class DSXAppInfoHelper {
    static PackageInfo mPackageInfo;

    static Activity mCurrentActivity;
    public static void init(Activity activity) {
        mCurrentActivity = activity;
        try {
            // Flags 0 asks only for basic package info; a failed lookup leaves mPackageInfo null,
            // so the version getters return 0 and "0".
            mPackageInfo = mCurrentActivity.getPackageManager().getPackageInfo(
                    mCurrentActivity.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {

        }
    }

    public static int getVersionCode()
    {
        if (mPackageInfo == null) {
            return 0;
        }
        return mPackageInfo.versionCode;
    }
    public static String getVersionName()
    {
        if (mPackageInfo == null) {
            return "0";
        }
        return mPackageInfo.versionName;
    }
    public static String getPackageName()
    {
        if (mCurrentActivity == null) {
            return "NoPackageName";
        }
        return mCurrentActivity.getPackageName();
    }
    public static String getAppName()
    {
        if (mCurrentActivity == null) {
            return "NoAppName";
        }
        return mCurrentActivity.getResources().getString(R.string.app_name);

    }
}
