/*
 * Schedules and cancels local notifications through AlarmManager from one process-wide instance.
 * setActivity must run before any add, since every alarm call takes the AlarmManager and
 * application context from that Activity. Adding stores the data in one map keyed by notification
 * ID, then addAlarm builds a broadcast Intent for LocalNotificationReceiver carrying the ID, a
 * repeat flag and the serialized data, and stores the resulting PendingIntent in a second map
 * under the same ID. Removal cancels that PendingIntent and drops both entries.
 */
package com.melletia.lib.LocalNotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.melletia.gb.LocalNotificationReceiver;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;

public class LocalNotificationManager {
    /**
     * Null until setActivity runs; addAlarm and the cancel in removeLocalNotification both
     * dereference it.
     */
    Activity mActivity;
    /**
     * Both maps share the notification ID as key; adding an existing ID replaces its entry in
     * each.
     */
    HashMap<Integer, LocalNotificationData> mDataMap;
    HashMap<Integer, PendingIntent> mPendingIntentMap;

    private LocalNotificationManager() {
        // INSTANCE is still null while the holder class runs this constructor, so only a later
        // construction reaches the throw.
        if (LocalNotificationManagerLoader.INSTANCE != null) {
            throw new IllegalStateException("Already instantiated");
        }

        mDataMap = new HashMap<>();
        mPendingIntentMap = new HashMap<>();
    }

    /**
     * The instance is created once, when the holder class is first initialized by this call.
     */
    public static LocalNotificationManager getInstance() {
        return LocalNotificationManagerLoader.INSTANCE;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void addLocalNotification(int notificationID, int icon, String title, String text, long time, long repeatTime, String type, String key, boolean isAllowedWhileIdle) {
        LocalNotificationData data = new LocalNotificationData();
        data.setNotificationData(notificationID, icon, title, text, time, type, key);

        mDataMap.put(notificationID, data);
        addAlarm(data, repeatTime, isAllowedWhileIdle);
    }

    public void addLocalNotification(int notificationID, int icon, String title, String text, long time, String type, String key, boolean isAllowedWhileIdle) {
        // A repeatTime of 0 makes addAlarm schedule a one-shot alarm.
        addLocalNotification(notificationID, icon, title, text, time, 0, type, key, isAllowedWhileIdle);
    }

    public void removeLocalNotification(int notificationID) {

        // Cancels only when a PendingIntent was stored; an unknown ID just causes two no-op
        // removals.
        if (mPendingIntentMap.get(notificationID) != null) {

            AlarmManager manager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
            manager.cancel(mPendingIntentMap.get(notificationID));
        }
        mPendingIntentMap.remove(notificationID);
        mDataMap.remove(notificationID);
    }

    public void removeAllLocalNotification() {

        if (mPendingIntentMap.isEmpty())
            return;

        // Keys are copied to an array first because removeLocalNotification removes from
        // mPendingIntentMap during the loop, which would throw ConcurrentModificationException on
        // a live keySet iterator.
        Object[] mapArray = mPendingIntentMap.keySet().toArray();

        for (int i = 0; i < mapArray.length; i++) {
            int key = (Integer) mapArray[i];

            removeLocalNotification(key);
        }

        mPendingIntentMap.clear();
        mDataMap.clear();
    }

    private void addAlarm(LocalNotificationData data, long repeatTime, boolean isAllowedWhileIdle) {
        AlarmManager manager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mActivity.getApplicationContext(), LocalNotificationReceiver.class);
        intent.putExtra("nid", data.getNotificationID());
        // Any nonzero repeatTime, negative included, sets the flag to true.
        intent.putExtra("repeat", repeatTime != 0);

        try {
            // If serialization fails the alarm is still scheduled, but its Intent lacks the
            // "jsonObject" extra.
            intent.putExtra("jsonObject", data.serialize());
        } catch (JSONException exception) {
            exception.printStackTrace();
            Log.e("LOCALNOTI", "Notification Json String Make Fail");
        }

        // The request code is the notification ID, so rescheduling an ID matches the earlier
        // PendingIntent; FLAG_CANCEL_CURRENT cancels that one and creates a fresh one with the new
        // extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity.getApplicationContext(),
                data.getNotificationID(), intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        mPendingIntentMap.put(data.getNotificationID(), pendingIntent);

        Calendar currTimeCalendar = Calendar.getInstance();
        currTimeCalendar.setTimeInMillis(System.currentTimeMillis());

        if (repeatTime == 0) {

            // Exact alarms are used only on API 31 and above when canScheduleExactAlarms allows
            // them; every other case falls to set/setAndAllowWhileIdle, which the system may
            // defer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && manager.canScheduleExactAlarms()) {
                // The while-idle variants may fire during Doze; the plain ones wait until the
                // device leaves it.
                if (isAllowedWhileIdle) {
                    manager.setExactAndAllowWhileIdle(
                            AlarmManager.RTC,
                            data.getTime(),
                            pendingIntent
                    );
                } else {
                    manager.setExact(
                            AlarmManager.RTC,
                            data.getTime(),
                            pendingIntent
                    );
                }
            } else {
                if (isAllowedWhileIdle) {
                    manager.setAndAllowWhileIdle(
                            AlarmManager.RTC,
                            data.getTime(),
                            pendingIntent
                    );
                } else {
                    manager.set(
                            AlarmManager.RTC,
                            data.getTime(),
                            pendingIntent
                    );
                }
            }
        } else {
            // isAllowedWhileIdle is ignored here; with time T and repeatTime 86400000 the alarm
            // targets T, T plus one day, and so on, inexactly.
            manager.setRepeating(AlarmManager.RTC,
                    data.getTime(),
                    repeatTime,
                    pendingIntent);
        }
    }

    public LocalNotificationData getLocalNotificationData(int notiID) {
        // Returns null for an ID never added or already removed.
        return mDataMap.get(notiID);
    }

    public Activity getMainActivity() {
        return mActivity;
    }

    private static class LocalNotificationManagerLoader {
        private static final LocalNotificationManager INSTANCE = new LocalNotificationManager();
    }
}
