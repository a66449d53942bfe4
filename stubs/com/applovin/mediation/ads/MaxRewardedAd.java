// Stand-in for AppLovin MAX's rewarded ad (its ad servers are not reachable from here): one per ad
// unit. Loading answers loaded (a load failure for an empty ad unit); showing a loaded ad plays it
// (displayed, rewarded, revenue paid, hidden) as the stand-in's own house ad: network "AppLovin",
// revenue 0 (nobody paid for it), no placement. Listeners are called on the main looper.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> sAds = new HashMap<>();

    private final String mAdUnitId;
    private MaxRewardedAdListener mListener;
    private MaxAdRevenueListener mRevenueListener;
    private boolean mReady;
    private final MaxAd mAd = new MaxAd() {
        @Override
        public double getRevenue() {
            return 0;
        }

        @Override
        public String getNetworkName() {
            return "AppLovin";
        }

        @Override
        public String getAdUnitId() {
            return mAdUnitId;
        }

        @Override
        public String getPlacement() {
            return null;
        }
    };

    private MaxRewardedAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = sAds.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            sAds.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        mListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        mRevenueListener = listener;
    }

    public boolean isReady() {
        return mReady;
    }

    public void loadAd() {
        Log.i("AppLovinMax", "load " + mAdUnitId);
        post(new Runnable() {
            @Override
            public void run() {
                if (mAdUnitId == null || mAdUnitId.isEmpty()) {
                    mListener.onAdLoadFailed(mAdUnitId, error(-1, "empty ad unit id"));
                } else {
                    mReady = true;
                    mListener.onAdLoaded(mAd);
                }
            }
        });
    }

    public void showAd() {
        Log.i("AppLovinMax", "show " + mAdUnitId + " ready=" + mReady);
        final boolean ready = mReady;
        mReady = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    mListener.onAdDisplayFailed(mAd, error(-2, "ad not loaded"));
                    return;
                }
                mListener.onAdDisplayed(mAd);
                // The reward passed has no label or amount, unlike the real MaxReward, which
                // carries both.
                mListener.onUserRewarded(mAd, new MaxReward() {
                });
                mRevenueListener.onAdRevenuePaid(mAd);
                mListener.onAdHidden(mAd);
            }
        });
    }

    private static MaxError error(final int code, final String message) {
        return new MaxError() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getMessage() {
                return message;
            }
        };
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
