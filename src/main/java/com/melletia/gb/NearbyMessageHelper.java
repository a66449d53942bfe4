/*
 * Connects native game code to the Google Play services Nearby Messages API through one shared
 * instance. The static entry points post work to the UI thread. There they go ahead only when the
 * shared client is connected with the Messages API, and then publish, unpublish, subscribe or
 * unsubscribe on the instance. Found or lost messages and connection states go back to native code
 * on the GL thread through the native methods. initialize must run first with an AppActivity,
 * because every static method uses the static app it sets. At most one published message and one
 * listener are held, and each new publish or subscribe replaces the old one.
 */
package com.melletia.gb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessageListener;
import com.google.android.gms.nearby.messages.PublishCallback;
import com.google.android.gms.nearby.messages.PublishOptions;
import com.google.android.gms.nearby.messages.Strategy;
import com.google.android.gms.nearby.messages.SubscribeCallback;
import com.google.android.gms.nearby.messages.SubscribeOptions;

import java.nio.charset.Charset;

public class NearbyMessageHelper {
	private final static String TAG = "NearbyMessageHelper";

	// Context (activity)
	private MessageListener mMessageListener = null;
	private Context mContext = null;
	/**
	 * Holds the same object as mContext, cast once; openNearbySetting starts its intent from this
	 * activity.
	 */
	private Activity mActivity = null;
	/**
	 * Set only by initialize; any static method called before it throws NullPointerException.
	 */
	private static AppActivity app;

	/**
	 * Kept so unpublish can hand the same Message object back to Nearby; null when nothing is
	 * published.
	 */
	private Message mPubMessage = null;

	/**
	 * Created on the first initialize and never cleared, so getInstance returns null only before
	 * that call.
	 */
	private static NearbyMessageHelper _instance;

	public static NearbyMessageHelper getInstance(){
		return _instance;
	}

	/**
	 * Later calls keep the same instance but replace the context; a context that is not an
	 * AppActivity makes the casts throw ClassCastException.
	 */
	public static void initialize(Context context) {
		if (_instance == null) {
			_instance = new NearbyMessageHelper();
		}
		_instance.mContext = context;
		_instance.mActivity = (Activity) _instance.mContext;
		app = (AppActivity) _instance.mActivity;
	}

	/**
	 * Encodes the text as UTF-8 bytes; a null message throws NullPointerException.
	 */
	private static Message getMessage(String message) {
		return new Message(message.getBytes(Charset.forName("UTF-8")));
	}

	/**
	 * Read from the activity on every call, so each Nearby call uses whatever client the activity
	 * holds at that moment.
	 */
	private GoogleApiClient getClient(){
		return app.getCustomApiClient();
	}

