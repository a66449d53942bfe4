/*
 * Shares a text, a URL and an optional image through an Android send intent, using static calls
 * that work on the one instance set up by initialize. share stores its arguments on that instance
 * and, on releases before R, checks storage permission when an image is given. It then posts a
 * ShareRunnable to the UI thread. The runnable saves the image where other apps can read it,
 * builds a list of send intents per app and starts a chooser for a result. A static busy flag
 * drops new shares until onShareEnd gets the matching request code, or until no activity can take
 * the share.
 */
package com.melletia.gb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareMessageHelper {
    /**
     * Set as a share is posted to the UI thread and cleared by onShareEnd, or when no activity
     * takes the share; while it is set, share() returns without doing anything.
     */
    private static boolean _isBusy = false;
    /**
     * Replaced on each initialize call; share and onRquestPermissionResult dereference it without
     * a check, so they throw NullPointerException if initialize has not run.
     */
    private static ShareMessageHelper sInstance;

    public Bundle mBundle = null;
    /**
     * Request code given to startActivityForResult by the runnable; the host activity must pass
     * its result code to onShareEnd, which clears the busy flag only for this value.
     */
    static final int SHARE_MESSAGE_REQUEST_CODE = 0xEE;

    public Activity mActivity = null;
    private Context _context = null;
    private static String TAG = ShareMessageHelper.class.getName();

    /**
     * Stores the activity as both the context and the activity, and initializes MessengerAppHelper
     * with it; calling it again drops any share arguments stored on the previous instance.
     */
    public static void initialize(Activity activity) {
        sInstance = new ShareMessageHelper();
        sInstance._context = activity;
        sInstance.mActivity = activity;
        MessengerAppHelper.initialize(activity);
    }


    /**
     * Request code for the storage permission prompt; onRquestPermissionResult ignores results
     * carrying any other code.
     */
    static int REQUEST_STORAGE = 1;
    /**
     * Arguments of the last share call, kept so that a share waiting on the storage permission can
     * be replayed once it is granted.
     */
    String _sharetext, _shareImagePath, _shareUrl;


    /**
     * Receives the forwarded permission result. For REQUEST_STORAGE it either replays the stored
     * share or, when verifyPermission rejects the grant results, offers to open the settings
     * screen.
     */
    public static void onRquestPermissionResult(int requestCode, String[] permissions, int[] grandResults ) {
        Log.d("TAG", "---------------");
        int len = permissions.length;

        for (int i = 0; i < len; i++) {
            Log.d("TAG", permissions[i].toString());
        }
        Log.d("TAG", requestCode + "\n" + permissions.toString() + "\n" + grandResults.toString());
        if (requestCode == REQUEST_STORAGE) {
            if (PermissionUtil.verifyPermission(grandResults)) {
                // Goes back through share, so the busy check and the permission check run again on
                // the stored arguments.
                share(sInstance._sharetext, sInstance._shareImagePath, sInstance._shareUrl);
            } else {
                sInstance.showRequestAgainDialog();
            }
        }
    }

    /**
     * Builds the dialog from localized strings, each with a built-in fallback text; only the
     * positive button does anything, and cancel just dismisses the dialog.
     */
    public void showRequestAgainDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        String message = LocalizationStrings.get("$client.permission.writeExternalStorage", "스크린샷 공유를 위해 필요한 권한이므로 \nSetup>Permission>Grant Storage Permission 에서 활성화 해주세요.");
        String buttonSetting = LocalizationStrings.get("$client.permission.SettingButton", "설정");
        String buttonCancle = LocalizationStrings.get("$client.permission.CancleButton", "취소");
        builder.setMessage(message);
        builder.setPositiveButton(buttonSetting,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        try {
                            // The "package:" URI selects the details screen of this app, where the
                            // user can grant the storage permission.
                            Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.parse("package:" + mActivity.getPackageName()));
                            mActivity.startActivity(localIntent);
                        } catch (ActivityNotFoundException localActivityNotFoundException) {
                            localActivityNotFoundException.printStackTrace();
                            // Fallback used when no activity handles the app details action: the
                            // general list of installed applications.
                            Intent localIntent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
                            mActivity.startActivity(localIntent);
                        }
                    }
                });
        builder.setNegativeButton(buttonCancle,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * An empty imagePath means a text-only share; imagePath must not be null, because isEmpty is
     * called on it. When mActivity is null, the arguments are stored and nothing else happens.
     */
    public static void share(String subject, String imagePath, String url) {
        if (_isBusy) {
            return;
        }

        // Stored before any check, so that a later permission grant replays exactly this share.
        sInstance._sharetext = subject;
        sInstance._shareImagePath = imagePath;
        sInstance._shareUrl = url;

        if (sInstance.mActivity != null) {
            Log.d(TAG, subject + ":" + imagePath + ":" + url);

            // From R on, the image goes through MediaStore, so no storage permission is checked.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                // Set before posting, so a second call that arrives before the runnable runs is
                // dropped.
                _isBusy = true;
                sInstance.mActivity.runOnUiThread(new ShareRunnable(sInstance._context, subject, imagePath, url));
            }else {
                if (imagePath.isEmpty()) {
                    _isBusy = true;
                    sInstance.mActivity.runOnUiThread(new ShareRunnable(sInstance._context, subject, imagePath, url));
                } else {

                    if (PermissionUtil.checkPermissions(sInstance.mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        _isBusy = true;
                        sInstance.mActivity.runOnUiThread(new ShareRunnable(sInstance._context, subject, imagePath, url));
                    } else {
                        // The busy flag stays false on this path; the share resumes only through
                        // onRquestPermissionResult after the user answers the prompt.
                        sInstance.mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                PermissionUtil.requestPermissions(sInstance.mActivity, permissions, REQUEST_STORAGE);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Called with the result request code; once the chooser returns, new shares are accepted
     * again.
     */
    public static void onShareEnd(int requestCode) {
        if (requestCode == SHARE_MESSAGE_REQUEST_CODE) {
            _isBusy = false;
        }
    }

    public static boolean isBusy(){
        return _isBusy;
    }


    /**
     * Inside this class, this nested type shadows the top-level ShareRunnable of the same package,
     * so share constructs this one. It runs on the UI thread and holds its own copy of the share
     * arguments.
     */
    private static class ShareRunnable implements Runnable {

        private String _text;
        private String _imagePath;
        private String _url;
        private Context _context;

        public ShareRunnable(Context context, String text, String imagePath, String url) {
            super();
            _context = context;
            _text = text;
            _imagePath = imagePath;
            _url = url;
            Log.d(TAG, _text);
            Log.d(TAG, _imagePath);
        }

        /**
         * Writes a PNG copy of the image and returns a URI for it. The URI is null when the image
         * can't be read or written, and the share then goes on without it.
         */
        public Uri getLocalBitmapUriWithSaveImage(String path){
            // decodeFile gives null when the file is missing or can't be decoded; the share then
            // goes on without an image.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return null;
            }

            Uri photoURI = null;
            OutputStream fout=null;
            try {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    // Create an entry for our picture in the user's
                    // public pictures directory.
                    Uri imageCollection = MediaStore.Images.Media.getContentUri("external_primary");

                    ContentValues imageDetails = new ContentValues();
                    imageDetails.put(MediaStore.Images.Media.DISPLAY_NAME, "lobby_cookie.png");
                    imageDetails.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/cookierun");


                    photoURI = _context.getContentResolver()
                            .insert(imageCollection, imageDetails);




                    fout = new ParcelFileDescriptor.AutoCloseOutputStream(_context.getContentResolver().openFileDescriptor(photoURI, "w"));

                }else{
                    // Before R, the image goes to a fixed file name in a directory on external
                    // storage, so each share overwrites the previous image.
                    File dir = new File(Environment.getExternalStorageDirectory().toString()+ "/cro");
                    dir.mkdirs();
                    // Create a file to save the image
                    File file = new File(dir, "lobby_cookie.png");

                    fout = new FileOutputStream(file);


                    // Below N a plain file URI is handed out. From N on, a FileProvider content
                    // URI is used, and its authority string must match a provider declared for the
                    // app.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                        photoURI = Uri.fromFile(file);
                    }else{
                        Log.d("debug", _context.getApplicationContext().getPackageName() + ".fileprovider");
                        photoURI = FileProvider.getUriForFile(_context, "com.melletia.gb.fileprovider", file);
                    }


                }

                // PNG is lossless, so compress ignores the quality value of 90.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fout);
                fout.close();


            } catch (IOException e) {
                e.printStackTrace();
                photoURI = null;
            }
            return photoURI;
        }


        // Share 기능 실행하기
        public void run() {
            defaultShare();

        }

        // destination을 보여주지 않은 default 공유
        public void defaultShare() {
            String toSend = _text + " " + _url;

            Intent share = new Intent(Intent.ACTION_SEND);

            if (_imagePath.isEmpty()) {
                share.setType("text/plain");

            } else {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String ext = _imagePath.substring(_imagePath.lastIndexOf('.') + 1);
                String type = mime.getMimeTypeFromExtension(ext);

                share.setType(type);
                // setFlags replaces all flags with the read grant, so the receiving app can open
                // the saved image URI.
                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


                Uri shareImageUri = getLocalBitmapUriWithSaveImage(_imagePath);


                share.putExtra(Intent.EXTRA_STREAM, shareImageUri);
                // The clip data carries the same URI, so that the read grant also reaches an app
                // picked through the chooser.
                share.setClipData(ClipData.newRawUri( "", shareImageUri));
            }
            share.putExtra(Intent.EXTRA_TEXT, toSend);

            // Every activity that resolves the base intent gets its own explicit intent. These
            // per-app intents carry only text extras, never the image stream or the grant flag.
            PackageManager pm = sInstance.mActivity.getPackageManager();
            List<ResolveInfo> resInfo = pm.queryIntentActivities(share,
                    PackageManager.GET_META_DATA);
            List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
            List<LabeledIntent> targetedIntentList = new ArrayList<LabeledIntent>();


            for (int i = 0; i < resInfo.size(); i++) {
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;

                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName,
                        ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);

                // A package matches if its name contains any of these fragments anywhere; matched
                // apps are listed ahead of all others.
                if (packageName.contains("twitter")
                        || packageName.contains("facebook")
                        || packageName.contains("mms")
                        || packageName.contains("android.gm")
                        || packageName.contains("kakao")
                        || packageName.contains("naver.line")
                        || packageName.contains("telegram")
                        || packageName.contains("tencent")
                        || packageName.contains("nhn")
                        || packageName.contains("whatsapp")
                        || packageName.contains("skype")
                        || packageName.contains("messenger")
                        || packageName.contains("com.android.email")) {


                    // Gmail인 경우 제목과 Text를 분리하고 MimetType 변경
                    if (packageName.contains("android.gm")) {
                        // For the mail fragments, android.gm here and com.android.email below, the
                        // text becomes the subject, the URL becomes the body, and the type is
                        // message/rfc822.
                        intent.putExtra(Intent.EXTRA_SUBJECT, _text);
                        intent.putExtra(Intent.EXTRA_TEXT, _url);
                        intent.setType("message/rfc822");
                    } else if (packageName.contains("facebook")) {
                        // For this fragment alone, the text and the URL are wrapped inside a
                        // quoted meta-style string.
                        intent.putExtra(Intent.EXTRA_TEXT, "<meta contnent= \""+_text + " " + _url + "\"");
                        intent.setType("text/plain");
                    } else if (packageName.contains("com.android.email")) {
                        intent.putExtra(Intent.EXTRA_SUBJECT, _text);
                        intent.putExtra(Intent.EXTRA_TEXT, _url);
                        intent.setType("message/rfc822");
                    } else {
                        intent.putExtra(Intent.EXTRA_TEXT, toSend);
                        intent.setType("text/plain");
                    }

                    // The package name is used as the source package, and the label and icon come
                    // from the resolved activity.
                    targetedIntentList.add(new LabeledIntent(intent, packageName,
                            ri.loadLabel(pm), ri.icon));
                } else {
                    intent.putExtra(Intent.EXTRA_TEXT, toSend);
                    intent.setType("text/plain");

                    intentList.add(new LabeledIntent(intent, packageName,
                            ri.loadLabel(pm), ri.icon));
                }
            }

            // Unmatched apps are appended after the matched ones, so the initial intents list
            // matched apps first.
            if (!intentList.isEmpty())
                targetedIntentList.addAll(intentList);


            // 공유 가능한 앱을 선택도록 띄워주기
            try
            {
                // An empty list means no activity resolved the base intent. The fallback sends
                // only the text, without the URL, straight to startActivityForResult.
                if (targetedIntentList.isEmpty()) {
                    Intent defaultIntenet = new Intent();
                    defaultIntenet.setAction(Intent.ACTION_SEND);
                    defaultIntenet.putExtra(Intent.EXTRA_TEXT, _text);
                    defaultIntenet.setType("text/plain");
                    sInstance.mActivity.startActivityForResult(defaultIntenet, SHARE_MESSAGE_REQUEST_CODE);
                } else {
                    // The chooser uses the combined text as its title and lists the labeled
                    // per-app intents through EXTRA_INITIAL_INTENTS.
                    Intent openInChooser = Intent.createChooser(share, toSend);

                    LabeledIntent[] extraIntents = targetedIntentList
                            .toArray(new LabeledIntent[targetedIntentList.size()]);

                    openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
                    sInstance.mActivity.startActivityForResult(openInChooser, SHARE_MESSAGE_REQUEST_CODE);
                }
            }
            catch(android.content.ActivityNotFoundException ex)
            {
                // No activity was started, so no result will reach onShareEnd; the flag is cleared
                // here so that later shares are not blocked.
                _isBusy = false;
                Toast.makeText(sInstance._context, LocalizationStrings.get("$client.android.share.noSupport", "미지원 폰입니다."), Toast.LENGTH_SHORT).show();
            }

        }
    }
}
