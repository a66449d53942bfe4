/*
 * Handles an alarm broadcast that carries a notification id, a repeat flag and a serialized
 * notification. It first decides whether this app's package runs in a foreground process, then
 * deserializes the data. In the background it displays the notification. In the foreground it
 * records the push type and sends a push log instead, and only when an activity exists. In both
 * branches a non-repeating entry is removed from the local notification manager.
 */
package com.melletia.gb;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melletia.lib.DSXHelper;
import com.melletia.lib.LocalNotification.LocalNotificationData;
import com.melletia.lib.LocalNotification.LocalNotificationManager;
import com.melletia.lib.LocalNotification.NotificationDisplayManager;

import java.util.List;

import org.json.JSONException;

public class LocalNotificationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        int nid = intent.getExtras().getInt("nid");
        String data = intent.getExtras().getString("jsonObject");

        // The default is background, so if the process query throws, the notification is still
        // displayed.
        boolean isBackground = true;
        ActivityManager am = null;
        try
        {
            am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo process : runningProcesses)
            {
                // A process counts only when its importance is exactly IMPORTANCE_FOREGROUND and
                // its package list contains this app's package name.
                if ( process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND )
                {
                    for ( String activeProcess : process.pkgList )
                    {
                        if ( activeProcess.equals( context.getApplicationContext().getPackageName() ) )
                        {
                            isBackground = false;
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Without the serialized payload nothing is displayed or removed, even for a non-repeating
        // id.
        if ( data != null)
        {
            LocalNotificationData notificationData = new LocalNotificationData();
            try
            {
                notificationData.deserialize(data);
                if (!isBackground)
                {
                    // In the foreground nothing is displayed, and only a non-repeating entry is
                    // removed. The push type is recorded only when an activity exists.
                    if(!intent.getExtras().getBoolean("repeat"))
                    {
                        LocalNotificationManager.getInstance().removeLocalNotification(nid);
                    }
                    if (AppActivity.getActivity() == null)
                    {
                        return;
                    }
                    DSXHelper.saveDirectPushType( notificationData.getNotificationType() , notificationData.getKey() );
                    DSXHelper.sendPushLog( true );
                }
                else
                {
                    NotificationDisplayManager.displayNotification( notificationData, context );
                    if(!intent.getExtras().getBoolean("repeat"))
                    {
                        LocalNotificationManager.getInstance().removeLocalNotification(nid);
                    }
                }
            }
            catch (JSONException e)
            {
                // A payload that fails to parse is dropped after logging, because deserialize
                // throws before any removal runs, so its entry stays in the manager.
                e.printStackTrace();
            }
        }
    }
}
