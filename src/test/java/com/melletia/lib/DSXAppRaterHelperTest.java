/*
 * Checks the review flow. After the activity starts and the main looper runs its queued work, the
 * in-app review is reported as started and a store details page is launched in the Play Store
 * package. Asking for the review page directly then launches a view intent.
 */
package com.melletia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.melletia.gb.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DSXAppRaterHelperTest {
    @Test
    public void launchesThePlayStoreReviewOnceTheRequestAnswered() {
        ShadowActivity activity = shadowOf(Robolectric.buildActivity(AppActivity.class).setup().get());
        // Idling runs the work posted during setup, so the review request has answered before the
        // asserts read its outcome.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DSXAppRaterHelper.inAppStoreReview());
        Intent review = activity.getNextStartedActivity();
        assertEquals("market://details?id=com.melletia.gb", review.getDataString());
        assertEquals("com.android.vending", review.getPackage());

        // The store intent was already taken off the queue above, so this read sees only the
        // intent from showReviewPage.
        DSXAppRaterHelper.showReviewPage();
        assertEquals(Intent.ACTION_VIEW, activity.getNextStartedActivity().getAction());
    }
}
