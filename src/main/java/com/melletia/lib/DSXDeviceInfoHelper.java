/*
 * Static bridge that a Cocos2d-x app calls to read locale, clock, screen, telephony, clipboard and
 * package details, and that forwards window-focus and low-battery events to native code. init
 * stores the activity, a Handler and the Cocos2dxActivity in static fields that the other methods
 * read, so init has to run first. Many getters return an empty string or 0 while mCurrentActivity
 * is null, but some dereference it without a check. Events reach native code through
 * runOnGLThread, so the native callbacks run on the GL thread rather than on the caller's thread.
 */
package com.melletia.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.melletia.plugin.identifier.MelletiaId;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Only onReceive uses the instance; every other member is static, so all callers share one
 * activity, handler and listener.
 */
public class DSXDeviceInfoHelper extends BroadcastReceiver {
	/**
	 * Set by init; onWindowFocusChanged and onReceive use it without a null check.
	 */
	static Cocos2dxActivity sCocos2dxHelperListener;
	private static native void nativeCallbackLowBatteryAlarmDidReceive();
	private static native void nativeCallbackFocusChangeMessageDidReceive(boolean nowFocused);
	static Activity mCurrentActivity = null;

	/**
	 * A Handler built with no arguments binds to the looper of the thread that calls init, so init
	 * must run on a looper thread; copyToClipboard posts its work here.
	 */
	static Handler mHandler;

	/**
	 * A later call replaces all three references and calls MelletiaId.onCreate again.
	 */
	public static void init(Activity activity, Cocos2dxActivity listener){
		mHandler = new Handler();
		mCurrentActivity = activity;
		sCocos2dxHelperListener = listener;

		MelletiaId.onCreate(activity);
	}

	public static String getMelletiaId(){
		return MelletiaId.get();
	}

	public static String getCurrentLanguage(){
		return Locale.getDefault().getLanguage();
	}
	public static String getCurrentCountry(){
		return Locale.getDefault().getCountry();
	}

	public static String getCurrentLocale(){
		return Locale.getDefault().toString();
	}
	public static String getDeviceModel(){
		return Build.MODEL;
	}
	public static String getSDKVersionCode(){
		// Builds text of the form "Android API" + level + "(" + release + ")", with no space
		// before the level.
		return "Android API" + Integer.toString(android.os.Build.VERSION.SDK_INT) + "(" + Build.VERSION.RELEASE + ")";
	}
	public static String getCurrentTimeZoneInIANA() {
		TimeZone tz = Calendar.getInstance().getTimeZone();
		return tz.getID();
	}
	/**
	 * Passing false to getDisplayName asks for the standard-time short name, so the result does
	 * not switch to the daylight name in summer, unlike the IANA ID above.
	 */
	public static String getCurrentTimeZone() {
		TimeZone tz = Calendar.getInstance().getTimeZone();
		return tz.getDisplayName(false, TimeZone.SHORT);
	}
	
	public static String getMacAddress(){
		if( mCurrentActivity == null){
			return "";
		}

	    WifiManager wifiMan = (WifiManager) mCurrentActivity.getApplicationContext().getSystemService( Context.WIFI_SERVICE );
	    WifiInfo wifiInf = wifiMan.getConnectionInfo();
	    String macAddr = null;
	    if(wifiInf != null && wifiInf.getMacAddress() != null)
	        macAddr = wifiInf.getMacAddress();
		if(macAddr != null) {
			// Any character that is not a hex digit or a colon becomes a colon, so
			// "02-00-00-00-00-00" turns into "02:00:00:00:00:00".
			macAddr = macAddr.replaceAll("[^0-9a-fA-F:]", ":");
		}
	    // A missing Wi-Fi info or address yields "" rather than null.
	    if(macAddr == null)
	        macAddr = "";

		return macAddr;
	}
	
	public static String getAndroidId(){
		if( mCurrentActivity == null){
			return "";
		}

		return Settings.Secure.getString( mCurrentActivity.getContentResolver(), Settings.Secure.ANDROID_ID );
	}
	
	/**
	 * Epoch milliseconds returned as a double; values stay exact up to 2^53.
	 */
	public static double getCurrentDeveiceTime() {
		Calendar now = Calendar.getInstance();
		return now.getTimeInMillis();
	}
	
	public static int getScreenResolutionHeight() {
		if(mCurrentActivity == null)
			return 0;
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// getRealMetrics measures the whole display, including the area used by system bars; the
		// width getter uses the same call.
		mCurrentActivity.getWindowManager().getDefaultDisplay().getRealMetrics(displaymetrics);
		
		return displaymetrics.heightPixels;
	}
	
