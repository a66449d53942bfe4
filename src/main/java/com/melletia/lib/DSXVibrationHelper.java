/*
 * Wraps the system vibrator in static state set by init. Every vibrate and cancel call does
 * nothing below API 26, or when the device lacks a vibrator or amplitude control.
 */
package com.melletia.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class DSXVibrationHelper {
	
	static Activity mCurrentActivity;
	static Vibrator mVibrator;

	static boolean mIsVibrationAvailable;
	static boolean mDefaultVibrationSetting;

	public static void init(Activity activity) {
		mCurrentActivity = activity;

		mVibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
			// Below API 26 this flag keeps its default of false, so every later call is skipped.
			mIsVibrationAvailable = mVibrator.hasVibrator() && mVibrator.hasAmplitudeControl();
		}
		// The default setting is on only for API 33 and above.
		mDefaultVibrationSetting = Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT;
	}

	public static boolean isVibrationAvailable() {
		return mIsVibrationAvailable;
	}

	public static boolean getDefaultVibrationSetting() {
		return mDefaultVibrationSetting;
	}

	public static void vibrate(long duration, int amplitude) {
		if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT && mIsVibrationAvailable) {
			mVibrator.vibrate(VibrationEffect.createOneShot(duration, amplitude));
		}
	}

	public static void vibrate(long[] timings, int[] amplitudes) {
		if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT && mIsVibrationAvailable) {
			// A repeat index of -1 plays the waveform once; timings and amplitudes must have the
			// same length, or createWaveform throws.
			mVibrator.vibrate(VibrationEffect.createWaveform(timings, amplitudes, -1));
		}
	}

	public static void stopAllVibration() {
		if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT && mIsVibrationAvailable) {
			mVibrator.cancel();
		}
	}
}
