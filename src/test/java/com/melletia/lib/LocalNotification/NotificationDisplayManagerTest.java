/*
 * Checks the notification side in four parts. Conditions in a key-value map are matched against
 * the game's stored preferences, and notification data makes a JSON round trip. Custom
 * notifications are built with images fetched over HTTP and a named background. The enabled check
 * is tested together with the settings shortcut. show() turns alternating key and value arguments
 * into the map that shouldShowNotification reads.
 */
package com.melletia.lib.LocalNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melletia.gb.AppActivity;
import com.melletia.gb.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationDisplayManagerTest {
    private AppActivity activity;
    private NotificationManager manager;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        manager = activity.getSystemService(NotificationManager.class);
    }

    private boolean show(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        // Arguments are read in pairs, so an odd count would index past the end.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return NotificationDisplayManager.shouldShowNotification(activity, map);
    }

    @Test
    public void conditionsReadTheGamesPreferences() {
        // Values go straight into the preference file the game reads and are committed
        // synchronously before the checks.
        activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit()
                .putInt("option.language", 2).putInt("level", 12).putBoolean("tutorial", true).commit();
        Cocos2dxHelper.setStringForKey("name", "Cookie");

        // All conditions hold: language 2 matches, level 12 is over 10, Cookie contains ook and
        // tutorial is true. Stage is never stored, yet the map still passes, and the unrecognised
        // key other does not block it.
        assertTrue(show("lang", "2", "intCondition1", "level over 10 0", "intCondition2", "stage equals 3 3",
                "stringCondition", "name contains ook x", "booleanCondition", "tutorial isTrue false", "other", "x"));
        assertFalse(show("lang", "1"));
        assertFalse(show("intCondition", "level under 10 0"));
        // Plain equals is case sensitive, so Cookie does not equal cookie.
        assertFalse(show("stringCondition", "name equals cookie x"));
        assertTrue(show("stringCondition", "name equalsIgnoreCase cookie x"));
        assertFalse(show("booleanCondition", "tutorial isFalse false"));
        // An unrecognised operator fails, and so does a condition missing its value.
        assertFalse(show("intCondition", "level above 10 0"));
        assertFalse(show("intCondition", "level over"));
    }

    @Test
    public void dataSurvivesItsJsonRoundTrip() throws JSONException {
        LocalNotificationData data = new LocalNotificationData();
        data.setNotificationData(7, R.drawable.icon_google_cookie, "Title", "Text", 1234L, "bake", "k");
        LocalNotificationData back = new LocalNotificationData();
        back.deserialize(data.serialize());
        // Serialising the copy gives the same string, so every field survives.
        assertEquals(data.serialize(), back.serialize());
        // A JSON object with only nid lacks the other fields, and deserialize throws.
        assertThrows(JSONException.class, () -> back.deserialize("{\"nid\":7}"));
    }

    private static byte[] png(int width) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Makes a 2-pixel-high PNG whose width shows which URL it came from.
        Bitmap.createBitmap(width, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static int imageWidth(View view) {
        return ((BitmapDrawable) ((ImageView) view.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void customNotificationShowsBackgroundImagesAndText() throws Exception {
        Map<String, byte[]> images = Map.of("/small", png(3), "/big", png(7));
        // Port 0 lets the system pick a free loopback port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = images.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            NotificationDisplayManager.displayCustomNotification(51, R.drawable.icon_google_cookie, "Oven", "Pies",
                    "bake", "k", true, activity, url + "/small", url + "/big", "sky", true);
        } finally {
            // The server stops right after the call, yet the images still show up below, so they
            // are fetched before the call returns.
            server.stop(0);
        }
        NotificationDisplayManager.displayCustomNotification(52, R.drawable.icon_google_cookie, "Oven", "Pies",
                "bake", "k", true, activity, "", "", "plain", false);

        Notification sky = shadowOf(manager).getNotification(51);
        View small = sky.contentView.apply(activity, null);
        View big = sky.bigContentView.apply(activity, null);
        for (View view : new View[] {small, big}) {
            GradientDrawable background = (GradientDrawable) view.findViewById(R.id.layout).getBackground();
            // The named background sets the same solid color on both the small and big layouts.
            assertEquals(0xFF9BD8F2, background.getColor().getDefaultColor());
            assertEquals("Oven", ((TextView) view.findViewById(R.id.title)).getText().toString());
            assertEquals("Pies", ((TextView) view.findViewById(R.id.text)).getText().toString());
        }
        assertEquals(3, imageWidth(small));
        // Each view shows its own image: the small URL's 3-wide PNG and the big URL's 7-wide one.
        assertEquals(7, imageWidth(big));

        // An unknown background keeps the layout's own; no header, no big view.
        Notification plain = shadowOf(manager).getNotification(52);
        View view = plain.contentView.apply(activity, null);
        assertTrue(view.findViewById(R.id.layout).getBackground() instanceof ColorDrawable);
        assertNull(plain.bigContentView);
    }

    @Test
    public void settingsFollowBlocksAndOpenTheAppsScreen() {
        assertTrue(NotificationDisplayManager.areNotificationsEnabled());
        shadowOf(manager).setNotificationsEnabled(false);
        assertFalse(NotificationDisplayManager.areNotificationsEnabled());
        shadowOf(manager).setNotificationsEnabled(true);
        // The user blocks one of the app's channels.
        manager.getNotificationChannel("custom").setImportance(NotificationManager.IMPORTANCE_NONE);
        assertFalse(NotificationDisplayManager.areNotificationsEnabled());

        NotificationDisplayManager.presentNotificationSetting();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        // The intent names the app's own package, so settings open on its screen.
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