	public static int getScreenResolutionWidth() {
		if(mCurrentActivity == null)
			return 0;
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		mCurrentActivity.getWindowManager().getDefaultDisplay().getRealMetrics(displaymetrics);

		return displaymetrics.widthPixels;
	}
	
	public static float getScreenDensity() {
		if(mCurrentActivity == null)
			return 0;
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// Uses getMetrics rather than getRealMetrics; only the density scale factor is read.
		mCurrentActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.density;
	}

	/**
	 * The GMT offset is always 0, so this returns the local offset in milliseconds at this moment,
	 * daylight saving included: UTC+9 gives 32400000.
	 */
	public static int getDeviceTimeZoneDistanceFromGMT() {
		long now = System.currentTimeMillis();
		TimeZone timeZoneNow = Calendar.getInstance().getTimeZone();
		TimeZone timeZoneGMT = TimeZone.getTimeZone("GMT");
		return timeZoneNow.getOffset(now) - timeZoneGMT.getOffset(now);
	}
	
	/**
	 * Setting the zone after the instant recomputes the fields in GMT for that same instant;
	 * timestamp 0 is Thursday, so DAY_OF_WEEK returns 5 (Sunday is 1). The day, hour, minute and
	 * second getters below follow the same pattern.
	 */
	public static int getWeekDayOnGMT(long timestamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));

		return calendar.get(Calendar.DAY_OF_WEEK);
	}
	
	public static int getDayOnGMT(long timestamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));

		return calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	
	public static int getHourOnGMT(long timestamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));

		return calendar.get(Calendar.HOUR_OF_DAY);
	}
	
	public static int getMinuteOnGMT(long timestamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));

		return calendar.get(Calendar.MINUTE);
	}

	public static int getSecondOnGMT(long timestamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));

		return calendar.get(Calendar.SECOND);
	}

	/**
	 * Needs init first; the sample rate arrives as a string property and is parsed to an int.
	 */
	public static int getSystemAudioSampleRate() {
		AudioManager am = (AudioManager) mCurrentActivity.getSystemService(Context.AUDIO_SERVICE);
		String sampleRate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
		return Integer.parseInt(sampleRate);
	}

	/**
	 * The new thread only posts a task; the clipboard write runs on mHandler's thread, after this
	 * method has returned.
	 */
	public static void copyToClipboard(final String text)
    {
        new Thread(new Runnable() {
            public void run() {
                // The clipboard is touched on the handler's thread
                mHandler.post(new Runnable(){
                    public void run() {
                        if( mCurrentActivity == null){
                            return;
                        }

                        ClipboardManager clipboard = (ClipboardManager)
                                mCurrentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                        // The text serves as both the clip label and its content.
                        ClipData clip = ClipData.newPlainText(text ,text);
                        clipboard.setPrimaryClip(clip);
                    }
                }); }
        }).start();
    }

    /**
     * Reads only the first item of the primary clip; an empty clipboard or a non-text item gives
     * "".
     */
    public static String pasteFromClipboard()
    {
        if( mCurrentActivity == null){
            return "";
        }

        String pasteData = "";

        ClipboardManager clipboard = (ClipboardManager)
                mCurrentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            if (item.getText() != null) {
                pasteData = item.getText().toString();
            }
        }

        return pasteData;
    }

    /**
     * Joins package names with a comma after each one, so two packages give "a,b," and an empty
     * list gives "".
     */
    public static String getInstalledAppsList() {
		if( mCurrentActivity == null){
			return "";
		}

		final PackageManager pm = mCurrentActivity.getPackageManager();
		String installedAppsList = new String("");

		// get a list of installed apps.
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

		for (ApplicationInfo packageInfo : packages) {

			installedAppsList += packageInfo.packageName + ",";
		}
		return installedAppsList;
	}
    /**
     * Same comma-after-each format as the installed list, built from process names.
     */
    public static String getRunningAppsList() {
		if( mCurrentActivity == null){
			return "";
		}

		String runningAppsList = new String("");
		ActivityManager am = (ActivityManager) mCurrentActivity.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

		for (int i = 0; i < processes.size(); i++)
		 runningAppsList += processes.get(i).processName + ",";
		return runningAppsList;
	}

	/**
	 * Called from outside this class with the new focus state; the native callback receives it on
	 * the GL thread.
	 */
	public static void onWindowFocusChanged(final boolean focus){
		Log.d("DSXDeviceInfoHelper", "Window Focus Change Message Received!!");
		sCocos2dxHelperListener.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				DSXDeviceInfoHelper.nativeCallbackFocusChangeMessageDidReceive(focus);
			}
		});
	}

	/**
	 * Every received action is logged; only ACTION_BATTERY_LOW triggers the native low-battery
	 * callback.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	    Log.d("DSXDeviceInfoHelper", intent.getAction());
	    if(intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
			Log.d("DSXDeviceInfoHelper", "Low Battery Alarm Received!!");
			sCocos2dxHelperListener.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					DSXDeviceInfoHelper.nativeCallbackLowBatteryAlarmDidReceive();
				}
			});
	    }
	}

	/**
	 * Returns getSimOperator's value, the numeric operator code, or "" when the service or value
	 * is missing; the name says carrier name, but no name is looked up.
	 */
	public static String getDeviceCarrierName() {
		if( mCurrentActivity == null){
			return "";
		}

		String carrierName = "";
		TelephonyManager tm = (TelephonyManager) mCurrentActivity.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			String s = tm.getSimOperator();
			if (s != null) {
				carrierName = s;
			}
		}

		Log.d("CARRIER_NAME","CarrierName : " + carrierName);
		return carrierName;
	}

	/**
	 * The country code is read only while the SIM state is SIM_STATE_READY; any other state yields
	 * "".
	 */
	public static String getDeviceSimLocation() {
		if( mCurrentActivity == null){
			return "";
		}

		String simLocation = "";

		TelephonyManager tm = (TelephonyManager) mCurrentActivity.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			int simState = tm.getSimState();
			if (simState == TelephonyManager.SIM_STATE_READY) {
				String s = tm.getSimCountryIso();
				if (s != null) {
					simLocation = s;
				}
			}
		}

		Log.d("SIM_LOCATION","SimLocation : " + simLocation);
		return simLocation;
	}

	public static void setDeviceAlwaysOn(){
		if( mCurrentActivity == null){
			return;
		}

    	final Window window = mCurrentActivity.getWindow();
        // FLAG_KEEP_SCREEN_ON keeps the display on only while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		PowerManager powerManager = (PowerManager) DSXDeviceInfoHelper.mCurrentActivity.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "AppActivity");
	}
	
	/**
	 * Starts at 1, so any failure in the directory scan, including a null listing from listFiles,
	 * leaves a count of 1.
	 */
	public static int getCoreCount() {
	    int numberOfCores = 1;
	    try {
	        class CpuFilter implements FileFilter {
	            @Override
	            public boolean accept(File pathname) {
	                //Check if filename is "cpu", followed by a single digit number
	                if (Pattern.matches("cpu[0-9]", pathname.getName())) {
	                    return true;
	                }
	                return false;
	            }
	        }
	        //Get directory containing CPU info
	        File dir = new File("/sys/devices/system/cpu/");
	        //Filter to only list the devices we care about
	        File[] files = dir.listFiles(new CpuFilter());
	        //Return the number of cores (virtual CPU devices)
	        numberOfCores =  files.length;
	    } catch(Exception e) {}
	    return numberOfCores;
	}
	
	/**
	 * True when any entry directly under /sys/devices/system has "exynos" in its name; a failed or
	 * null listing is caught and gives false.
	 */
	public static boolean isExynos() {
		boolean found = false;
		try {
			File dir = new File("/sys/devices/system");
			File[] files = dir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (name.contains("exynos")) {
						return true;
					}
					return false;
				}
			});

			if (files.length > 0)
				found = true;
		} catch (Exception e) {}


		return found;
	}

	/**
	 * Needs init first; answers whether the package manager reports the named system feature.
	 */
	public static boolean isAndroidOnPc() {
		final String FEATURE_HPE = "com.google.android.play.feature.HPE_EXPERIENCE";
		return mCurrentActivity.getPackageManager().hasSystemFeature(FEATURE_HPE);
	}

	/**
	 * Needs init first; returns the directory the app's native libraries are installed in.
	 */
	public static String getNativeLibraryDir() {
		return mCurrentActivity.getApplicationContext().getApplicationInfo().nativeLibraryDir;
	}

	/**
	 * Needs init first; reports whether this app may draw overlay windows over other apps.
	 */
	public static boolean hasOverlayPermission() {
		return Settings.canDrawOverlays(mCurrentActivity);
	}
}
