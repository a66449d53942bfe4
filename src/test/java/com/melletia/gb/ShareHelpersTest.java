/*
 * Robolectric tests for ShareMessageHelper and ShareImageHelper, which start a share chooser for
 * result from AppActivity and refuse a new share while one is pending. Before each test a fresh
 * activity is built, FileProvider's cached roots are cleared, and any pending share is ended,
 * because the helpers' busy state is static and would carry over between tests. The SDK level,
 * which some tests lower to 29, is restored afterwards. Small helpers install apps that accept
 * ACTION_SEND, run the main looper and read what was started, and denyThenGrant drives the
 * storage-permission path used below API 30.
 */
package com.melletia.gb;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcelable;

import androidx.core.content.FileProvider;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareHelpersTest.Texts.class)
public class ShareHelpersTest {
    /**
     * Replaces LocalizationStrings.getLocalizationStr so every lookup returns the key it was
     * given, and no resource text is needed.
     */
    @Implements(value = LocalizationStrings.class, isInAndroidSdk = false)
    public static class Texts {
        @Implementation
        protected static String getLocalizationStr(String key) {
            return key;
        }
    }

    /**
     * The SDK level is captured when the test instance is built, so restoreSdk can undo the 29
     * that denyThenGrant forces.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private AppActivity app;

    @Before
    public void start() {
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
        // FileProvider keeps the roots of the first test's data dir; each test has its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Ending each helper's share with its own request code resets any busy state a previous
        // test left behind, since both helpers are called statically.
        ShareMessageHelper.onShareEnd(ShareMessageHelper.SHARE_MESSAGE_REQUEST_CODE);
        ShareImageHelper.onShareEnd(ShareImageHelper.SHARE_IMAGE_REQUEST_CODE);
    }

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /** Installs an app whose activity takes ACTION_SEND of any type. */
    private void takesSend(String packageName) throws Exception {
        // The shadow package manager resolves ACTION_SEND to this activity only once both the
        // activity and a filter accepting any MIME type are registered.
        ComponentName send = new ComponentName(packageName, packageName + ".Send");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(send);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(send, filter);
    }

    private IntentForResult started() {
        // Idling first runs work the helpers posted to the main looper; the result is null when
        // nothing was started for result.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivityForResult();
    }

    private static Uri stream(IntentForResult chooser) {
        // The chooser wraps the share intent in EXTRA_INTENT, so the stream is read from that
        // inner intent and is null when it carries no EXTRA_STREAM.
        return chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class)
                .getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
    }

    /**
     * Below API 30 the share asks for storage; a denial offers the app's settings, a grant repeats
     * the share, whose chooser is returned.
     */
    private IntentForResult denyThenGrant(Runnable share) {
        // Forcing API 29 sends the share down the runtime-permission branch; restoreSdk puts the
        // real level back after the test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        share.run();
        // Robolectric records a permission request as a started activity with this action, so it
        // has to be taken off the queue before the chooser can be read.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started().intent.getAction());
        PermissionsRequest asked = shadowOf(app).getLastRequestedPermission();
        assertEquals(WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);

        // A denial makes the helper show a dialog whose positive button opens the app's details
        // page, checked here by its package URI.
        app.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("package:com.melletia.gb"), shadowOf(app).getNextStartedActivity().getData());

        // The permission is granted in the shadow application before the granted result arrives,
        // so the repeated share finds it held.
        shadowOf(app.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        app.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_GRANTED});
        return started();
    }

    @Test
    public void shareOffersTheListedAppsFirstAndIsBusyUntilItEnds() throws Exception {
        // jp.naver.line.android is installed second but must be offered first, so the order comes
        // from the helper and not from installation.
        takesSend("com.other.notes");
        takesSend("jp.naver.line.android");
        ShareMessageHelper.share("Hi", "", "x.y");
        IntentForResult chooser = started();

        assertEquals(0xEE, chooser.requestCode);
        assertEquals("Hi x.y", chooser.intent.getStringExtra(Intent.EXTRA_TITLE));
        Parcelable[] apps = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals("jp.naver.line.android", ((Intent) apps[0]).getComponent().getPackageName());
        assertEquals("com.other.notes", ((Intent) apps[1]).getComponent().getPackageName());

        // While the first chooser is pending, a second share starts nothing; only a result for
        // that chooser clears the busy flag.
        ShareMessageHelper.share("Again", "", "x.y");
        assertNull(started());
        shadowOf(app).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertFalse(ShareMessageHelper.isBusy());
    }

    @Test
    public void withNoAppThePlainTextIsTried() {
        // No app accepts ACTION_SEND here, so the helper falls back to a plain text intent under
        // the same request code.
        ShareMessageHelper.share("Hi", "", "x.y");
        IntentForResult plain = started();

        assertEquals(Intent.ACTION_SEND, plain.intent.getAction());
        assertEquals("Hi", plain.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(0xEE, plain.requestCode);
    }

    @Test
    public void below30AnImageShareAsksForStorageFirst() throws Exception {
        takesSend("com.other.notes");
        IntentForResult chooser = denyThenGrant(() -> ShareMessageHelper.share("Hi", "/sdcard/shot.png", "x.y"));

        // The stream does not point at the given path but at a file the helper writes under the
        // cro folder of external storage.
        assertEquals(Uri.parse("content://com.melletia.gb.fileprovider/external/cro/lobby_cookie.png"), stream(chooser));
    }

    @Test
    public void anImageThatCantBeReadSharesTheTextAlone() throws Exception {
        takesSend("com.other.notes");
        // With invalid image data disallowed, Robolectric fails to decode the missing file, and
        // the share goes ahead without EXTRA_STREAM.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ShareMessageHelper.share("Hi", "/sdcard/none.png", "x.y");
        IntentForResult chooser = started();

        assertEquals("Hi x.y", chooser.intent.getStringExtra(Intent.EXTRA_TITLE));
        assertNull(stream(chooser));
    }

    @Test
    public void shareImageSendsTheFileAndIgnoresCallsUntilItEnds() {
        // A file in the app's internal files directory is offered through the FileProvider's files
        // root.
        String path = app.getFilesDir() + "/shot.png";
        ShareImageHelper.shareImage(path);
        IntentForResult chooser = started();

        // The image helper uses 237, a different request code from the message helper's 0xEE.
        assertEquals(237, chooser.requestCode);
        assertEquals(Uri.parse("content://com.melletia.gb.fileprovider/files/shot.png"), stream(chooser));
        ShareImageHelper.shareImage(path);
        assertNull(started());
        shadowOf(app).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertFalse(ShareImageHelper.isBusy());
    }

    @Test
    public void below30ShareImageAsksForStorageFirst() {
        String path = app.getFilesDir() + "/shot.png";
        // The image share goes through the same permission steps below API 30 and ends in the same
        // chooser as without them.
        IntentForResult chooser = denyThenGrant(() -> ShareImageHelper.shareImage(path));

        assertEquals(237, chooser.requestCode);
        assertEquals(Uri.parse("content://com.melletia.gb.fileprovider/files/shot.png"), stream(chooser));
    }
}
