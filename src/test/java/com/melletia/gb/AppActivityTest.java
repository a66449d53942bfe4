/*
 * Drives AppActivity through Robolectric lifecycles and checks what reaches the game's native
 * side. Shadows replace native methods of DSXHelper, DSXAppStateHelper and DSXDeviceInfoHelper
 * with code that appends a short text to the shared natives list. @Before empties that list, and
 * each test then searches it. The tests cover a launch with notification extras, a launch link
 * followed by a plain restart, and the focus, screen-on and low-battery paths up to destroy.
 */
package com.melletia.gb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.melletia.lib.DSXAppInfoHelper;
import com.melletia.lib.DSXAppStateHelper;
import com.melletia.lib.DSXDeviceInfoHelper;
import com.melletia.lib.DSXHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppActivityTest.NativeDSXHelper.class, AppActivityTest.NativeAppState.class, AppActivityTest.NativeDeviceInfo.class})
public class AppActivityTest {
    // Static because the shadow methods that fill it are static. It is shared by every test, so
    // each test depends on the @Before clear.
    static final List<String> natives = new ArrayList<>();

    @Implements(value = DSXHelper.class, isInAndroidSdk = false)
    public static class NativeDSXHelper {
        @Implementation
        protected static void saveDirectPushType(String pushType, String pushKey) {
            natives.add("saveDirectPushType " + pushType + " " + pushKey);
        }
    }

    @Implements(value = DSXAppStateHelper.class, isInAndroidSdk = false)
    public static class NativeAppState {
        @Implementation
        protected static void nativeCallbackOnStartWithCustomScheme(String url, String additionalType) {
            natives.add("scheme " + url);
        }
    }

    @Implements(value = DSXDeviceInfoHelper.class, isInAndroidSdk = false)
    public static class NativeDeviceInfo extends ShadowBroadcastReceiver {
        @Implementation
        protected static void nativeCallbackLowBatteryAlarmDidReceive() {
            natives.add("lowBattery");
        }

        @Implementation
        protected static void nativeCallbackFocusChangeMessageDidReceive(boolean nowFocused) {
            natives.add("focus " + nowFocused);
        }
    }

    @Before
    public void clear() {
        natives.clear();
    }

    private static Intent launch() {
        // An explicit intent for AppActivity; tests add extras or data before building.
        return new Intent(RuntimeEnvironment.getApplication(), AppActivity.class);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as runOnUiThread posts, before a test
        // checks their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The README's start command runs this one: the whole lifecycle, with the log on the console. */
    @Test
    public void start() {
        // Prints Robolectric's log to the console; the finally block resets it so other tests stay
        // quiet.
        ShadowLog.stream = System.out;
        try {
            ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class,
                    launch().putExtra("NotificationType", "duel").putExtra("NotificationKey", "k1")).setup();
            AppActivity activity = controller.get();

            assertSame(activity, AppActivity.getActivity());
            assertEquals("Melletia GB", DSXAppInfoHelper.getAppName());
            assertEquals("1.0", DSXAppInfoHelper.getVersionName());
            NotificationManager manager = activity.getSystemService(NotificationManager.class);
            assertNotNull(manager.getNotificationChannel("message"));
            assertNotNull(manager.getNotificationChannel("custom"));
            assertTrue(natives.contains("saveDirectPushType duel k1"));

            // Runs the rest of the lifecycle, including onDestroy, which unregisters the battery
            // receiver.
            controller.pause().stop().destroy();
        } finally {
            ShadowLog.stream = null;
        }
    }

    @Test
    public void launchLinkReachesTheGameAndAPlainStartResetsIt() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class,
                launch().setData(Uri.parse("game://open?id=7"))).setup();
        idle();
        assertEquals("game://open?id=7", DSXAppStateHelper.getLastCustomSchemeCallback());
        assertTrue(natives.contains("scheme game://open?id=7"));

        // The new intent has no data. onNewIntent stores it with setIntent, so the following
        // onStart reads it and the stored link becomes empty.
        controller.pause().stop().newIntent(launch()).start();
        assertEquals("", DSXAppStateHelper.getLastCustomSchemeCallback());

        // No restart is needed, because setApplicationUrl writes the stored link directly.
        AppActivity.setApplicationUrl("https://example.org/invite");
        assertEquals("https://example.org/invite", DSXAppStateHelper.getLastCustomSchemeCallback());
    }

    @Test
    public void screenFocusAndBatteryReachTheirHandlers() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, launch()).setup();
        AppActivity activity = controller.get();

        activity.onWindowFocusChanged(true);
        idle();
        // Only the two flags are compared; the mask ignores any other visibility bits.
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                flags & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        assertTrue(natives.contains("focus true"));

        // Called with no activity argument, it still changes this activity's window.
        DSXDeviceInfoHelper.setDeviceAlwaysOn();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // Sent through the activity, so it reaches the receiver registered in onCreate.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        idle();
        assertTrue(natives.contains("lowBattery"));

        // Once destroyed, the receiver is gone.
        controller.pause().stop().destroy();
        natives.clear();
        // After destroy, the broadcast goes through the application context. With the receiver
        // unregistered, no record should appear.
        activity.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        idle();
        assertFalse(natives.contains("lowBattery"));
    }
}
