/*
 * Drives the login, logout, invite and image-sharing calls and checks both the intents they start
 * and which native callbacks fire. The Native shadow records each callback into the shared natives
 * list, which is cleared before every test, so expected lists follow call order. login() plays
 * both sides: it makes the game's request and sends the login screen's reply back through
 * receiveResult.
 */
package com.melletia.lib;

import static com.facebook.CallbackManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.melletia.gb.AppActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DSXFacebookHelperTest.Native.class)
public class DSXFacebookHelperTest {
    /**
     * Static so the shadow's static methods can append to it; entries carry over between tests
     * unless start() clears them.
     */
    static final List<String> natives = new ArrayList<>();

    @Implements(value = DSXFacebookHelper.class, isInAndroidSdk = false)
    public static class Native {
        @Implementation
        protected static void nativeReceivedLogin(String userId, String token, long expires) {
            natives.add("login " + userId + " " + token + " " + expires);
        }

        @Implementation
        protected static void nativeReceivedNeedPermission() {
            natives.add("needPermission");
        }

        @Implementation
        protected static void nativeReceivedCancel() {
            natives.add("cancel");
        }

        @Implementation
        protected static void nativeReceivedError(String message) {
            natives.add("error " + message);
        }
    }

    private AppActivity app;

    @Before
    public void start() {
        natives.clear();
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static void idle() {
        // Work posted to the main looper runs only when idled, so each call is followed by this
        // before its effects are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game asks for a login; the login screen answers. Returns the screen's intent. */
    private Intent login(int resultCode, Intent answer) {
        DSXFacebookHelper.login();
        idle();
        // The login screen is started for a result; its intent is taken here so the reply can be
        // routed back to it.
        Intent screen = shadowOf(app).getNextStartedActivityForResult().intent;
        shadowOf(app).receiveResult(screen, resultCode, answer);
        idle();
        return screen;
    }

    private static Intent granted(String... permissions) {
        // Builds a successful reply carrying user id, token, expiry and the granted permissions,
        // which decide whether login completes.
        return new Intent().putExtra(EXTRA_USER_ID, "u1").putExtra(EXTRA_TOKEN, "t1")
                .putExtra(EXTRA_EXPIRES, 4102444800000L)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(Arrays.asList(permissions)));
    }

    @Test
    public void loginWithFriendsReachesNativeUntilLogout() {
        Intent screen = login(Activity.RESULT_OK, granted("public_profile", "user_friends"));

        // The screen is asked for email as well, placed between the two permissions the reply
        // grants.
        assertEquals(Arrays.asList("public_profile", "email", "user_friends"),
                screen.getStringArrayListExtra(EXTRA_PERMISSIONS));
        assertEquals(List.of("login u1 t1 4102444800000"), natives);
        assertTrue(DSXFacebookHelper.isLogin());
        assertEquals("u1", DSXFacebookHelper.getUserId());
        assertEquals("t1", DSXFacebookHelper.getAccessToken());
        assertEquals(4102444800000L, DSXFacebookHelper.getExpires());

        // Logout clears the login state and resets the expiry to 0.
        DSXFacebookHelper.logout();
        idle();
        assertFalse(DSXFacebookHelper.isLogin());
        assertEquals(0, DSXFacebookHelper.getExpires());
    }

    @Test
    public void loginWithoutFriendsCancelAndErrorReachTheirNatives() {
        // Without user_friends the login does not complete, and only the needPermission callback
        // fires.
        login(Activity.RESULT_OK, granted("public_profile"));
        assertFalse(DSXFacebookHelper.isLogin());
        // These replies are a cancelled screen with no reply data, then an OK reply that carries
        // an error message; each reaches its own callback.
        login(Activity.RESULT_CANCELED, null);
        login(Activity.RESULT_OK, new Intent().putExtra(EXTRA_ERROR, "no network"));

        assertEquals(List.of("needPermission", "cancel", "error no network"), natives);
    }

    @Test
    public void inviteSharesTheLinkWithFacebookAndTheImageGoesToMessenger() throws Exception {
        DSXFacebookHelper.invite();
        idle();
        // Without the Facebook app installed, invite starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        DSXFacebookHelper.invite();
        idle();
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals("com.facebook.katana", link.getPackage());
        assertTrue(link.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://"));

        DSXFacebookHelper.sendImageViaMessanger("img_facebookmessenger_hant");
        idle();
        IntentForResult image = shadowOf(app).getNextStartedActivityForResult();
        // The image share is started for a result with request code 201 and is pinned to the
        // Messenger package.
        assertEquals(201, image.requestCode);
        assertEquals("com.facebook.orca", image.intent.getPackage());
        Uri uri = image.intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        // The stream is a resource URI naming the drawable, and it decodes to an image 48 pixels
        // high.
        assertEquals(Uri.parse("android.resource://com.melletia.gb/drawable/img_facebookmessenger_hant"), uri);
        assertEquals(48, BitmapFactory.decodeStream(app.getContentResolver().openInputStream(uri)).getHeight());
    }
}
