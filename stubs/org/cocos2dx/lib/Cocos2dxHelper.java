// Stand-in for the Cocos2d-x engine's helper (the engine is not rebuilt): the game's key-value store,
// kept in the SharedPreferences file Cocos2dxPrefsFile.
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {
    private static SharedPreferences sPrefs;

    static void init(Context context) {
        sPrefs = context.getApplicationContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    }

    public static String getStringForKey(String key, String defaultValue) {
        return sPrefs.getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        sPrefs.edit().putString(key, value).apply();
    }

    public static void deleteValueForKey(String key) {
        sPrefs.edit().remove(key).apply();
    }
}
