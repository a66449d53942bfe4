/*
 * Creates the app's notification channels and posts notifications, either standard or built from
 * custom RemoteViews layouts, each opening AppActivity with the notification type and key as
 * extras. createChannel stores its context in lastContext, which areNotificationsEnabled and
 * presentNotificationSetting depend on, so both do nothing until createChannel has run once.
 * shouldShowNotification checks condition entries of a string map against values in the
 * "Cocos2dxPrefsFile" preferences through the three getters. displayCustomNotification falls back
 * to displayNotification with the same ID and text when building the custom notification throws.
 */
package com.melletia.lib.LocalNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.melletia.gb.AppActivity;
import com.melletia.gb.BitmapFromURLHelper;
import com.melletia.gb.R;
import com.safedk.android.utils.Logger;

import java.util.List;
import java.util.Map;

public class NotificationDisplayManager {
    /**
     * String constants used as notification channel IDs; both display methods post to MESSAGE.
     */
    public @interface Channel {
        String MESSAGE = "message";
        String CUSTOM = "custom";
    }

    /**
     * Set only by createChannel; the sole context used by the settings helpers.
     */
    private static Context lastContext;

    /**
     * On API 26 and above creates two channels at default importance, with the raw notisound
     * resource as the sound of MESSAGE; below 26 it only records the context.
     */
    public static void createChannel(Context context) {
        lastContext = context;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel messageChannel = new NotificationChannel(Channel.MESSAGE, context.getResources().getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationChannel customChannel = new NotificationChannel(Channel.CUSTOM, "Custom",
                    NotificationManager.IMPORTANCE_DEFAULT);

            // A channel's sound is fixed once the channel exists, so changing this resource does
            // not affect installs where the MESSAGE channel was already created.
            messageChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notisound)
                    , new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());

