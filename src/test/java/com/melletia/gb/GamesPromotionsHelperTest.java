/*
 * Checks that a promotion can be shown once its intent has arrived, and that showing it uses the
 * intent up until another arrives. Each test builds AppActivity, whose onCreate calls
 * initGamesPromotionsHelper, then idles the main looper.
 */
package com.melletia.gb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.games.promotion.PromotionsClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class GamesPromotionsHelperTest {
    private ShadowApplication app;

    @Before
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Lets the work started during setup finish, so the promotion is available when a test
        // begins.
        shadowOf(Looper.getMainLooper()).idle();
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    @Test
    public void showsThePromotionOnceItsIntentHasArrived() {
        assertTrue(GamesPromotionsHelper.isAvailableShowGooglePlayGamesPromotions());
        GamesPromotionsHelper.showGooglePlayGamesPromotions();
        assertEquals(PromotionsClient.ACTION_PROMOTION, app.getNextStartedActivity().getAction());
    }

    @Test
    public void aShownPromotionWaitsForANewIntent() {
        GamesPromotionsHelper.showGooglePlayGamesPromotions();
        // Takes the started activity off the queue, so the next check sees only later starts.
        app.getNextStartedActivity();
        assertFalse(GamesPromotionsHelper.isAvailableShowGooglePlayGamesPromotions());
        GamesPromotionsHelper.showGooglePlayGamesPromotions();
        assertNull(app.getNextStartedActivity());
        // Idling brings in a new promotion intent, which makes showing possible again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GamesPromotionsHelper.isAvailableShowGooglePlayGamesPromotions());
    }
}
