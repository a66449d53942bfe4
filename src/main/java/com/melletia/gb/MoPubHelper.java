/*
 * Connects native game code to MoPub rewarded video ads. Native callers use the static methods to
 * start the ad SDKs and to load, check and show ads, and SDK events come back through the native
 * methods at the bottom. Call initialize first: the rewarded listener is registered only after
 * MoPub reports that initialization has finished. Every call except the readiness check is posted
 * to the Android main thread, whatever thread the caller is on.
 */
package com.melletia.gb;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Set;

public class MoPubHelper {
    public static void initialize(final String adUnitIdForInit) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                AppActivity act = AppActivity.getActivity();

                // AppLovin is started with the same activity just before MoPub, so both SDKs are
                // initialized from one native call.
                AppLovinSdk.initializeSdk(act);

                SdkConfiguration config = new SdkConfiguration.Builder(adUnitIdForInit)
                    .withLogLevel(MoPubLog.LogLevel.NONE)
                    .build();

                // The listener is set inside the completion callback, so rewarded events fire only
                // once MoPub is ready.
                MoPub.initializeSdk(act, config, new SdkInitializationListener() {
                    @Override public void onInitializationFinished() {
                        initializationFinished();

                        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
                            @Override public void onRewardedVideoLoadSuccess(String id) {
                                rewardedVideoLoadSuccess(id);
                            }

                            // The error code is dropped, so native code learns only which ad unit
                            // failed.
                            @Override public void onRewardedVideoLoadFailure(String id, MoPubErrorCode errorCode) {
                                rewardedVideoLoadFailed(id);
                            }

                            @Override public void onRewardedVideoStarted(String id) {
                                rewardedVideoStarted(id);
                            }

                            @Override public void onRewardedVideoClosed(String id) {
                                rewardedVideoClosed(id);
                            }

                            @Override public void onRewardedVideoCompleted(Set<String> idSet, MoPubReward reward) {
                                // One completion can cover several ad units, so each id gets its
                                // own native call; an empty set sends none.
                                for (String id : idSet) {
                                    rewardedVideoCompleted(id);
                                }
                            }

                            // Clicks and playback errors are not passed on to native code.
                            @Override public void onRewardedVideoClicked(String id) {

                            }

                            @Override public void onRewardedVideoPlaybackError(String id, MoPubErrorCode errorCode) {

                            }
                        });
                    }
                });
            }
        });
    }

    public static void readyForRewardAd(final String adUnitId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                MoPubRewardedVideos.loadRewardedVideo(adUnitId);
            }
        });
    }

    /**
     * Runs directly on the caller's thread instead of being posted, so the answer can be returned
     * synchronously.
     */
    public static boolean isRewardAdReady(final String adUnitId) {
        return MoPubRewardedVideos.hasRewardedVideo(adUnitId);
    }

    public static void showRewardAd(final String adUnitId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                MoPubRewardedVideos.showRewardedVideo(adUnitId);
            }
        });
    }

    /**
     * These are implemented in native code; every forwarded SDK event ends in one of them.
     */
    private static native void initializationFinished();
    private static native void rewardedVideoLoadSuccess(String id);
    private static native void rewardedVideoLoadFailed(String id);
    private static native void rewardedVideoStarted(String id);
    private static native void rewardedVideoClosed(String id);
    private static native void rewardedVideoCompleted(String id);
}