            NotificationChannel[] notificationChannels = {messageChannel, customChannel};
            for (NotificationChannel notificationChannel : notificationChannels) {
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                getManager(context).createNotificationChannel(notificationChannel);
            }
        }
    }


    /**
     * On API 26 and above, a single channel set to IMPORTANCE_NONE makes this false, even if only
     * the custom channel is blocked.
     */
    public static boolean areNotificationsEnabled() {
        if (lastContext == null)
            return false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) lastContext.getSystemService(Context.NOTIFICATION_SERVICE);

            if (!manager.areNotificationsEnabled()) {
                return false;
            }

            List<NotificationChannel> list = manager.getNotificationChannels();
            for (NotificationChannel notificationChannel : list) {
                if (notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE)
                    return false;
            }

            return true;
        } else {
            return NotificationManagerCompat.from(lastContext).areNotificationsEnabled();
        }
    }

    public static void presentNotificationSetting() {
        if (lastContext == null)
            return;

        Intent intent;

        // FLAG_ACTIVITY_NEW_TASK is set in both branches because lastContext need not be an
        // Activity; older versions take the "app_package" and "app_uid" extras instead of
        // EXTRA_APP_PACKAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, lastContext.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", lastContext.getPackageName());
            intent.putExtra("app_uid", lastContext.getApplicationInfo().uid);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        safedk_Context_startActivity(lastContext, intent);
    }

    /**
     * Always requests sound and passes no image URL, so no big-picture style is applied.
     */
    public static void displayNotification(LocalNotificationData data, Context context) {
        int notificationID = data.getNotificationID();

        CharSequence contentTitle = data.getContentTitle();
        CharSequence contentText = data.getContentText();
        CharSequence type = data.getNotificationType();
        CharSequence key = data.getKey();

        displayNotification(notificationID, data.getIcon(), contentTitle, contentText, type, key, true, context, null);
    }

    public static void displayNotification(int notiID, int icon, CharSequence title, CharSequence text, CharSequence type, CharSequence key, boolean makeSound, Context context, String bigImageUrl) {
        // Any exception while building or posting is swallowed, so the caller gets no sign that
        // nothing was shown.
        try {
            // The truncated timestamp is the request code, giving each post its own PendingIntent;
            // reusing one request code would return an existing PendingIntent whose older type/key
            // extras would stay in place.
            int uniqueInt = (int) System.currentTimeMillis();

            Intent notificationIntent = new Intent(context, AppActivity.class);
            notificationIntent.putExtra("NotificationType", type);
            notificationIntent.putExtra("NotificationKey", key);

            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            PendingIntent intent = PendingIntent.getActivity(context, uniqueInt, notificationIntent,
                    PendingIntent.FLAG_MUTABLE);

            // The builder's sound only matters below API 26; from 26 on, the MESSAGE channel's
            // sound is played.
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Channel.MESSAGE)
                    .setSmallIcon(icon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(intent)
                    .setAutoCancel(true)
                    .setSound(soundUri);

            if (bigImageUrl != null && !bigImageUrl.isEmpty()) {
                Bitmap bitmap = BitmapFromURLHelper.getBitmapFromURL(bigImageUrl);
                // A null bitmap leaves the notification in the standard style instead of failing.
                if (bitmap != null) {
                    NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
                    bigPicStyle.bigPicture(bitmap);
                    bigPicStyle.setBigContentTitle(title);
                    bigPicStyle.setSummaryText(text);

                    builder.setStyle(bigPicStyle);
                }
            }

            // Posting with an ID already shown replaces that notification.
            getManager(context).notify(notiID, builder.build());
        } catch (Exception e) {
        }
    }

    /**
     * First rejects when a non-empty "lang" differs from the integer preference "option.language"
     * (default 0). Then each entry whose key contains intCondition, stringCondition or
     * booleanCondition holds a space-separated rule; the first failing rule returns false and
     * other keys are ignored. Example: key "intCondition1" with value "level over 10 0" reads int
     * "level" with default 0; a stored 12 passes because 12 > 10. A missing token, non-numeric
     * number or wrong preference type throws, and the catch turns it into false.
     */
    public static boolean shouldShowNotification(Context context, Map<String, String> map) {
        try {
            String language = map.get("lang");
            if (language != null && !language.isEmpty() && Integer.parseInt(language) != getIntegerForKey(context, "option.language", 0))
                return false;

            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String condition = entry.getValue();

                if (key.contains("intCondition")) {
                    String[] conditions = condition.split(" ");

                    String keyToCheck = conditions[0];
                    String operator = conditions[1];
                    int compareTo = Integer.parseInt(conditions[2]);
                    int defaultValue = Integer.parseInt(conditions[3]);
                    int localValue = getIntegerForKey(context, keyToCheck, defaultValue);

                    // An unknown operator leaves all three terms false, so the rule fails.
                    boolean result = (operator.equalsIgnoreCase("over") && localValue > compareTo)
                            | (operator.equalsIgnoreCase("equals") && localValue == compareTo)
                            | (operator.equalsIgnoreCase("under") && localValue < compareTo);

                    if (!result)
                        return false;
                } else if (key.contains("stringCondition")) {
                    // compareTo and defaultValue are single tokens split on single spaces, so
                    // neither can contain a space; "nick contains ab none" checks whether "nick"
                    // (default "none") contains "ab".
                    String[] conditions = condition.split(" ");

                    String keyToCheck = conditions[0];
                    String operator = conditions[1];
                    String compareTo = conditions[2];
                    String defaultValue = conditions[3];
                    String localValue = getStringForKey(context, keyToCheck, defaultValue);

                    boolean result = (operator.equalsIgnoreCase("contains") && localValue.contains(compareTo))
                            | (operator.equalsIgnoreCase("equals") && localValue.equals(compareTo))
                            | (operator.equalsIgnoreCase("equalsIgnoreCase") && localValue.equalsIgnoreCase(compareTo));

                    if (!result)
                        return false;
                } else if (key.contains("booleanCondition")) {
                    String[] conditions = condition.split(" ");

                    String keyToCheck = conditions[0];
                    String operator = conditions[1];
                    // Boolean.parseBoolean yields true only for "true" in any case; every other
                    // token becomes false.
                    boolean defaultValue = Boolean.parseBoolean(conditions[2]);
                    boolean localValue = getBooleanForKey(context, keyToCheck, defaultValue);

                    boolean result = (operator.equalsIgnoreCase("isTrue") && localValue)
                            | (operator.equalsIgnoreCase("isFalse") && !localValue);

                    if (!result)
                        return false;
                }
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * The three getters read the private "Cocos2dxPrefsFile" file; a key stored with a different
     * type throws ClassCastException.
     */
    public static int getIntegerForKey(Context context, String key, int defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defaultValue);
    }

    public static String getStringForKey(Context context, String key, String defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defaultValue);
    }

    public static boolean getBooleanForKey(Context context, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Collapsed and expanded custom layouts share the same background, title and text; the
     * expanded one is attached only when useHeader is true.
     */
    public static void displayCustomNotification(int notiID, int icon, CharSequence title, CharSequence text, CharSequence type, CharSequence key, boolean makeSound, Context context, String smallImageUrl, String bigImageUrl, String background, boolean useHeader) {
        try {
            int uniqueInt = (int) System.currentTimeMillis();

            // Ensures the MESSAGE channel exists before posting and refreshes lastContext.
            createChannel(context);

            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification_layout);
            RemoteViews bigView = new RemoteViews(context.getPackageName(), R.layout.custom_notification_layout_big);

            Intent notificationIntent = new Intent(context, AppActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            notificationIntent.putExtra("NotificationType", type);
            notificationIntent.putExtra("NotificationKey", key);
            PendingIntent intent = PendingIntent.getActivity(context, uniqueInt, notificationIntent,
                    PendingIntent.FLAG_MUTABLE);

            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notisound);

            NotificationManager notificationManager = getManager(context);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Channel.MESSAGE)
                    .setCustomContentView(contentView)
                    .setSmallIcon(icon)
                    .setContentIntent(intent)
                    .setAutoCancel(true)
                    .setSound(soundUri);
            if (useHeader)
                builder.setCustomBigContentView(bigView);
            // Matched case-insensitively; an unrecognized name keeps the layout's own background,
            // and a null background throws into the fallback.
            if (background.equalsIgnoreCase("sky")) {
                contentView.setInt(R.id.layout, "setBackgroundResource", R.drawable.noti_bg_sky);
                bigView.setInt(R.id.layout, "setBackgroundResource", R.drawable.noti_bg_sky);
            } else if (background.equalsIgnoreCase("oven")) {
                contentView.setInt(R.id.layout, "setBackgroundResource", R.drawable.noti_bg_oven);
                bigView.setInt(R.id.layout, "setBackgroundResource", R.drawable.noti_bg_oven);
            } else if (background.equalsIgnoreCase("blueCheck")) {
                contentView.setInt(R.id.layout, "setBackgroundResource", R.drawable.noti_bg_check_blue);
                bigView.setInt(R.id.layout, "setBackgroundResource", R.drawable.noti_bg_check_blue);
            } else if (background.equalsIgnoreCase("yellowCheck")) {
                contentView.setInt(R.id.layout, "setBackgroundResource", R.drawable.noti_bg_check_yellow);
                bigView.setInt(R.id.layout, "setBackgroundResource", R.drawable.noti_bg_check_yellow);
            }

            // The small image goes only to the collapsed view and the big image only to the
            // expanded view.
            if (smallImageUrl != null && !smallImageUrl.isEmpty()) {
                Bitmap bitmap = BitmapFromURLHelper.getBitmapFromURL(smallImageUrl);
                contentView.setImageViewBitmap(R.id.image, bitmap);
            }

            if (bigImageUrl != null && !bigImageUrl.isEmpty()) {
                Bitmap bitmap = BitmapFromURLHelper.getBitmapFromURL(bigImageUrl);
                bigView.setImageViewBitmap(R.id.image, bitmap);
            }

            // Text and title are inserted into HTML without escaping, so markup inside them is
            // rendered; "<b>Hi</b>" appears bold and black.
            Spanned bodySpan = Html.fromHtml("<font color=\"black\">" + text.toString() + "</font>");
            contentView.setTextViewText(R.id.text, bodySpan);
            bigView.setTextViewText(R.id.text, bodySpan);

            Spanned titleSpan = Html.fromHtml("<font color=\"black\">" + title.toString() + "</font>");
            contentView.setTextViewText(R.id.title, titleSpan);
            bigView.setTextViewText(R.id.title, titleSpan);

            notificationManager.notify(notiID, builder.build());
        } catch (Exception e) {
            try {
                // Fallback with the same ID and the same text. The empty image URL skips the big
                // picture.
                displayNotification(notiID, icon, title, text, type, key, makeSound, context, "");
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Shared lookup for channel creation and posting.
     */
    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Logs a fixed message before starting the activity; a null intent is ignored.
     */
    public static void safedk_Context_startActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
