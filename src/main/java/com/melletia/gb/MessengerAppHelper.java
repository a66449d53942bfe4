/*
 * Opens messenger apps to share from the game. initialize stores the context, cast to AppActivity,
 * in one static instance that every static entry point reads, so it must run before any of them.
 * Link sharing prefixes a scheme URI for the target package and hands a ShareRunnable to the GL
 * thread. Image sharing builds a resource URI and posts the messenger share call to the UI thread.
 */
package com.melletia.gb;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.safedk.android.utils.Logger;

public class MessengerAppHelper
{
    private static final String TAG = MessengerAppHelper.class.getSimpleName();

    // # Singletone pattern
    // ------------------------------------------------------------------------
    private static MessengerAppHelper _instance =  null;

    protected static MessengerAppHelper getInstance()
    {
        return _instance;
    }

    /**
     * Repeated calls keep the same instance and only replace its context and activity. The cast
     * throws ClassCastException if the context is not an AppActivity.
     */
    public static void initialize(Context context)
    {
        if(_instance == null)
        {
            _instance = new MessengerAppHelper();
        }

        _instance._context = context;
        _instance._app = (AppActivity) context;
    }

    /**
     * Installation is tested by asking PackageManager for the package info. NameNotFoundException
     * means not installed, and a normal return counts as installed.
     */
    public boolean isInstalledApp(String pkgName)
    {
        PackageManager packageManager = _context.getPackageManager();
        try
        {
            packageManager.getPackageInfo(pkgName,PackageManager.GET_ACTIVITIES);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            return false;
        }

        return true;
    }

    public void shareIntentMessage(String pkgName, String link)
    {
        // An installed app gets the link itself through ACTION_VIEW. Otherwise the store page for
        // the same package is opened so the user can install it.
        if(isInstalledApp(pkgName) == true)
        {
            // Line breaks are removed before the link is parsed into a URI.
            link = link.replaceAll("\n", "");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri lineUri = Uri.parse(link);
            intent.setData(lineUri);
            safedk_AppActivity_startActivity(_app, intent);
        }
        else
        {
            Intent intent = new Intent();
            intent.setData(Uri.parse("market://details?id="+pkgName));
            intent.setAction(Intent.ACTION_VIEW);
            safedk_AppActivity_startActivity(_app, intent);
        }
    }

    // 2: 카카오, 1: 페이스북, 0: 라인
    static public boolean isInstalledMessageApp(int shareMethod)
    {
        // An unlisted shareMethod leaves pkgName empty, and the installed check then runs on that
        // empty name.
        String pkgName = "";
        if(shareMethod == 2)
        {
            pkgName = "com.kakao.talk";
        }
        else if(shareMethod == 1)
        {
            pkgName = "com.facebook.orca";
        }
        else if(shareMethod == 0)
        {
            pkgName = "jp.naver.line.android";
        }

        // getInstance returns the static field directly, so initialize must have run before this
        // call.
        return getInstance().isInstalledApp(pkgName);
    }

    // 메신저 클라이언트와의 연동을 위한 정적 함수
    // ------------------------------------------------------------------------
    public static void shareKakaoLink(String link)
    {
    }

    static public void shareLineLink(String link)
    {
        link = "line://msg/text/" + link;
        ShareRunnable shareRun = new ShareRunnable("jp.naver.line.android", link);
        _instance._app.runOnGLThread(shareRun);
    }

    static public void shareFacebookLink(String link)
    {
        link = "fb-messenger://share?link=" + link;
        ShareRunnable shareRun = new ShareRunnable("com.facebook.orca", link);
        _instance._app.runOnGLThread(shareRun);
    }

    static public void sendImageViaMessanger(String imgPath)
    {
        if (_instance._app == null)
        {
            return;
        }
        
        Log.d(TAG, "sendImageViaMessanger->" + imgPath);
        _instance._app.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                // The image is addressed as a drawable resource of this package by name, so
                // imgPath is taken as a resource name rather than a file path.
                ShareToMessengerParams shareToMessengerParams =
                        ShareToMessengerParams.newBuilder(Uri.parse("android.resource://com.melletia.gb/drawable/" + imgPath), "image/png").build();

                MessengerUtils.shareToMessenger(_instance._app,
                        201 /* requestCode received in onActivityResult(). Can be any integer, you should choose one value to use in all calls. */,
                        shareToMessengerParams);
            }
        });
    }

    // 컨텍스트
    // ------------------------------------------------------------------------
    private Context _context = null;
    private AppActivity _app = null;

    /**
     * Logs the launch and returns on a null intent; otherwise it starts the activity on the given
     * AppActivity. Both the direct link and the store fallback go through it.
     */
    public static void safedk_AppActivity_startActivity(AppActivity appActivity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/melletia/gb/AppActivity;->startActivity(Landroid/content/Intent;)V");
        if(intent == null) return;
    
        appActivity.startActivity(intent);
    }
    
}
