/*
 * Schedules, cancels and queries local notifications through the LocalNotificationManager
 * singleton, and checks whether the system lets this app post notifications. init must run first:
 * it stores the activity that the other methods use and hands it to the manager. Scheduling and
 * cancelling are posted to the UI thread, while the lookup and the permission check run on the
 * caller's thread.
 */
package com.melletia.lib;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.melletia.gb.R;
import com.melletia.lib.LocalNotification.LocalNotificationManager;

import java.lang.reflect.Method;

public class DSXNotificationHelper
{
	static Activity mCurrentActivity = null;

    /**
     * Three-state result of the permission check. NOT_INITIALIZED remains only when the reflective
     * call fails, and it reads as not enabled.
     */
    private static enum NotificationStatus {
        NOT_INITIALIZED,
        NOT_ALLOWED,
        ALLOWED;
    }

	public static void init(Activity mainActivity)
	{
		mCurrentActivity = mainActivity;
		LocalNotificationManager.getInstance().setActivity(mCurrentActivity);
		// Runs the permission check once at startup and discards the result.
		isRemoteNotificationEnabled();
	}

	public static void scheduleNotification(final String title, final String contentText, final String type, final String key, final int notificationID, final long fireTime, final long repeatInterval, final boolean ringable)
	{
		mCurrentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String contentTitle = "";
				Log.d("ScheduleNotification", notificationID + "::" + contentText + "::" + fireTime + "::"
						+ repeatInterval + "::" + type + "::" + key);
				// An empty title falls back to the app label, and stays empty when the app has no
				// label resource (labelRes is 0).
				if (title.isEmpty() == true) {
					int labelRes = mCurrentActivity.getApplicationInfo().labelRes;
					if (labelRes != 0) {
						contentTitle = mCurrentActivity.getString(labelRes);
					}
				} else {
					contentTitle = title;
				}
				// Every scheduled notification uses this same small icon resource.
				int smallIconRes = R.drawable.icon_google_cookie;

				LocalNotificationManager.getInstance().addLocalNotification(notificationID, smallIconRes, contentTitle, contentText, fireTime, repeatInterval, type, key, ringable);
			}
		});
	}
	
	public static void cancelScheduledLocalNotification(final int notificationID)
	{
		mCurrentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LocalNotificationManager.getInstance().removeLocalNotification(notificationID);
			}
		});
	}
	
	public static void cancelAllScheduledLocalNotification()
	{
		mCurrentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LocalNotificationManager.getInstance().removeAllLocalNotification();
			}
		});
	}
	
	/**
	 * Checked at once on the calling thread, so a schedule or cancel still queued on the UI thread
	 * may not be reflected yet.
	 */
	public static boolean hasScheduledLocalNotification(final int notificationID)
	{
		return LocalNotificationManager.getInstance().getLocalNotificationData(notificationID) != null;
	}

	public static boolean isRemoteNotificationEnabled() {
		NotificationStatus status = NotificationStatus.NOT_INITIALIZED;

		final Context context = mCurrentActivity.getApplicationContext();
		final AppOpsManager appops = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
		final ApplicationInfo appInfo = context.getApplicationInfo();
		final String pkg = context.getApplicationContext().getPackageName();
		final int uid = appInfo.uid;

		int result = AppOpsManager.MODE_IGNORED;
		try {
			// checkOpNoThrow and OP_POST_NOTIFICATION are hidden, so they are reached by reflection
			final Class appOpsClass = Class.forName(AppOpsManager.class.getName());

			final Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", new Class[] { Integer.TYPE, Integer.TYPE, String.class });
			// For a static field, getInt ignores its object argument, so Integer.class only fills
			// that slot.
			final int value = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION").getInt(Integer.class);

			result = (Integer) checkOpNoThrowMethod.invoke(appops, value, Integer.valueOf(uid), pkg);
			// Only MODE_ALLOWED counts as enabled. Any other mode, or any exception above, makes
			// the method return false.
			status = (result == AppOpsManager.MODE_ALLOWED) ? NotificationStatus.ALLOWED : NotificationStatus.NOT_ALLOWED;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return (status == NotificationStatus.ALLOWED);
	}
}
