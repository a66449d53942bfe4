/*
 * Plays, pauses, resumes, ends and stops videos through the static video helper and checks the
 * player state, the keep-screen-on flag and the end callback. The Native shadow counts end
 * callbacks in ended. The media player shadow gives /sdcard/op.mp4 a 5-second length and hands
 * each new player to the test through its create listener. surface() runs the posted work and then
 * fires the newest SurfaceView's holder callbacks by hand, and those callbacks are what let
 * playback start or stop.
 */
package com.melletia.lib;

import static com.melletia.lib.DSXSimpleVideoViewHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.melletia.gb.AppActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DSXSimpleVideoViewHelperTest.Native.class)
public class DSXSimpleVideoViewHelperTest {
	/**
	 * Static because the shadow method is static; the test resets it before counting.
	 */
	static int ended;

	@Implements(value = DSXSimpleVideoViewHelper.class, isInAndroidSdk = false)
	public static class Native {
		@Implementation
		protected static void nativeVideoViewDidEnd() {
			ended++;
		}
	}

	/**
	 * Built per test instance, so every test gets its own activity.
	 */
	AppActivity a = Robolectric.buildActivity(AppActivity.class).setup().get();

	/** Runs the posted work, then the host creates (or destroys) the surface of the newest view. */
	private SurfaceView surface(boolean created) {
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup root = (ViewGroup) a.getWindow().getDecorView();
		// The video view is expected as the decor view's last child, the one added most recently.
		SurfaceView v = (SurfaceView) root.getChildAt(root.getChildCount() - 1);
		FakeSurfaceHolder h = shadowOf(v).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : h.getCallbacks()) {
			// No real surface exists, so each registered callback is called by hand.
			if (created) c.surfaceCreated(h); else c.surfaceDestroyed(h);
		}
		return v;
	}

	private boolean screenOn() {
		// True while the window keeps the screen on, which the asserts tie to playing.
		return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void playPauseResumeEndAndStop() {
		ended = 0;
		// The media info gives a 5000 ms length and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/op.mp4"), new MediaInfo(5000, 0));
		MediaPlayer[] p = new MediaPlayer[1];
		// Captures each new player so the test can reach its shadow; a later player replaces the
		// earlier one.
		ShadowMediaPlayer.setCreateListener((mp, s) -> p[0] = mp);
		playVideo("/sdcard/op.mp4");
		SurfaceView view = surface(true);
		assertTrue(isNowPlaying() && screenOn());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pauseVideo();
		surface(false);
		assertTrue(isPaused() && !isNowPlaying() && !screenOn());
		// A player not past the start is not paused
		shadowOf(p[0]).setCurrentPosition(0);
		assertFalse(isPaused());
		resumePauseVideo();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(isNowPlaying() && screenOn());
		// Resume starts from position 0, so five seconds reach the 5000 ms end. The end callback
		// fires once, the view is removed and the screen flag drops.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, ended);
		assertNull(view.getParent());
		assertFalse(isNowPlaying() || screenOn());

		// A file that can't be opened ends at once with a toast, and the next file plays
		playVideo("/sdcard/none.mp4");
		surface(true);
		// No media info is registered for this file, so playback ends at once and the count moves
		// from 1 to 2.
		assertEquals(2, ended);
		assertNotNull(ShadowToast.getLatestToast());
		playVideo("/sdcard/op.mp4");
		surface(true);
		assertTrue(isNowPlaying());
		stopVideo();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(p[0]).getState());
		assertFalse(screenOn());

		// A stopped player plays the next file asked for
		playVideo("/sdcard/op.mp4");
		surface(true);
		assertTrue(isNowPlaying() && screenOn());
		// Once released at destroy, the player is made anew
		shadowOf(p[0]).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		onDestroy();
		assertFalse(isNowPlaying());
		playVideo("/sdcard/op.mp4");
		surface(true);
		assertTrue(isNowPlaying());
	}

	@Test
	public void openURLStartsAView() {
		openURL("https://melletia.com/news");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("https://melletia.com/news", i.getDataString());
	}
}
