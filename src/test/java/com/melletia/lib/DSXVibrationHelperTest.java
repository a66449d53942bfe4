/*
 * Checks that vibration requests reach the system vibrator only when it reports amplitude control.
 * In the first case a one-shot duration, a waveform pattern and cancellation are all seen; in the
 * second, nothing is.
 */
package com.melletia.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;

import com.melletia.gb.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class DSXVibrationHelperTest {
	private ShadowVibrator start(boolean amplitudeControl) {
		ShadowVibrator v = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class));
		// The flag is set before the activity is built, so it is in place before the helper is
		// first used.
		v.setHasAmplitudeControl(amplitudeControl);
		Robolectric.buildActivity(AppActivity.class).setup();
		return v;
	}

	@Test
	public void withAmplitudeControlTheVibratorRuns() {
		ShadowVibrator v = start(true);
		DSXVibrationHelper.vibrate(300, 128);
		assertEquals(300, v.getMilliseconds());
		DSXVibrationHelper.vibrate(new long[] {0, 100, 50}, new int[] {0, 255, 0});
		assertArrayEquals(new long[] {0, 100, 50}, v.getPattern());
		assertTrue(v.isVibrating());
		DSXVibrationHelper.stopAllVibration();
		assertTrue(v.isCancelled());
		// The default vibration setting is expected to be on.
		assertTrue(DSXVibrationHelper.getDefaultVibrationSetting());
	}

	@Test
	public void withoutAmplitudeControlNothing() {
		ShadowVibrator v = start(false);
		DSXVibrationHelper.vibrate(300, 128);
		DSXVibrationHelper.stopAllVibration();
		assertFalse(v.isVibrating() || v.isCancelled());
	}
}
