/*
 * Tests the path from a scheduled local notification to what the user or the game gets. schedule
 * puts an entry in place through DSXNotificationHelper, and alarm finds its alarm by the "nid"
 * extra. fire sets the app's process importance before firing that alarm, so the receiver sees
 * either a background or a foreground app. In the background a notification is shown; in the
 * foreground the shadowed saveDirectPushType and sendPushLog calls leave records in natives
 * instead. One-shot entries are forgotten after firing, while repeating ones keep their entry and
 * alarm.
 */
package com.melletia.gb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.melletia.lib.DSXHelper;
import com.melletia.lib.DSXNotificationHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalNotificationReceiverTest.NativePush.class)
public class LocalNotificationReceiverTest {
    static final List<String> natives = new ArrayList<>();
    /**
     * Base trigger time in epoch milliseconds. Each entry fires at AT plus its id, so id 41 fires
     * at AT + 41.
     */
    static final long AT = 2_000_000_000_000L;

    @Implements(value = DSXHelper.class, isInAndroidSdk = false)
    public static class NativePush {
        @Implementation
        protected static void saveDirectPushType(String pushType, String pushKey) {
            natives.add("type " + pushType + " " + pushKey);
        }

        @Implementation
        protected static void sendPushLog(boolean fromRecentlyUsed) {
            natives.add("log " + fromRecentlyUsed);
        }
    }

    private AppActivity activity;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager shown;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        shown = shadowOf(activity.getSystemService(NotificationManager.class));
        // Cleared after setup, so only records made during the test itself count.
        natives.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void schedule(String title, int id, long repeat) {
        // For id 41 this sets key "k41", trigger time AT + 41 and type "bake". repeat is the
        // interval, and the tests use 0 for a one-shot entry.
        DSXNotificationHelper.scheduleNotification(title, "Pies are ready", "bake", "k" + id, id, AT + id, repeat, false);
        // Idles so that work queued by scheduling is done before the alarms are inspected.
        idle();
    }

    private ScheduledAlarm alarm(int id) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // The first alarm whose broadcast carries this id wins. The -1 default never equals an
            // id used here, and a null result lets tests check that an alarm is gone.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("nid", -1) == id) {
                return alarm;
            }
        }
        return null;
    }

    /** Android fires the alarm; its broadcast reaches the manifest's receiver with the app at this importance. */
    private void fire(int id, int importance) {
        RunningAppProcessInfo process = new RunningAppProcessInfo();
        process.importance = importance;
        process.pkgList = new String[] {activity.getPackageName()};
        // A single process entry for this package, so the importance the receiver reads from
        // ActivityManager is the one given.
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        alarms.fireAlarm(alarm(id));
        idle();
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void scheduledNotificationIsShownInTheBackground() throws Exception {
        schedule("Cookie", 41, 0);
        assertTrue(DSXNotificationHelper.hasScheduledLocalNotification(41));
        ScheduledAlarm alarm = alarm(41);
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(AT + 41, alarm.triggerAtTime);
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LocalNotificationReceiver.class.getName(), broadcast.getComponent().getClassName());
        // With a default of true, this passes only if the extra is present and false.
        assertFalse(broadcast.getBooleanExtra("repeat", true));
        // The key travels inside a JSON string extra, not as an extra of its own.
        assertEquals("k41", new JSONObject(broadcast.getStringExtra("jsonObject")).getString("key"));

        fire(41, RunningAppProcessInfo.IMPORTANCE_CACHED);
        Notification notification = shown.getNotification(41);
        assertEquals("Cookie", title(notification));
        assertEquals("Pies are ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.icon_google_cookie, notification.getSmallIcon().getResId());
        // Tapping the notification opens AppActivity with the type and key as the extras that a
        // launch reads.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("bake", open.getStringExtra("NotificationType"));
        assertEquals("k41", open.getStringExtra("NotificationKey"));
        // A one-shot entry is forgotten once shown.
        assertFalse(DSXNotificationHelper.hasScheduledLocalNotification(41));
    }

    @Test
    public void inTheForegroundThePushIsRecordedInsteadOfShown() {
        schedule("Cookie", 42, 0);
        fire(42, RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        assertTrue(shown.getAllNotifications().isEmpty());
        assertFalse(DSXNotificationHelper.hasScheduledLocalNotification(42));
        // Exactly two records, in this order: the push type and key first, then the log with true.
        assertEquals(Arrays.asList("type bake k42", "log true"), natives);
    }

    @Test
    public void repeatingEntryStaysAndCancelForgets() {
        // An empty title and a 60,000 ms interval make this the repeating entry; entries 44 and 45
        // exist for the cancel checks below.
        schedule("", 43, 60_000);
        schedule("Cookie", 44, 0);
        schedule("Cookie", 45, 0);
        assertEquals(60_000, alarm(43).interval);
        fire(43, RunningAppProcessInfo.IMPORTANCE_CACHED);
        // An empty title takes the app's label; the repeating entry and its alarm stay.
        assertEquals("Melletia GB", title(shown.getNotification(43)));
        assertTrue(DSXNotificationHelper.hasScheduledLocalNotification(43));
        assertNotNull(alarm(43));
        // In the foreground too it stays, and the push is recorded.
        fire(43, RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        assertTrue(DSXNotificationHelper.hasScheduledLocalNotification(43));
        assertNotNull(alarm(43));
        // The background fire above left no records, so the list holds only this foreground pair.
        assertEquals(Arrays.asList("type bake k43", "log true"), natives);

        // Cancelling one id removes its entry and alarm and leaves the other entries' alarms in
        // place.
        DSXNotificationHelper.cancelScheduledLocalNotification(43);
        idle();
        assertFalse(DSXNotificationHelper.hasScheduledLocalNotification(43));
        assertNull(alarm(43));
        assertNotNull(alarm(44));

        // Cancelling all clears every remaining entry and leaves no alarm at all.
        DSXNotificationHelper.cancelAllScheduledLocalNotification();
        idle();
        assertFalse(DSXNotificationHelper.hasScheduledLocalNotification(44));
        assertFalse(DSXNotificationHelper.hasScheduledLocalNotification(45));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
