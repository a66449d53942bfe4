/*
 * Exercises AppActivity's static rewarded-ad methods, with shadows that turn the listeners' static
 * native callbacks into appends to natives. One test checks the order of callbacks when a load is
 * followed by a show. Another checks the failure callbacks for an empty ad unit and for showing an
 * ad that was never loaded. A third checks that a negative revenue produces no record.
 */
package com.melletia.gb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.applovin.mediation.MaxAd;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RewardedAdTest.NativeAdListener.class, RewardedAdTest.NativeRevenueListener.class})
public class RewardedAdTest {
    // Static because the shadow callbacks are static; @Before clears it after setup.
    static final List<String> natives = new ArrayList<>();

    @Implements(value = AppLovinListener.class, isInAndroidSdk = false)
    public static class NativeAdListener {
        @Implementation
        protected static void didLoadAd() {
            natives.add("load");
        }

        @Implementation
        protected static void didFailToLoad(int code, String message) {
            natives.add("failToLoad " + code + " " + message);
        }

        @Implementation
        protected static void didDisplayAd() {
            natives.add("display");
        }

        @Implementation
        protected static void didFailToDisplayAd() {
            natives.add("failToDisplay");
        }

        @Implementation
        protected static void didRewardUserForAd() {
            natives.add("reward");
        }

        @Implementation
        protected static void didHideAd() {
            natives.add("hide");
        }
    }

    @Implements(value = AppLovinRevenueListner.class, isInAndroidSdk = false)
    public static class NativeRevenueListener {
        @Implementation
        protected static void didPayRevenueForAd(String network, double revenue, String country, String adUnitId,
                String placement) {
            natives.add("revenue " + network + " " + revenue + " " + country + " " + adUnitId + " " + placement);
        }
    }

    @Before
    public void start() {
        // Setup runs onCreate, which stores the activity the ad methods use. natives is emptied
        // afterwards, so only ad callbacks count.
        Robolectric.buildActivity(AppActivity.class).setup();
        natives.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadThenShowPlaysTheAdAndPaysRevenue() {
        AppActivity.readyForRewardAd("unit");
        // readyForRewardAd posts to the UI thread, so the load happens during this idle.
        idle();
        assertEquals(List.of("load"), natives);
        // isRewardAdReady runs on the test thread without idling.
        assertTrue(AppActivity.isRewardAdReady("unit"));

        // The stand-in's own ad: network "AppLovin", revenue 0, no placement; the device is in the US.
        AppActivity.showRewardAd("unit");
        idle();
        // Display and reward come before revenue, and hide comes last.
        assertEquals(List.of("load", "display", "reward", "revenue AppLovin 0.0 US unit null", "hide"), natives);
    }

    @Test
    public void loadFailureAndShowBeforeLoadReachTheGame() {
        // Both calls are posted, so their failures are reported in posting order once idle runs.
        AppActivity.readyForRewardAd("");
        AppActivity.showRewardAd("unit-not-loaded");
        idle();
        assertEquals(List.of("failToLoad -1 empty ad unit id", "failToDisplay"), natives);
    }

    @Test
    public void negativeRevenueIsNotReported() {
        // The listener is called directly with a hand-built ad, without loading or showing
        // anything.
        new AppLovinRevenueListner().onAdRevenuePaid(new MaxAd() {
            public double getRevenue() {
                return -0.01;
            }

            public String getNetworkName() {
                return "AppLovin";
            }

            public String getAdUnitId() {
                return "unit";
            }

            public String getPlacement() {
                return null;
            }
        });
        // With revenue -0.01, the revenue callback is never reached.
        assertEquals(List.of(), natives);
    }
}
