/*
 * Static hub that an activity calls from its lifecycle callbacks. init wires the activity and the
 * Cocos2dxActivity listener into each feature helper, runs native initialization and records a
 * push type from the launch intent. The later on* methods pass each lifecycle event on to the
 * helpers that need it. The activity stored by init is shared by onStart and hideVirtualKeyboard,
 * so init must run before them. Native methods cross into C++ for setup, push logging and CPU
 * queries, and a plain static flag holds the multi-touch setting.
 */
package com.melletia.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.melletia.lib.LocalNotification.NotificationDisplayManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DSXHelper
{
    /**
     * Set by init. onStart dereferences it without a null check, while hideVirtualKeyboard skips
     * its work when it is null.
     */
    static Activity mCurrentActivity = null;

    private static boolean _mutitouchEnabled = false;

    public static void init(Activity mainActivity, Cocos2dxActivity delegateListener)
    {
        mCurrentActivity = mainActivity;

        // Helpers are initialized one after another before callInitMethodsOfCppCode, so native
        // setup runs only after each Java helper above has received the activity and, where taken,
        // the listener.
        DSXAppInfoHelper.init(mainActivity);
        DSXFacebookHelper.init(mainActivity, delegateListener);
        DSXInAppStoreHelper.init(mainActivity, delegateListener);
        DSXAppRaterHelper.init(mainActivity);
        DSXDeviceInfoHelper.init(mainActivity, delegateListener);
        DSXNotificationHelper.init(mainActivity);
        DSXSimpleWebViewHelper.init(mainActivity);
        DSXSimpleVideoViewHelper.init(mainActivity);
        DSXAppStateHelper.init(mainActivity, delegateListener);
        DSXFirebaseAnalyticsHelper.init(mainActivity);
        DSXAppsFlyerHelper.init(mainActivity);
        DSXVibrationHelper.init(mainActivity);

        callInitMethodsOfCppCode();

        NotificationDisplayManager.createChannel(mainActivity);

        // Both extras come from the intent that launched the activity. The push type is saved only
        // when NotificationType is present, and the key is passed on even when it is null.
        String notificationType = mainActivity.getIntent().getStringExtra("NotificationType");
        String notificationKey = mainActivity.getIntent().getStringExtra("NotificationKey");
        if (notificationType != null)
        {
            saveDirectPushType(notificationType, notificationKey);
        }
    }

    public static void onCreate(Bundle savedInstanceState)
    {
        DSXFacebookHelper.onCreate(savedInstanceState);
        DSXInAppStoreHelper.onCreate(savedInstanceState);
    }

    public static void onStart()
    {
        DSXFacebookHelper.onStart();
        DSXSimpleVideoViewHelper.onStart();

        // A URI in the intent data is recorded as the last custom scheme and handed to the
        // app-state helper. With no URI, the stored scheme is set to an empty string on that
        // start.
        if (mCurrentActivity.getIntent() != null)
        {
            Uri currentUri = mCurrentActivity.getIntent().getData();
            if (currentUri != null)
            {
                DSXAppStateHelper.setLastCustomScheme(currentUri.toString());
                DSXAppStateHelper.onStartWithCustomScheme(currentUri);
            }
            else
            {
                DSXAppStateHelper.setLastCustomScheme("");
            }
        }
    }

    public static void onStop()
    {
        DSXFacebookHelper.onStop();
        DSXSimpleVideoViewHelper.onStop();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        DSXFacebookHelper.onActivityResult(requestCode, resultCode, data);

        // Billing only receives results whose request code it claims.
        // DSXInAppStoreHelper.isMyRequestCode returns false for every code, so here only the
        // Facebook helper sees activity results.
        if (DSXInAppStoreHelper.isMyRequestCode(requestCode))
        {
        	DSXInAppStoreHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onSaveInstanceState(Bundle savedInstanceState)
    {
        DSXFacebookHelper.onSaveInstanceState(savedInstanceState);
    }

    public static void onResume()
    {
        DSXSimpleVideoViewHelper.onResume();

        // Runs on every resume, not only on first launch. It logs a Launch event, saves an
        // indirect push type, then sends the push log with fromRecentlyUsed set to false.
        DSXAppsFlyerHelper.logEvent("Launch");

        saveIndirectPushType();
        sendPushLog(false);
    }

    public static void onPause()
    {
        DSXSimpleVideoViewHelper.onPause();
    }

    public static void onDestroy()
    {
        DSXInAppStoreHelper.onDestroy();
    }

    public static void onWindowFocusChanged(boolean hasFocus)
    {
        DSXDeviceInfoHelper.onWindowFocusChanged(hasFocus);
        // The flags are reapplied each time the window gains focus; losing focus only notifies the
        // device-info helper.
        if (hasFocus == true) {
            hideVirtualKeyboard();
        }
    }

    /**
     * Puts the decor view into sticky immersive full-screen mode, hiding the status and navigation
     * bars. The work is posted to the UI thread because view flags must be changed there.
     */
    public static void hideVirtualKeyboard()
    {
        if (mCurrentActivity != null) {
            mCurrentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCurrentActivity.getWindow().getDecorView()
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            });
        }
    }

    public static native void callInitMethodsOfCppCode();

    public static native boolean isArmv7();
    public static native boolean hasNEON();

    public static native void saveDirectPushType(String pushType, String pushKey);
    public static native void saveIndirectPushType();
    public static native void sendPushLog(boolean fromRecentlyUsed);

    public static native void setOtherAudioPlaying(boolean otherAudioPlaying);

    /**
     * Only stores the flag; within this class it is read only by getMultiTouchEnable.
     */
    public static void setMultiTouchEnable(boolean Enable)
    {
        _mutitouchEnabled = Enable;
    }

    public static boolean getMultiTouchEnable()
    {
        return _mutitouchEnabled;
    }

}
