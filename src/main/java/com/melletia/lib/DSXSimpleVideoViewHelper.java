/*
 * Plays a video file in a SurfaceView laid over the current activity's root view, with one shared
 * MediaPlayer and all state kept in static fields. init must run first, because every other method
 * uses the stored activity. playVideo records the path and attaches the surface; the surface
 * callback then resets and prepares the player on each surface creation, and either starts it or
 * hides it. surfaceDestroyed saves the playback position so that a recreated surface resumes from
 * there. Pause, resume, stop and release work on the UI thread by changing the shared playing
 * flag, the view's visibility and the keep-screen-on flag.
 */
package com.melletia.lib;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.safedk.android.utils.Logger;

import java.io.IOException;

public class DSXSimpleVideoViewHelper {
	
	private static final String TAG = DSXSimpleVideoViewHelper.class.getSimpleName();
	
	/**
	 * Set only by init; any call made before init fails when it dereferences this.
	 */
	static Activity mCurrentActivity;
	private static SurfaceView surfaceView;
	/**
	 * Read again on every surface creation, so each recreation reloads the same file.
	 */
	public static String filePath;
	private static MediaPlayer player;
	private static boolean isCurrentlyPlaying;
	/**
	 * Playback position in milliseconds, saved by surfaceDestroyed and cleared by playVideo and
	 * releaseView.
	 */
	private static int currPosition;

	public static void init(Activity activity) {
		mCurrentActivity = activity;
	}

	public static void onStart() {
	}

	public static void onResume() {
	}

	public static void onPause() {

	}

	/**
	 * Stops only when the player is actually playing.
	 */
	public static void onStop() {
		if (isNowPlaying()) {
			stopVideo();
		}
	}

	/**
	 * Nulling the player makes the next surface creation build a new one.
	 */
	public static void onDestroy() {
		if (null != player) {
			player.release();
			player = null;
		}
	}

	/**
	 * Hands the URL to an ACTION_VIEW intent and lets the system pick the app that opens it.
	 */
	public static void openURL(final String aValue) {
		Intent msg = new Intent(Intent.ACTION_VIEW);
		msg.setData(Uri.parse(aValue));
		safedk_Activity_startActivity(mCurrentActivity, msg);
	}

	/**
	 * Clearing the saved position makes each new file start at zero, and the playing flag makes a
	 * reused player start it too. All view and player work runs on the UI thread.
	 */
	public static void playVideo(final String filePathSrc) {
		currPosition = 0;
		isCurrentlyPlaying = true;
		filePath = filePathSrc;
		mCurrentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The view is built once and reused, so the callback below is attached only once.
				if (surfaceView == null) {
					surfaceView = new SurfaceView(mCurrentActivity);

					SurfaceHolder holder = surfaceView.getHolder();

					holder.addCallback(new SurfaceHolder.Callback() {

						@Override
						public void surfaceDestroyed(SurfaceHolder holder) {
							Log.d(TAG, "=================== surface View Destroied");
							if (null != player && player.isPlaying()) {
								player.pause();
								currPosition = player.getCurrentPosition();
							}
						}

						@Override
						public void surfaceCreated(SurfaceHolder holder) {
							Log.d(TAG, "=================== surface View Created");

							// This tells a first creation, which always starts playback, from a
							// surface recreation, which starts only if playback was active or
							// asked for by playVideo.
							boolean isPlayerCreated = false;

							if (null == player) {
								isPlayerCreated = true;
								player = new MediaPlayer();

							}

							// Reset returns a reused player to the idle state, where setDataSource
							// is allowed.
							player.reset();

							try {
								player.setDataSource(filePath);

								player.setDisplay(holder);
								// Prepare is synchronous, so the UI thread waits until the file is
								// ready.
								player.prepare();

								// Listener for END OF VIDEO
								player.setOnCompletionListener(new OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {

										Log.w(TAG, "============== MediaPlayer.OnCompletionListener is called. ");

										// When the video ends, the view and player are torn down
										// and native code is notified.
										releaseView();

									}
								});

							} catch (IllegalArgumentException e) {
								// Each failure shows a toast, tears down the view and returns
								// before the player can start.
								Toast.makeText(mCurrentActivity, "IllegalArgumentException : " + e.getMessage(), Toast.LENGTH_SHORT).show();
								e.printStackTrace();
								releaseView();
								return;

							} catch (IllegalStateException e) {
								Toast.makeText(mCurrentActivity, "IllegalStateException : " + e.getMessage(), Toast.LENGTH_SHORT).show();
								e.printStackTrace();
								releaseView();
								return;

							} catch (IOException e) {
								e.printStackTrace();
								Toast.makeText(mCurrentActivity, "IO Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
								releaseView();
								return;
							}

							Log.d(TAG, "================= isCurrentlyPlaytd : " + isCurrentlyPlaying);
							// During playback, or when playVideo asked for it, continue at the
							// saved position; otherwise a reused player stays hidden.
							if (isCurrentlyPlaying) {
								player.seekTo(currPosition);
							}
							else {
								if (!isPlayerCreated) {
									surfaceView.setVisibility(View.INVISIBLE);
								}
							}
							// Trace: on the first playVideo the player is null, so it is created
							// and started. If the surface is recreated after stopVideo, the flag
							// is false, so the view is hidden and nothing starts.
							if (isPlayerCreated || isCurrentlyPlaying) {
								player.start();
								isCurrentlyPlaying = true;
								mCurrentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							}
						}

						@Override
						public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
						}

					});
					holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				}

