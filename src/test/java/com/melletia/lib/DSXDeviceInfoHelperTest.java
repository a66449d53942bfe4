/*
 * Runs the device-info getters under a fixed configuration and checks each answer. Locale, model
 * and screen size come from the Korean xhdpi qualifiers, and the time-zone and GMT parts come from
 * the JVM default zone. Ids, app lists, audio rate, features, clipboard, MAC and SIM values come
 * from shadow state set just before each read. The Audio shadow fixes the output sample rate for
 * the whole class, and start() builds a fresh activity before every test.
 */
package com.melletia.lib;

import static com.melletia.lib.DSXDeviceInfoHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.pm.PackageInfo;
import android.media.AudioSystem;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.melletia.gb.AppActivity;

import java.util.Arrays;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioSystem;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR-w360dp-h640dp-xhdpi", shadows = DSXDeviceInfoHelperTest.Audio.class)
public class DSXDeviceInfoHelperTest {
	/** The device's primary output runs at 48 kHz. */
	@Implements(AudioSystem.class)
	public static class Audio extends ShadowAudioSystem {
		@Implementation
		protected static int getPrimaryOutputSamplingRate() {
			return 48000;
		}
	}

	AppActivity a;

	@Before
	public void start() {
		a = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@Test
	public void localeModelSdkAndScreen() {
		ShadowBuild.setModel("Pixel 9");
		assertEquals("ko|KR|ko_KR|Pixel 9", getCurrentLanguage() + "|" + getCurrentCountry() + "|" + getCurrentLocale() + "|" + getDeviceModel());
		assertEquals("Android API35(" + Build.VERSION.RELEASE + ")", getSDKVersionCode());
		// At xhdpi's density of 2, 360dp wide gives 720 pixels and 640dp tall gives 1280.
		assertEquals(720, getScreenResolutionWidth());
		assertEquals(1280, getScreenResolutionHeight());
		assertEquals(2f, getScreenDensity(), 0);
	}

	@Test
	public void timeZoneAndGmtParts() {
		// The default zone is JVM-wide, so the old one is restored in finally even when an assert
		// fails.
		TimeZone old = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			assertEquals("Asia/Kolkata", getCurrentTimeZoneInIANA());
			assertEquals("IST", getCurrentTimeZone());
			// Kolkata is 5 hours 30 minutes ahead of GMT: 5.5 × 3,600,000 ms = 19,800,000 ms. The
			// epoch-0 parts checked next read GMT, so the hour is 0 rather than 5, and Thursday is
			// weekday 5 when Sunday counts as 1.
			assertEquals(19800000, getDeviceTimeZoneDistanceFromGMT());
			// 0 is Thursday 1 January, 05:30 in Kolkata
			assertEquals("5 1 0:0:0", getWeekDayOnGMT(0) + " " + getDayOnGMT(0) + " "
					+ getHourOnGMT(0) + ":" + getMinuteOnGMT(0) + ":" + getSecondOnGMT(0));
		} finally {
			TimeZone.setDefault(old);
		}
	}

	@Test
	public void deviceIdsAppsAndFeatures() {
		// Each value below is planted in shadow state just before the matching getter reads it.
		Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		PackageInfo p = new PackageInfo();
		p.packageName = "com.other";
		shadowOf(a.getPackageManager()).installPackage(p);
		shadowOf(a.getPackageManager()).setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true);
		shadowOf(a.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(
				new RunningAppProcessInfo("com.a", 1, null), new RunningAppProcessInfo("com.b", 2, null)));
		ShadowSettings.setCanDrawOverlays(true);
		a.getApplicationInfo().nativeLibraryDir = "/data/app/gb/lib";
		assertEquals("a1b2", getAndroidId());
		// Package names come back with a comma after every entry, including the last, and the
		// app's own package comes before the one installed here.
		assertEquals("com.melletia.gb,com.other,", getInstalledAppsList());
		assertEquals("com.a,com.b,", getRunningAppsList());
		assertEquals(48000, getSystemAudioSampleRate());
		assertTrue(getCoreCount() >= 1);
		assertFalse(isExynos());
		// The PC check is expected to pass once the system feature declared above is present.
		assertTrue(isAndroidOnPc());
		assertEquals("/data/app/gb/lib", getNativeLibraryDir());
		assertTrue(hasOverlayPermission());
	}

	@Test
	public void melletiaIdStaysAcrossStarts() {
		// start() runs again in between, so the id must outlive a single activity as well as be 36
		// characters long.
		String id = getMelletiaId();
		start();
		assertEquals(36, id.length());
		assertEquals(id, getMelletiaId());
	}

	@Test
	public void clipboardCopyThenPaste() throws Exception {
		assertEquals("", pasteFromClipboard());
		copyToClipboard("code");
		// The copy may take effect later, so the paste is polled up to 200 times, 5 ms apart with
		// the main looper idled: about one second in all.
		for (int i = 0; i < 200 && pasteFromClipboard().isEmpty(); i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("code", pasteFromClipboard());
	}

	@Test
	public void macAddressIsCleaned() {
		WifiInfo info = ShadowWifiInfo.newInstance();
		// Dashes, underscores, spaces and dots all turn into colons, while the letter case is
		// kept.
		shadowOf(info).setMacAddress("A0-b1_c2 d3:e4.F5");
		shadowOf(a.getApplicationContext().getSystemService(WifiManager.class)).setConnectionInfo(info);
		assertEquals("A0:b1:c2:d3:e4:F5", getMacAddress());
	}

	@Test
	public void simCountryOnlyWhenReady() {
		ShadowTelephonyManager tm = shadowOf(a.getSystemService(TelephonyManager.class));
		tm.setSimOperator("45005");
		tm.setSimCountryIso("kr");
		// The SIM country is already set, so the empty answer here comes from the absent SIM state
		// alone.
		tm.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals("", getDeviceSimLocation());
		tm.setSimState(TelephonyManager.SIM_STATE_READY);
		assertEquals("kr", getDeviceSimLocation());
		// The carrier name getter is expected to answer the SIM operator value set above.
		assertEquals("45005", getDeviceCarrierName());
	}
}
