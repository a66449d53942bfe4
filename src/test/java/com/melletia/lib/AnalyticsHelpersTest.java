/*
 * Robolectric tests for the helpers that pass game data to Firebase Analytics, Crashlytics,
 * Performance and AppsFlyer. Each call's effect is read back from ShadowLog messages under its
 * library's tag, and every test compares them in logging order. A fresh AppActivity is set up
 * before each test. Tests that start AppsFlyer run the main looper so its posted conversion and
 * attribution work finishes.
 */
package com.melletia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.perf.metrics.HttpMetric;
import com.google.firebase.perf.metrics.Trace;
import com.melletia.gb.AppActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsHelpersTest {
    /**
     * Kept so a test can take the activity through pause, stop and destroy, or deliver a new
     * intent to it.
     */
    private ActivityController<AppActivity> controller;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** What reached the stand-in under its tag. */
    private static List<String> logs(String tag) {
        // Collects only each entry's message text, in logging order.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void analyticsEventsReachFirebase() {
        // There are three keys but only two values, so the unpaired rank is dropped and only stage
        // and score are logged.
        DSXFirebaseAnalyticsHelper.logEventWithMap("stage_clear", new String[] {"stage", "score", "rank"},
                new String[] {"3", "900"});
        // true adds cro_launch_new_user after cro_launch.
        DSXFirebaseAnalyticsHelper.logLaunch(true);
        // 150000000 is above both thresholds, so the 100mb and 10mb events follow the size event.
        DSXFirebaseAnalyticsHelper.logCrepeSync(150000000);
        DSXFirebaseAnalyticsHelper.logScene("lobby");
        assertEquals(List.of("stage_clear {score=900, stage=3}", "cro_launch {}", "cro_launch_new_user {}",
                "cro_crepe_sync {cro_crepe_sync_size=150000000}", "cro_crepe_sync_100mb {}",
                "cro_crepe_sync_10mb {}", "screen_view {screen_name=lobby}"), logs("FA"));
    }

    @Test
    public void launchAndCrepeSyncThresholds() {
        DSXFirebaseAnalyticsHelper.logLaunch(false);
        // Exactly 100000000 gives only the 10mb event and exactly 10000000 gives none, so each
        // threshold event needs a size strictly above its limit.
        DSXFirebaseAnalyticsHelper.logCrepeSync(100000000);
        DSXFirebaseAnalyticsHelper.logCrepeSync(10000000);
        assertEquals(List.of("cro_launch {}", "cro_crepe_sync {cro_crepe_sync_size=100000000}",
                "cro_crepe_sync_10mb {}", "cro_crepe_sync {cro_crepe_sync_size=10000000}"), logs("FA"));
    }

    @Test
    public void crashlyticsGetsUserLogAndKey() {
        DSXCrashlyticsHelper.setMid("mid-7");
        // The text is logged as given; the %d is not formatted.
        DSXCrashlyticsHelper.log("stage %d");
        DSXCrashlyticsHelper.setCustomKey("stage", "3");
        assertEquals(List.of("userId mid-7", "log stage %d", "key stage=3"), logs("FirebaseCrashlytics"));
    }

    @Test
    public void performanceTraceAndHttpMetric() {
        Trace trace = DSXFirebasePerfHelper.start("load");
        DSXFirebasePerfHelper.incrementMetric(trace, "items", 2);
        DSXFirebasePerfHelper.incrementMetric(trace, "items", 3);
        HttpMetric metric = DSXFirebasePerfHelper.networkStart("https://api.example.org/sync", true);
        // Advancing the shadow clock by 250 ms between start and stop gives the trace and the HTTP
        // metric the same 250 ms, and the two increments add up to items=5.
        ShadowSystemClock.advanceBy(Duration.ofMillis(250));
        DSXFirebasePerfHelper.stop(trace);
        // With true passed to networkStart the metric is a POST, and the code, request and
        // response sizes and content type are logged as passed.
        DSXFirebasePerfHelper.networkStop(metric, 200, 120, 3400, "application/json");
        assertEquals(List.of("trace load 250ms {items=5}", "http POST https://api.example.org/sync code=200"
                + " request=120 response=3400 type=application/json 250ms"), logs("FirebasePerformance"));
    }

    @Test
    public void appsFlyerStartsAndLogsEvents() {
        DSXAppsFlyerHelper.create("dev-key");
        // Idling delivers the conversion callback, recorded as true for this first start.
        shadowOf(Looper.getMainLooper()).idle();
        String uid = DSXAppsFlyerHelperBase.getAppsFlyerUID();
        DSXAppsFlyerHelperBase.setCustomerUserId("mid-7");
        DSXAppsFlyerHelperBase.logEvent("tutorial");
        DSXAppsFlyerHelperBase.logEventWithValue("level_up", "level", "5");
        // There are three values for two keys, so the extra x is ignored.
        DSXAppsFlyerHelperBase.logEventWithMap("stage", new String[] {"stage", "score"}, new String[] {"3", "9", "x"});
        DSXAppsFlyerHelperBase.logPurchase("gem_100", 1.99, "USD");
        // The revenue is logged in USD under APPLOVIN_MAX with ad_type Rewarded added to the given
        // fields.
        DSXAppsFlyerHelperBase.logAdRevenue("AppLovin", 0.02, "KR", "unit", "main");
        assertEquals(List.of("init", "TCF data collection true", "collect IMEI false", "event Launch {Launch=n}",
                "start " + uid, "observing transactions GOOGLE subscriptions=true inApps=true sandbox=false",
                "customer user id mid-7", "event tutorial {tutorial=n}", "event level_up {level=5}",
                "event stage {score=9, stage=3}", "event af_purchase {af_content_id=gem_100, af_content_type=shop,"
                + " af_currency=USD, af_revenue=1.99}", "ad revenue AppLovin APPLOVIN_MAX 0.02 USD {ad_type=Rewarded,"
                + " ad_unit=unit, country=KR, placement=main}"), logs("AppsFlyerLib"));
        assertEquals(List.of("true"), logs("appsFlyer_onConversion"));
        assertEquals(uid, DSXAppsFlyerHelperBase.getAppsFlyerUID());
    }

    @Test
    public void laterStartsKeepTheUidAndAnOpenedLinkIsAttributed() {
        DSXAppsFlyerHelper.create("dev-key");
        String uid = DSXAppsFlyerHelperBase.getAppsFlyerUID();
        // Destroying and rebuilding the activity plays a later launch, which keeps the same UID
        // and whose conversion callback reports false.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        DSXAppsFlyerHelper.create("dev-key");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("true", "false"), logs("appsFlyer_onConversion"));
        assertEquals(uid, DSXAppsFlyerHelperBase.getAppsFlyerUID());

        // A link opened while the game runs reaches the game only through AppsFlyer's attribution.
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://invite?id=7"))).resume();
        // After the looper runs, the link's URI is what the game gets as its last custom scheme
        // callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logs("appsflyer").contains("AppOpenAttribution"));
        assertEquals("game://invite?id=7", DSXAppStateHelper.getLastCustomSchemeCallback());
    }

    @Test
    public void adRevenueLeavesOutEmptyFields() {
        // Null and empty fields are left out of the map, leaving only ad_type; the null network
        // logs as empty and the negative revenue passes through unchanged.
        DSXAppsFlyerHelperBase.logAdRevenue(null, -0.5, "", null, "");
        assertTrue(logs("AppsFlyerLib").contains("ad revenue  APPLOVIN_MAX -0.5 USD {ad_type=Rewarded}"));
    }
}