	/**
	 * Drops any earlier subscription first, so only one listener is ever subscribed by this
	 * instance.
	 */
	private void registerListener(){
		removeListener();

		mMessageListener = new MessageListener() {
			@Override
			public void onFound(Message message) {
				// Called when a new message is found.
				final Message msg = message;

				// Decoding and the native call run on the GL thread, and a found message is
				// reported with code 0.
				app.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						String content = new String(msg.getContent());
						Log.i(TAG, "found content:" + content);
						NearbyMessageHelper.nativeRecivedMessage(0, content);
					}
				});
			}
			@Override
			public void onLost(Message message) {
				// Called when a message is no longer detectable nearby.
				final Message msg = message;

				app.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						String content = new String(msg.getContent());
						// A lost message is reported with code 1.
						NearbyMessageHelper.nativeRecivedMessage(1, content);
						Log.i(TAG, "lost content:" + content);
					}
				});
			}
		};
		SubscribeOptions options = new SubscribeOptions.Builder().setStrategy(Strategy.DEFAULT).setCallback(new SubscribeCallback() {
			@Override
			public void onExpired() {
				super.onExpired();
				Log.i(TAG, "subscribing expired");
			}
		}).build();
		// The result is only logged; the listener stays stored even on failure, so a later
		// removeListener still unsubscribes it.
		Nearby.Messages.subscribe(getClient(), mMessageListener, options).setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(@NonNull Status status) {
				if(status.isSuccess()) {
					Log.i(TAG, "Subscribed successfully.");
				}else{
					Log.i(TAG, "subscribed fail");
				}
			}
		});
	}

	private void removeListener() {
		Log.i(TAG, "removeListener:Nearby");
		// The null check makes this a no-op when nothing is subscribed, which lets
		// registerListener call it unconditionally.
		if(mMessageListener != null){
			Nearby.Messages.unsubscribe(getClient(), mMessageListener);
			mMessageListener = null;
		}
	}

	/**
	 * Stops publishing first, then the subscription.
	 */
	private void clear(){
		unpublish();
		removeListener();
	}

	private void publish(Message message) {
		Log.i(TAG, "Publishing");
		// Any earlier publication is withdrawn first, so publishing twice leaves only the newest
		// message active.
		if(mPubMessage != null){
			unpublish();
		}
		// Stored before the publish result arrives, so a failed publish is still withdrawn by the
		// next unpublish.
		mPubMessage = message;
		PublishOptions option = new PublishOptions.Builder().setStrategy(Strategy.DEFAULT).setCallback(new PublishCallback() {
			@Override
			public void onExpired() {
				super.onExpired();
				Log.i(TAG, "No longer publishing");
			}
		}).build();
		Log.i(TAG, "Publishing option build");
		GoogleApiClient client = getClient();
		Nearby.Messages.publish(client, message, option).setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(@NonNull Status status) {
				if (status.isSuccess()) {
					Log.i(TAG, "Published successfully.");
				} else {
					Log.i(TAG, "Could not publish, status = " + status);
				}
			}
		});
	}

	private void unpublish() {
		Log.i(TAG, "unpublish");
		if (mPubMessage != null) {
			Nearby.Messages.unpublish(getClient(), mPubMessage);
			mPubMessage = null;
		}
	}

	/**
	 * True only when the client exists, is connected and has the Messages API connected; every
	 * static action below silently does nothing while this is false.
	 */
	public static boolean isAvailable(){
		GoogleApiClient apiClient = app.getGameHelper().getApiClient();
		return apiClient != null && apiClient.isConnected() && apiClient.hasConnectedApi(Nearby.MESSAGES_API);
	}

	/**
	 * Only code 2802 leads to showHelpPage, called on the GL thread; any other code is ignored.
	 */
	public static void showFailureDialog(int code){
		if(code == 2802){
			app.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					NearbyMessageHelper.showHelpPage();
				}
			});
		}
	}

	public static void initializeNative(){
		Log.i(TAG, "initializeNative");
		// The check and setup run on the UI thread, so this returns before sign-in starts, and
		// nothing happens if Nearby is already usable.
		app.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Nearby is turned on in the client setup only when its API, or the client itself, is
				// missing. Sign-in is attempted in either case.
				if (!isAvailable()) {
					GoogleApiClient apiClient = app.getGameHelper().getApiClient();
					Log.i(TAG, "initializeNative : hasNot Nearby Message API");
					if (apiClient == null || !apiClient.hasConnectedApi(Nearby.MESSAGES_API)) {
						//nearby 기능을 켠다.
						app.setupApiClient(true);
					}
					app.signInGooglePlay();
				}
			}
		});
	}

	public static void clearNative(){
		Log.i(TAG, "clearNative");
		app.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isAvailable()){
					NearbyMessageHelper.getInstance().clear();
				}
			}
		});

	}

	/**
	 * The text is captured as final for the posted runnable; each call replaces the previous
	 * publication.
	 */
	public static void sendMessage(final String message){
		Log.i(TAG, "sendMesage");
		app.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isAvailable()) {
					NearbyMessageHelper.getInstance().publish(getMessage(message));
				}
			}
		});

	}

	public static void stopMessage(){
		Log.i(TAG, "stopMessage");
		app.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isAvailable()){
					NearbyMessageHelper.getInstance().unpublish();
				}
			}
		});

	}

	public static void subscribe(){
		Log.i(TAG, "subscribe");

		app.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isAvailable()) {
					NearbyMessageHelper.getInstance().registerListener();
				}
			}
		});
	}

	static public void unsubscribe(){
		Log.i(TAG, "unsubscribe");
		app.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isAvailable()) {
					NearbyMessageHelper.getInstance().removeListener();
				}
			}
		});
	}

	/**
	 * Opens the Google Play services settings screen by explicit package and class name, using the
	 * activity stored by initialize.
	 */
	static public void openNearbySetting(){
		app.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// open nearby setting
				Intent intent = new Intent();
				intent.setClassName("com.google.android.gms", "com.google.android.gms.nearby.discovery.ui.NotificationSettingsActivity");
				NearbyMessageHelper.getInstance().mActivity.startActivity(intent);
			}
		});
	}

	/**
	 * Acts only when Nearby is unavailable, and passes false to setupApiClient where
	 * initializeNative passes true.
	 */
	static public void withoutNearbyLogin(){
		//nearby 초기화 안하고 로그인 시도한다.
		app.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isAvailable()) {
					app.getGameHelper().getApiClient();
					app.setupApiClient(false);
					app.signInGooglePlay();
				}
			}
		});
	}

	/**
	 * Sends 0 when the Messages API is connected and 1 otherwise; onConnectionFailed also sends 1,
	 * so the native side gets the same code for a failed connection and for a sign-in without
	 * Nearby.
	 */
	public static void onConnected(){
		//컨넥션이 되었을때 호출한다. nearby 사용 가능 여부에 따라 네이티브에 다른 코드를 넘긴다.
		if(isAvailable())
		{
			app.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					NearbyMessageHelper.clientConnected(0);
				}
			});
		}
		else{
			//구글플레이 로그인 컨넥션만 됨.
			app.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					NearbyMessageHelper.clientConnected(1);
				}
			});
		}
	}

	public static void onConnectionFailed(){
		//컨넥션이 실패 했을때 호출된다.
		app.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				NearbyMessageHelper.clientConnected(1);
			}
		});
	}

	/**
	 * Code 2 is sent only from here.
	 */
	public static void onConnectionSuspended(){
		//컨넥션이 풀렸을때 호출된다.
		app.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				NearbyMessageHelper.clientConnected(2);
			}
		});
	}

	/**
	 * Returns true for a fixed list of ten codes, 2801 to 2807 and 2820 to 2822, and false for
	 * everything else.
	 */
	public static boolean isNearbyStatusCodes(int errorCode) {

		switch (errorCode) {
			case 2801:
			case 2802:
			case 2803:
			case 2804:
			case 2805:
			case 2806:
			case 2807:
			case 2820:
			case 2821:
			case 2822:
				return true;
		}
		return false;
	}

	// native call
	private static native void clientConnected(int errorCode);
	/**
	 * found carries 0 for a found message and 1 for a lost one.
	 */
	private static native void nativeRecivedMessage(int found, String content);
	private static native void showHelpPage();
}
