/*
 * Robolectric tests for MyFirebaseMessagingService, which turns push data into game notices when
 * the app's process is in the foreground and into a custom notification otherwise, and hands new
 * tokens on. Three shadows record the native calls in natives as readable strings: the notices,
 * the saved push type with its push log, and the token callback. appIs sets the process importance
 * the service checks, deliver builds a RemoteMessage from key and value pairs, and idle runs the
 * notices the service posts to the main looper.
 */
package com.melletia.gb.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.melletia.gb.AppActivity;
import com.melletia.gb.R;
import com.melletia.lib.DSXHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PushMessagesTest.NativeNotices.class, PushMessagesTest.NativePushLog.class,
        PushMessagesTest.NativeToken.class})
public class PushMessagesTest {
    // Every recorded native call in order; it is cleared after setup so calls made during startup
    // do not count.
    static final List<String> natives = new ArrayList<>();

    @Implements(value = MyFirebaseMessagingService.class, isInAndroidSdk = false)
    public static class NativeNotices extends ShadowService {
        @Implementation
        protected static void noticeDuel() {
            natives.add("duel");
        }

        @Implementation
        protected static void noticePirateCoop(String msg, String userName) {
            natives.add("pirateCoop [" + msg + "] " + userName);
        }

        @Implementation
        protected static void noticeTranslation(String key) {
            natives.add("translation " + key);
        }

        @Implementation
        protected static void noticeTranslationParam1(String key, String p1) {
            natives.add("translation1 " + key + " " + p1);
        }

        @Implementation
        protected static void noticeTranslationParam2(String key, String p1, String p2) {
            natives.add("translation2 " + key + " " + p1 + " " + p2);
        }

        @Implementation
        protected static void noticeTranslationParam3(String key, String p1, String p2, String p3) {
            natives.add("translation3 " + key + " " + p1 + " " + p2 + " " + p3);
        }
    }

    @Implements(value = DSXHelper.class, isInAndroidSdk = false)
    public static class NativePushLog {
        @Implementation
        protected static void saveDirectPushType(String pushType, String pushKey) {
            natives.add("save " + pushType + " " + pushKey);
        }

        @Implementation
        protected static void sendPushLog(boolean fromRecentlyUsed) {
            natives.add("pushLog " + fromRecentlyUsed);
        }
    }

    @Implements(value = AppActivity.class, isInAndroidSdk = false)
    public static class NativeToken extends ShadowActivity {
        @Implementation
        protected static void nativeCallbackOnNewToken(String token) {
            natives.add("token " + token);
        }
    }

    private MyFirebaseMessagingService service;

    @Before
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // The activity is built before the service, so incoming messages have an AppActivity to
        // reach.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        natives.clear();
    }

    /** The app's process as the system lists it: in the foreground or cached. */
    private void appIs(int importance) {
        // The process list holds only the app's own package with the given importance, and from
        // this the service tells foreground from background.
        RunningAppProcessInfo process = new RunningAppProcessInfo();
        process.importance = importance;
        process.pkgList = new String[] {service.getPackageName()};
        shadowOf(service.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
    }

    private void deliver(long sentTime, String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments are read in key and value pairs, so an odd count would fail on the missing
        // value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(data, sentTime));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void foregroundMessagesReachTheGame() {
        appIs(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // The save and push log are recorded during delivery, but the notice arrives only after
        // the looper runs.
        deliver(0, "type", "duelChallenge:42", "key", "k1");
        assertEquals(List.of("save duelChallenge:42 k1", "pushLog true"), natives);
        idle();
        assertEquals(List.of("save duelChallenge:42 k1", "pushLog true", "duel"), natives);

        natives.clear();
        // A missing key reaches the save as null and a missing message reaches the co-op notice as
        // empty; the translation notice follows the highest numbered parameter present and passes
        // the lower ones as null.
        deliver(0, "type", "pirateCoopReq", "nickname", "bob");
        deliver(0, "translationKey", "tk", "param2", "b");
        idle();
        assertEquals(List.of("save pirateCoopReq null", "pushLog true", "save null null", "pushLog true",
                "pirateCoop [] bob", "translation2 tk null b"), natives);
    }

    @Test
    public void typePrefixAndHighestParamChooseTheNotice() {
        appIs(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // Worked cases: duelFinish:7:x still gives the duel notice, :duelChallenge falls through
        // to its translation key, an unknown type with param3 gives translation3, and an empty
        // param2 is skipped, so param1 chooses translation1.
        deliver(0, "type", "duelFinish:7:x");
        deliver(0, "type", ":duelChallenge", "translationKey", "t0");
        deliver(0, "type", "unknownType", "translationKey", "t3", "param3", "c");
        deliver(0, "translationKey", "t1", "param1", "a", "param2", "");
        // Only the notices are compared here, so the save and push-log records are dropped first.
        natives.removeIf(call -> call.startsWith("save") || call.startsWith("pushLog"));
        idle();
        assertEquals(List.of("duel", "translation t0", "translation3 t3 null null c", "translation1 t1 a"), natives);
    }

    @Test
    public void backgroundMessageShowsTheCustomNotification() {
        // A cached process counts as background, so deliveries go to the notification manager and
        // nothing reaches the natives.
        appIs(RunningAppProcessInfo.IMPORTANCE_CACHED);
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        // 5000000000 minus 4294967296 (2 to the 32nd) leaves 705032704, the id asserted below.
        deliver(5000000000L, "message", "Come back", "title", "Hello", "bgType", "sky");
        // A message without a title is shown under the app name, while the title-only message and
        // the message with lang 3 post nothing, which leaves two notifications.
        deliver(7, "message", "Come back");
        deliver(8, "title", "No text");
        deliver(9, "message", "Other language", "lang", "3");

        // The id is the sent time's low 32 bits.
        assertEquals("Hello", title(shadowOf(manager).getNotification(705032704)));
        assertEquals("Melletia GB", title(shadowOf(manager).getNotification(7)));
        assertEquals(2, shadowOf(manager).size());
        assertEquals(List.of(), natives);
    }

    private String title(Notification notification) {
        // Inflates the notification's custom views and reads the text of their title view.
        return ((TextView) notification.contentView.apply(service, null).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void ignoredMessagesAndNewToken() {
        appIs(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // A message carrying af-uinstall-tracking is ignored, so no save, push log or notice is
        // recorded for it.
        deliver(0, "af-uinstall-tracking", "1", "type", "duelChallenge");
        service.onNewToken("tok1");
        idle();
        assertEquals(List.of("token tok1"), natives);

        // A push that starts the process brings no activity: the message is dropped, the token still
        // reaches AppsFlyer.
        ReflectionHelpers.setStaticField(AppActivity.class, "sActivity", null);
        deliver(0, "type", "duelChallenge");
        service.onNewToken("tok2");
        idle();
        assertEquals(List.of("token tok1"), natives);
        List<String> appsFlyer = new ArrayList<>();
        // The tokens sent to AppsFlyer are read back from log entries under the AppsFlyerLib tag;
        // both appear, including the one whose game callback was dropped.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyerLib")) {
            appsFlyer.add(item.msg);
        }
        assertTrue(appsFlyer.containsAll(List.of("uninstall token tok1", "uninstall token tok2")));
    }
}
