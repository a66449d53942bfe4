/*
 * Checks that MessengerAppHelper opens an app's own link when that app is installed and its store
 * page otherwise. It also checks that an image goes to the second app as a resource URI. Apps are
 * installed by adding a PackageInfo to Robolectric's package manager. Indexes 0 and 1 of
 * isInstalledMessageApp answer for the two packages used here.
 */
package com.melletia.gb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MessengerAppHelperTest {
    private AppActivity app;

    @Before
    public void start() {
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private void install(String packageName) {
        // A PackageInfo holding only the package name is enough for these checks.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Idles the looper and returns the data of the activity started last. */
    private String opened() {
        shadowOf(Looper.getMainLooper()).idle();
        // Each call takes the next started activity off the queue, so consecutive calls see
        // consecutive launches.
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    @Test
    public void lineLinkOpensLineWhenInstalledElseItsStorePage() {
        assertFalse(MessengerAppHelper.isInstalledMessageApp(0));
        // The link holds a newline, and the later expected result shows it removed before the link
        // goes into the app's URL.
        MessengerAppHelper.shareLineLink("https://x.y/\n?a=1");
        assertEquals("market://details?id=jp.naver.line.android", opened());

        install("jp.naver.line.android");
        assertTrue(MessengerAppHelper.isInstalledMessageApp(0));
        // Index 2 stays false with only the first package installed.
        assertFalse(MessengerAppHelper.isInstalledMessageApp(2));
        MessengerAppHelper.shareLineLink("https://x.y/\n?a=1");
        assertEquals("line://msg/text/https://x.y/?a=1", opened());
    }

    @Test
    public void messengerTakesTheLinkAndTheImage() throws Exception {
        MessengerAppHelper.shareFacebookLink("x.y");
        assertEquals("market://details?id=com.facebook.orca", opened());

        install("com.facebook.orca");
        assertTrue(MessengerAppHelper.isInstalledMessageApp(1));
        MessengerAppHelper.shareFacebookLink("x.y");
        assertEquals("fb-messenger://share?link=x.y", opened());

        MessengerAppHelper.sendImageViaMessanger("img_facebookmessenger_en");
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult sent = shadowOf(app).getNextStartedActivityForResult();
        assertEquals("com.facebook.orca", sent.intent.getPackage());
        // The image is started for a result with request code 201, not as a plain activity start.
        assertEquals(201, sent.requestCode);
        Uri image = sent.intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals(Uri.parse("android.resource://com.melletia.gb/drawable/img_facebookmessenger_en"), image);
        // the image that Messenger gets opens as a picture
        assertEquals(48, BitmapFactory.decodeStream(app.getContentResolver().openInputStream(image)).getWidth());
    }
}
