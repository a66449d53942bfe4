/*
 * Wraps the Facebook SDK for a Cocos2d-x app: login, logout, Messenger image sharing, link sharing
 * and access-token queries. init sets up the SDK, keeps one instance holding a CallbackManager and
 * registers a login callback; the activity must pass its onActivityResult through so the SDK can
 * complete the login flow and invoke that callback. Login outcomes go to native code on the GL
 * thread, while SDK UI calls are posted to the UI thread. Methods that use app return at once
 * until init has run.
 */
package com.melletia.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.melletia.gb.AppActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DSXFacebookHelper {
	private static final String TAG = DSXFacebookHelper.class.getSimpleName();
	private static final String USER_FRIENDS = "user_friends";
	private static AppActivity app;
	private static DSXFacebookHelper _instance = null;
	private CallbackManager callbackManager = null;
	static Cocos2dxActivity sCocos2dxHelperListener;
	/**
	 * The instance is created once, but each call builds a fresh CallbackManager and registers
	 * another login callback with it.
	 */
	public static void init(Activity activity, Cocos2dxActivity listener)
	{
		if(_instance == null)
			_instance = new DSXFacebookHelper();
		_instance.callbackManager = CallbackManager.Factory.create();
		
		FacebookSdk.sdkInitialize(activity);
		AppEventsLogger.activateApp(activity);

		// The cast requires the activity passed in to be an AppActivity.
		app = (AppActivity)activity;
		sCocos2dxHelperListener = listener;

		LoginManager.getInstance().registerCallback(_instance.callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(final LoginResult result) {
						Set<String> perms = result.getAccessToken().getPermissions();
						// A login counts as complete only if user_friends was granted; otherwise
						// native code is told more permission is needed. The expiry is sent as
						// epoch milliseconds.
						if(perms.contains(USER_FRIENDS))
							app.runOnGLThread(new Runnable() {
							    public void run() {
							    	nativeReceivedLogin(result.getAccessToken().getUserId(), result.getAccessToken().getToken(),result.getAccessToken().getExpires().getTime());
							    }
							});
						else
							app.runOnGLThread(new Runnable() {
							    public void run() {
							    	nativeReceivedNeedPermission();
							    }
							});
					}
					@Override
					public void onCancel() {
						Log.d(TAG, "cancel");
						app.runOnGLThread(new Runnable() {
						    public void run() {
						    	nativeReceivedCancel();
						    }
						});
					}
					
					@Override
					public void onError(final FacebookException exception) {
						Log.d(TAG, "error");
						app.runOnGLThread(new Runnable() {
						    public void run() {
						    	nativeReceivedError(exception.getMessage());
						    }
						});
					}
					
				});
	}
	
	/**
	 * Without this forwarding, the login result never reaches the callback registered in init.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{	
		if(_instance == null) return;
		if(_instance.callbackManager == null) return;
		_instance.callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	public static void onCreate(Bundle savedInstanceState) {
	}
	
	public static void onSaveInstanceState(Bundle outState) {
	}
	
	public static void onStart() {}
	
	public static void onStop() {}

	public static void login() {
		if(app == null) return;
		app.runOnUiThread(new Runnable() {
			public void run() {
				// Asks for public_profile, email and user_friends; the success handler above then
				// checks only for user_friends.
				ArrayList<String> readPermission = new ArrayList<String>();
				readPermission.add("public_profile");
				readPermission.add("email");
				readPermission.add("user_friends");
		
			 	LoginManager.getInstance().logInWithReadPermissions(app, readPermission);
			}
		});
	}

	public static void logout()
	{
		if(app == null) return;
		
		app.runOnUiThread(new Runnable() {
			public void run() {
				LoginManager.getInstance().logOut();
			}
		});
	}

	public static void sendImageViaMessanger(String filePath) {
		if(app == null) return;
		Log.d(TAG, "sendImageViaMessanger->"+filePath);
		app.runOnUiThread(new Runnable() {
			public void run() {
				// The argument is used as a drawable resource name inside this app's package,
				// shared as a PNG under request code 201.
				String res = "android.resource://com.melletia.gb/drawable/"  + filePath;
				Uri imageUri = Uri.parse(res);
				ShareToMessengerParams shareToMessengerParams = ShareToMessengerParams.newBuilder(imageUri, "image/png").build();
				MessengerUtils.shareToMessenger(app, 201, shareToMessengerParams);
			}
		});
	}

	public static void invite()
	{
		if(app == null) return;
		app.runOnUiThread(new Runnable() {
			public void run() {
				ShareLinkContent.Builder b = new ShareLinkContent.Builder();
				b.setContentUrl(Uri.parse("https://www.cookierun.com/"));
			
				ShareLinkContent content = b.build();
				ShareDialog shareDialog = new ShareDialog(app);
				// The dialog opens only when the SDK reports it can show this content; otherwise
				// nothing happens and nothing is reported.
				if (shareDialog.canShow(content)) {
					shareDialog.show(content);
				}
			}
		});
	}
	
	/**
	 * True only with a current token that holds user_friends, has not expired and has a non-empty
	 * token string, matching the check made on login success.
	 */
	public static boolean isLogin()
	{
		return (
            AccessToken.getCurrentAccessToken() != null &&
            AccessToken.getCurrentAccessToken().getPermissions().contains(USER_FRIENDS) &&
            !AccessToken.getCurrentAccessToken().isExpired() &&
            !AccessToken.getCurrentAccessToken().getToken().isEmpty());
	}
	
	/**
	 * This getter and getAccessToken return null with no current token; getExpires returns 0.
	 */
	public static String getUserId()
	{
		if(AccessToken.getCurrentAccessToken() != null) 
			return AccessToken.getCurrentAccessToken().getUserId();
		return null;
	}
	
	public static String getAccessToken()
	{
		if(AccessToken.getCurrentAccessToken() != null)
			return AccessToken.getCurrentAccessToken().getToken();
		return null;		
	}
	
	public static long getExpires()
	{
		if(AccessToken.getCurrentAccessToken() != null)
			return AccessToken.getCurrentAccessToken().getExpires().getTime();
		return 0;		
	}
	
	public static native void nativeReceivedLogin(String userId, String access_token, long expires);
	public static native void nativeReceivedNeedPermission();
	public static native void nativeReceivedCancel();
	public static native void nativeReceivedError(String exception);
	
}
