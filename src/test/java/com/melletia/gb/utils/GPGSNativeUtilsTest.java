/*
 * Robolectric tests for GPGSNativeUtils, which signs in to Google Play Games through a sign-in
 * screen started for result, keeps the signed-in state in a static flag and reports each outcome
 * to native callbacks. The Natives shadow records those callbacks in order. Setup signs out and
 * clears the records, so no test inherits another's sign-in. answer plays the sign-in screen by
 * checking its request code and returning a result, and account builds that result with an account
 * id and a server auth code.
 */
package com.melletia.gb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.melletia.gb.AppActivity;
import com.melletia.gb.R;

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
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GPGSNativeUtilsTest.Natives.class)
public class GPGSNativeUtilsTest {
    /**
     * Recorded callbacks in call order; the list is static because the shadowed natives are
     * static.
     */
    static final List<String> natives = new ArrayList<>();

    @Implements(value = GPGSNativeUtils.class, isInAndroidSdk = false)
    public static class Natives {
        @Implementation
        protected static void didLoginComplete(String playerId, String authCode) {
            natives.add("complete " + playerId + " " + authCode);
        }

        @Implementation
        protected static void didLoginFail() {
            natives.add("fail");
        }

        @Implementation
        protected static void didLoginCancel() {
            natives.add("cancel");
        }

        @Implementation
        protected static void didLogOutComeplete() {
            natives.add("logout");
        }

        @Implementation
        protected static void didGetAuthCode(String authCode) {
            natives.add("code " + authCode);
        }
    }

    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The sign-in flag is static and outlives a test.
        GPGSNativeUtils.gameServicesSignOut();
        idle();
        natives.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the sign-in screen: the request it was started for, then its answer. */
    private Intent answer(int requestCode, Intent data) {
        // Takes the next screen started for result, so a test calls answer once per screen in
        // launch order; idling afterwards lets the callback run.
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, screen.requestCode);
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, data);
        idle();
        return screen.intent;
    }

    private static Intent account(String code) {
        // The account id 42 comes back as the player id g42 in the callbacks.
        return new Intent().putExtra(GoogleSignInApi.EXTRA_ACCOUNT_ID, "42")
                .putExtra(GoogleSignInApi.EXTRA_SERVER_AUTH_CODE, code);
    }

    @Test
    public void signsInThenFromTheCacheAndSignsOut() {
        GPGSNativeUtils.gameServicesSignIn();
        idle();
        // Request code 5 starts sign-in, and the screen must carry the server client id from the
        // app's resources.
        Intent screen = answer(5, account("c1"));
        assertEquals(activity.getString(R.string.server_client_id),
                screen.getStringExtra(GoogleSignInClient.EXTRA_SERVER_CLIENT_ID));
        assertTrue(GPGSNativeUtils.isSignedIn());
        assertEquals("g42", GPGSNativeUtils.getPlayerId());

        // Once signed in, a second sign-in starts no screen and reports completion from the cache
        // with a null auth code.
        GPGSNativeUtils.gameServicesSignIn();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        GPGSNativeUtils.gameServicesSignOut();
        idle();
        assertFalse(GPGSNativeUtils.isSignedIn());
        assertEquals(List.of("complete g42 c1", "complete g42 null", "logout"), natives);
    }

    @Test
    public void cancelAndFailureReportApart() {
        GPGSNativeUtils.gameServicesSignIn();
        idle();
        // A null result reports a cancel and a status code in the data reports a failure; neither
        // one signs in.
        answer(5, null);
        GPGSNativeUtils.gameServicesSignIn();
        idle();
        answer(5, new Intent().putExtra(GoogleSignInApi.EXTRA_STATUS_CODE, 12500));
        assertFalse(GPGSNativeUtils.isSignedIn());
        assertEquals(List.of("cancel", "fail"), natives);
    }

    @Test
    public void authCodeIsEmptySignedOutAndTheScreensSignedIn() {
        // While signed out, requestAuthCode starts nothing and reports an empty code; once signed
        // in, it opens a screen with request code 6 and reports that screen's code.
        GPGSNativeUtils.requestAuthCode();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        GPGSNativeUtils.gameServicesSignIn();
        idle();
        answer(5, account("c1"));
        GPGSNativeUtils.requestAuthCode();
        answer(6, account("c2"));
        assertEquals(List.of("code ", "complete g42 c1", "code c2"), natives);
    }
}
