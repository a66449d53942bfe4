/*
 * Holds the fields of one scheduled local notification and converts them to and from a flat JSON
 * string, so the record can travel as a single string extra and be rebuilt later. serialize writes
 * seven keys and deserialize reads the same seven back, so the two methods must change together.
 * setNotificationData fills every field in one call through the individual setters.
 */
package com.melletia.lib.LocalNotification;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationData {
    private int mNotificationID;
    private int mIcon;
    private String mContentTitle;
    private String mContentText;
    private long mTime;
    private String mNotificationType;
    private String mKey;

    /**
     * Short keys ("nid", "icon", "title", "text", "time", "nType", "key") are what deserialize
     * expects, so renaming one here breaks the round trip; with org.json, putting a null string
     * drops that key entirely.
     */
    public String serialize() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("nid", mNotificationID);
        jsonObject.put("icon", mIcon);
        jsonObject.put("title", mContentTitle);
        jsonObject.put("text", mContentText);
        jsonObject.put("time", mTime);
        jsonObject.put("nType", mNotificationType);
        jsonObject.put("key", mKey);

        return jsonObject.toString();
    }

    /**
     * Every key must be present, or getInt/getString throw JSONException (for example after
     * serialize ran with a null title); fields assigned before the failing key keep their new
     * values.
     */
    public void deserialize(String jsonStr) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonStr);
        mNotificationID = jsonObject.getInt("nid");
        mIcon = jsonObject.getInt("icon");
        mContentTitle = jsonObject.getString("title");
        mContentText = jsonObject.getString("text");
        // Wall-clock trigger time in milliseconds, the same value LocalNotificationManager hands
        // to AlarmManager.RTC.
        mTime = jsonObject.getLong("time");
        mNotificationType = jsonObject.getString("nType");
        mKey = jsonObject.getString("key");
    }

    /**
     * Used by LocalNotificationManager right after construction, so a new record never has unset
     * fields.
     */
    public void setNotificationData(int notificationID, int icon, String title, String text, long time, String type, String key) {
        setNotificationID(notificationID);
        setIcon(icon);
        setContentTitle(title);
        setContentText(text);
        setTime(time);
        setNotificationType(type);
        setKey(key);
    }

    /**
     * ACCESSORS
     */
    public int getNotificationID() {
        return mNotificationID;
    }

    public void setNotificationID(int notificationID) {
        mNotificationID = notificationID;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int icon) {
        mIcon = icon;
    }

    public String getContentTitle() {
        return mContentTitle;
    }

    public void setContentTitle(String contentTitle) {
        mContentTitle = contentTitle;
    }

    public String getContentText() {
        return mContentText;
    }

    public void setContentText(String contentText) {
        this.mContentText = contentText;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public String getNotificationType() {
        return mNotificationType;
    }

    public void setNotificationType(String notificationType) {
        mNotificationType = notificationType;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }
}