				// Find the root view
				ViewGroup root = (ViewGroup) mCurrentActivity.findViewById(android.R.id.content).getRootView();

				// Removing the view from any parent it still has keeps addView from throwing for a
				// view that already has one.
				if (null == root.findViewById(surfaceView.getId())) {
					
					if (null != surfaceView.getParent()) {
						((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
					}
					root.addView(surfaceView);
				}

				// bring to front in view stack
				surfaceView.bringToFront();

				// for z-axis position, place the video surface above the window's regular surface
				surfaceView.setZOrderMediaOverlay(true);

				surfaceView.invalidate();
				surfaceView.requestFocus();
				// Showing the view also undoes the hiding done by pauseVideo or by the reuse
				// branch above.
				surfaceView.setVisibility(View.VISIBLE);

			}
		});

	}

	/**
	 * The stopped player keeps its place; the next surface creation resets it and loads the file
	 * again.
	 */
	public static void stopVideo() {

		mCurrentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				isCurrentlyPlaying = false;
				if (null != player) {
					player.stop();
				}

				mCurrentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	/**
	 * The player is not paused here: hiding the surface triggers surfaceDestroyed, which pauses
	 * the player and saves the position.
	 */
	public static void pauseVideo() {
		mCurrentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "================ pauseVideo");
				surfaceView.setVisibility(View.INVISIBLE);
				isCurrentlyPlaying = false;
				mCurrentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	/**
	 * The flag is set before the view is shown, so the surface recreated by VISIBLE seeks to
	 * currPosition and starts. With no player, only the flag changes.
	 */
	public static void resumePauseVideo() {
		mCurrentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "================ resumePauseVideo\t");
				isCurrentlyPlaying = true;
				if (null != player) {
					surfaceView.setVisibility(View.VISIBLE);
					player.seekTo(currPosition);
					player.start();
					mCurrentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}

	/**
	 * Logs the call, skips a null intent, and otherwise starts the activity.
	 */
	public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		activity.startActivity(intent);
	}

	public static void releaseView() {
		mCurrentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				isCurrentlyPlaying = false;
				// Native code is notified before the null checks, so it hears of the end even when
				// there is nothing to release.
				nativeVideoViewDidEnd();
				currPosition = 0;
				if (null == player || null == surfaceView) {
					// This early return also leaves the keep-screen-on flag as it was.
					return;
				}
				if (null != surfaceView.getParent()) {
					((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
				}
				surfaceView.setVisibility(View.INVISIBLE);
				player.release();
				player = null;

				mCurrentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	public static boolean isNowPlaying() {
		return null != player && player.isPlaying();
	}

	public static boolean isPaused() {
		// A position above zero tells a paused player apart from one that has not played yet.
		return null != player && player.getCurrentPosition() > 0 && !player.isPlaying();
	}

	/**
	 * Implemented in a native library that must be loaded before the first call; otherwise the JVM
	 * throws UnsatisfiedLinkError.
	 */
	public native static void nativeVideoViewDidEnd();

}
