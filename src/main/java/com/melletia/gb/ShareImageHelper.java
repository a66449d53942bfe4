/*
 * Shares an image through the activity and uses a static busy flag to ignore new requests while
 * one is pending. On Android R and later the share runnable is posted to the UI thread directly.
 * Below that, the storage write permission is checked first and requested if missing. The
 * permission callback resumes the share with the stored path when granted, or shows a dialog
 * leading to the app settings when denied. onShareEnd clears the busy flag when the share request
 * code comes back. initialize must run first, since every static method reads the single instance.
 */
package com.melletia.gb;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.safedk.android.utils.Logger;

public class ShareImageHelper {
    
    /**
     * Only a result carrying this request code clears the busy flag in onShareEnd.
     */
    static final int SHARE_IMAGE_REQUEST_CODE = 237;
    
    
    protected static ShareImageHelper getInstance()
    {
        return _instance;
    }
    
    private static ShareImageHelper _instance = null;
    
    public static void initialize(Context context)
    {
        if (_instance == null)
        {
            _instance = new ShareImageHelper();
        }
        
        _instance._context = context;
        _instance._app = (AppActivity) context;
    }
    
    private Context _context = null;
    private AppActivity _app = null;
    
    public static void shareImage(String szImage)
    {
        // While a share is pending the call is dropped entirely, including its new path.
        if (_isBusy)
            return;
    
        // The path is kept on the instance so the permission callback can retry the same image
        // once access is granted.
        _instance._shareImagePath = szImage;
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            _instance._app.runOnUiThread(new ImageShareRunnable(_instance._app,  _instance._context, _instance._shareImagePath, "image/png"));
            // The flag is set right after posting and stays set until onShareEnd receives
            // SHARE_IMAGE_REQUEST_CODE.
            _isBusy = true;
        }
        else
        {
            if (PermissionUtil.checkPermissions(_instance._app, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                _instance._app.runOnUiThread(new ImageShareRunnable(_instance._app, _instance._context, _instance._shareImagePath, "image/png"));
                _isBusy = true;
            }
            else
            {
                // The permission request runs on the UI thread. The busy flag stays false here, so
                // another call before the answer replaces the stored path.
                _instance._app.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String[] arrRrqPermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        PermissionUtil.requestPermissions(_instance._app, arrRrqPermission, REQUEST_STORAGE);
                    }
                });
            }
        }
    }
    
    public static void onShareEnd(int requestCode)
    {
        if (requestCode == SHARE_IMAGE_REQUEST_CODE)
        {
            _isBusy = false;
        }
    }
    
    static private boolean _isBusy = false;
    String _shareImagePath;
    /**
     * This is the request code for the storage permission prompt, and onRquestPermissionResult
     * reacts only to this value.
     */
    static int REQUEST_STORAGE = 2;
    
    public static boolean isBusy() {return _isBusy;}
    
    public static void onRquestPermissionResult( int requestCode, String[] permissions, int[] grantResults)
    {
        Log.d("TAG", "---------------");
        for (int i = 0; i < permissions.length; i++)
        {
            Log.d("TAG", permissions[i].toString());
        }
        
        Log.d("TAG", requestCode + "\n" + permissions.toString() + "\n" + grantResults.toString());
        
        if(requestCode == REQUEST_STORAGE)
        {
            // 스토리지 퍼미션이 true 일때만 Send 가 이루어지므로,
            if(PermissionUtil.verifyPermission(grantResults))
            {
                // Granting re-enters shareImage, which checks the permission again and then posts
                // the share with the kept path.
                shareImage(getInstance()._shareImagePath);
            }
            else
            {
                getInstance().showRequestAgainDialog();
            }
        }
    }
    
    /**
     * Builds a dialog that either opens this app's settings page or just closes. Its texts come
     * from the native lookup with built-in fallbacks.
     */
    public void showRequestAgainDialog()
    {
        // 여기서 둘중에 하나 선택하게 해야되네...
        AlertDialog.Builder builder = new AlertDialog.Builder(_app);
        // The second argument is shown when the native lookup leaves the text to Android.
        final String strMessage = LocalizationStrings.get("$client.permission.writeExternalStorage", "스크린샷 공유를 위해 필요한 권한이므로 \nSetup>Permission>Grant Storage Permission 에서 활성화 해주세요.");
        final String strPosBtn = LocalizationStrings.get("$client.permission.SettingButton", "설정");
        final String strNegBtn = LocalizationStrings.get("$client.permission.CancleButton", "취소");
        
        builder.setMessage(strMessage);
        
        builder.setPositiveButton(strPosBtn,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which)
                    {
                        try
                        {
                            // The app details screen is opened for this package. If no activity
                            // handles it, the catch opens the general application list instead.
                            Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    .setData(Uri.parse("package:" + _app.getPackageName()));
                            safedk_AppActivity_startActivity(_app, settingsIntent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            e.printStackTrace();
                            final Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            safedk_AppActivity_startActivity(_app, settingsIntent);
                        }
                    }
                });
        
        builder.setNegativeButton(strNegBtn,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which)
                    {
                        // 그냥 다이얼로그만 닫음
                    }
                });
        
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    
    /**
     * Logs the launch and returns on a null intent; otherwise it starts the activity. Both
     * settings intents from the dialog go through it.
     */
    public static void safedk_AppActivity_startActivity(AppActivity appActivity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/melletia/gb/AppActivity;->startActivity(Landroid/content/Intent;)V");
        if(intent == null) return;
    
        appActivity.startActivity(intent);
    }
}
