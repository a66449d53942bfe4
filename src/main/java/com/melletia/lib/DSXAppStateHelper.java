/*
 * Keeps the activity and the Cocos2d-x activity given to init, and forwards a custom-scheme launch
 * URI to native code on the GL thread. It also stores the last custom scheme set from outside so
 * it can be read back later.
 */
package com.melletia.lib;

import android.app.Activity;
import android.net.Uri;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DSXAppStateHelper {

    static Cocos2dxActivity sCocos2dxHelperListener;
    static String sLastCustomScheme;
    static Activity mCurrentActivity;
    public static void init(Activity activity, Cocos2dxActivity Cocos2dxHelperListener) {
        mCurrentActivity = activity;
        sCocos2dxHelperListener = Cocos2dxHelperListener;
    }

    public static void onStartWithCustomScheme(final Uri uri) {
        // init must have run first so the listener is set; the native callback runs on the GL
        // thread with an empty second argument.
        sCocos2dxHelperListener.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeCallbackOnStartWithCustomScheme(uri.toString(), "");
            }
        });
    }

    public static void setLastCustomScheme(String scheme) {
        sLastCustomScheme = scheme;
    }

    public static String getLastCustomSchemeCallback() {
        return sLastCustomScheme;
    }

    private static native void nativeCallbackOnStartWithCustomScheme(String url, String additionalType);
}
