/*
 * Shows a draggable badge as a system overlay window, with a close target in a second overlay at
 * the bottom of the screen. Both are removed when the badge is tapped, swiped, dropped near the
 * bottom, or the home key is pressed, and by the lock-screen poll. create builds everything once
 * and keeps it in static fields, so only one badge exists at a time. A touch listener on the icon
 * moves the window within edges derived from the screen size, saves its y position in the client
 * config, and animates it to the nearer side. destroy stops the lock-screen poll and home watcher
 * and then removes both windows.
 */
package com.calldorado.android.search_dialog;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.zentarel.Logger;
import com.calldorado.android.R;
import com.calldorado.android.ui.CallerIdActivity;
import com.calldorado.util.NetworkUtils;
import com.calldorado.util.OverlayPermissionUtils;

import java.util.Calendar;

/*
* This class creates and controls the badge (WIC)
* Everything is handled here, such as:
* 		drag and drop to close
* 		leftEdge/rightEdge
* 		creates the close view to where the user should drop the WIC
* 		animates the WIC into right/left edges and snapping into position
* Makes calls to the HomeKeyWatcher
*/
public class SearchBadge {
	static final String TAG = "up";
	
	private static WindowManager closeWindowManager;

	private static LayoutParams closeParams;
	/**
	 * Position of the badge window. The edge bounds below are offsets from the screen centre, and
	 * this window's gravity is left unset.
	 */
	static WindowManager.LayoutParams windowParams;

	static WindowManager windowManager;

	/**
	 * A non-null value means a badge exists: create returns early while it is set, and removeViews
	 * clears it.
	 */
	public static View wicRootView;
	public static View closeView;
	public static boolean wicShowing;
	static ImageView image;
	static ImageView closeImage;
	public static Handler mHandler;
	/**
	 * When true, the close target stays hidden during a drag and a release never goes through
	 * detectQuit.
	 */
	static boolean useCloseArea;
	static boolean holdAtEdge;
	/**
	 * Drag and snap bounds for windowParams.x and windowParams.y, computed in create from the
	 * screen size and badge size.
	 */
	static int rightEdge;
	static int leftEdge;
	static int topEdge;
	static int bottomEdge;

	/**
	 * Set by detectQuit on a drop near the bottom; it stops running edge animations and keeps new
	 * ones from starting.
	 */
	static boolean quitting;

	/**
	 * Step shared by the snap runnables; it doubles after each frame and starts again at 1 dp on
	 * each release.
	 */
	static int animationStepSize;

	static HomeKeyWatcher mHomeWatcher;

	/**
	 * Cleared by destroy so a pending lock-screen check returns without acting or rescheduling;
	 * create sets it again.
	 */
	private static boolean shouldRunLockscreenCheck = true;

	/**
	 * Starts the base of this whole library
	 * 
	 * @param activity
	 *            is the context of the activity that initializes this call.
	 */
	public static void create(final Activity activity) {
		Logger.logDebug(TAG, "SearchBadge.create()");
		// create leaves early in three cases: a badge already exists, overlay permission is
		// missing, or the client config has the badge turned off.
		if (wicRootView != null) {
			Logger.logDebug(TAG, "wicRootView not null, returning");
			return;
		}

		if (!OverlayPermissionUtils.canDrawOverlays(activity)) {
			Logger.logDebug(TAG, "no overlay permission, returning");
			return;
		}

		// Check if disabled from server
		if (!CalldoradoApplication.getInstance(activity).getClientConfig().isBadgeEnabled()) {
			Logger.logDebug(TAG, "disabled from server, returning");
			return;
		}

		// Must come before the edge bounds are computed, because they read the screen size.
		ScreenSize.initialize(activity);
		shouldRunLockscreenCheck = true;

		mHomeWatcher = new HomeKeyWatcher(activity);
		// A home press fades the icon out, and the badge is removed only when that fade ends.
		mHomeWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
			@Override
			public void onHomePressed() {

				Animation goBackAnimation = AnimationUtils.loadAnimation(
						activity, R.anim.cdo_fade_out);
				goBackAnimation.setAnimationListener(
						new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								destroy();
							}
						});
				image.setAnimation(goBackAnimation);

			}
		});

		// A failed registration is only printed, so the badge still appears, just without home-key
		// handling.
		try {
			mHomeWatcher.startWatching();
		} catch (Exception e) {
			e.printStackTrace();
		}
		wicShowing = true;
		wicRootView = new BadgeView(activity);
		closeView = new CloseView(activity);
		closeImage = (ImageView) closeView.findViewById(CloseView.ID_CLOSE);
		image = (ImageView) wicRootView.findViewById(BadgeView.ID_BADGE);

		/* Animation to bounce in the wic */
		Animation bounceInAnimation = AnimationUtils.loadAnimation(activity,
				R.anim.cdo_fade_in);
		// After the fade-in, the icon pulses forever between 100% and 90% scale around its centre,
		// 500 ms each way, reversing on each repeat.
		bounceInAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (image != null) {
					Logger.logDebug(TAG, "wicPulseAnimation shouldAnimate=" + true);

					float from = 1.0f;
					float to = 0.9f;
					ScaleAnimation pulseAnimation = new ScaleAnimation(from,
							to, from, to, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					pulseAnimation.setDuration(300);

					pulseAnimation.setDuration(500);
					pulseAnimation.setRepeatCount(Animation.INFINITE);
					pulseAnimation.setRepeatMode(Animation.REVERSE);
					pulseAnimation
							.setInterpolator(new AccelerateDecelerateInterpolator());
					image.startAnimation(pulseAnimation);
				}
			}
		});

		image.setAnimation(bounceInAnimation);

		final ClientConfig clientConfig = CalldoradoApplication.getInstance(activity).getClientConfig();

		// The views are not laid out yet, so getWidth and getHeight return 0 here. On a 1080x1920
		// screen this gives rightEdge 540, leftEdge -540, topEdge -960 and bottomEdge 960.
		rightEdge = ScreenSize.getScreenWidth() / 2 - wicRootView.getWidth()
				/ 2;
		leftEdge = ScreenSize.getScreenWidth() / 2 - ScreenSize.getScreenWidth()
				+ wicRootView.getWidth() / 2;

		topEdge = ScreenSize.getScreenHeight() / 2
				- ScreenSize.getScreenHeight() + wicRootView.getHeight();
		bottomEdge = ScreenSize.getScreenHeight() / 2 - wicRootView.getHeight();

		Logger.logDebug(TAG, "rightEdge = " + rightEdge + ",      leftEdge = " + leftEdge
				+ ",        topEdge = " + topEdge + ",        bottomEdge = "
				+ bottomEdge);

		/*
		 * This decides w here the wic will be with dip depending on displaywidth
		 */
		int negativeX = 0;
		// -1 means no saved position, so the badge starts at the right edge 120 dp above
		// bottomEdge. If a position is saved and it lies inside the bottom 120 dp, the badge uses
		// that same default start; otherwise it uses the saved window y. Example: maxY 1920 at
		// density 3 gives a limit of 1920 - 360 = 1560, so a saved 1700 falls back to the default.
		if (clientConfig.getBadgePositionY() == -1) {
			Logger.logDebug(TAG, "badgePosition = -1");
			windowManager = (WindowManager) activity
					.getSystemService(Activity.WINDOW_SERVICE);
			windowParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, rightEdge, bottomEdge
							- (activity != null ? (int) Math.ceil(TypedValue
									.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 120,
											activity.getResources()
													.getDisplayMetrics()))
									: negativeX),
					NetworkUtils.getOverlayWindowType(),
					LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		} else {
			float badgeCurrentPosition = clientConfig.getBadgePositionY();
			Display display = activity.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int maxY = size.y;
			Logger.logDebug(TAG, "maxY = " + maxY);
			int closeareaHeight = NetworkUtils.dpToPx(activity, 120);
			Logger.logDebug(TAG, "closeAreaHeight = " + closeareaHeight);
			int closeareaLimit = maxY - closeareaHeight;
			Logger.logDebug(TAG, "CloseareaLimit = " + closeareaLimit);
			Logger.logDebug(TAG, "currentY = " + badgeCurrentPosition);
			boolean inCloseArea = (badgeCurrentPosition > closeareaLimit) ? true
					: false;
			Logger.logDebug(TAG, "inCloseArea " + inCloseArea);
			int setStartPosition = inCloseArea ? bottomEdge
					- (activity != null ? (int) Math.ceil(TypedValue
							.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120,
									activity.getResources()
											.getDisplayMetrics()))
							: negativeX) : clientConfig.getBadgeWindowY();

			windowManager = (WindowManager) activity
					.getSystemService(Activity.WINDOW_SERVICE);
			windowParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, rightEdge, setStartPosition,
					NetworkUtils.getOverlayWindowType(),
					LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		}
		// FLAG_NOT_FOCUSABLE keeps key input going to whatever is underneath the badge.
		windowManager.addView(wicRootView, windowParams);

		/* parameters for the closeview */
		closeWindowManager = (WindowManager) activity
				.getSystemService(Activity.WINDOW_SERVICE);

		// The close window sits at the bottom of the screen, and FLAG_NOT_TOUCH_MODAL passes
		// touches outside it through. It is added now but kept hidden until a drag begins.
		closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, NetworkUtils.getOverlayWindowType(),
				LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);

		closeParams.gravity = Gravity.BOTTOM;

		closeWindowManager.addView(closeView, closeParams);

		closeWindowManager.updateViewLayout(closeView, closeParams);

		closeView.setVisibility(View.GONE);


		/*
		 * Listener that listens to when the WIC is being touched
		 */
		image.setOnTouchListener(new View.OnTouchListener() {
			// Window position and raw pointer position taken at ACTION_DOWN; each move is measured
			// from them.
			private int startX;
			private int startY;
			private float downRawX;
			private float downRawY;
			private long downTime;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				// On press, remember the starting point and pop the close target in, scaling it
				// from 0 to full size around its bottom centre over 300 ms.
				case MotionEvent.ACTION_DOWN:
					startX = windowParams.x;
					startY = windowParams.y;
					downRawX = event.getRawX();
					downRawY = event.getRawY();
					downTime = Calendar.getInstance().getTimeInMillis();
					if (useCloseArea) {
						if (closeView != null) {
							closeView.setVisibility(View.GONE);
						}
					} else {
						closeView.setVisibility(View.VISIBLE);
						ScaleAnimation bounceInAnimation = new ScaleAnimation(
								0.0f, 1.0f, 0.0f, 1.0f,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 1.0f);

						bounceInAnimation.setDuration(300);

						closeImage.startAnimation(bounceInAnimation);
					}
					if (event.getRawY() <= ScreenSize.getScreenHeight()
							- image.getHeight()) {
						holdAtEdge = true;
					}
					return true;

				case MotionEvent.ACTION_MOVE:
					// The new position is the start position plus the pointer's travel, clamped to
					// the edges. Example: x starts at 540 and the finger moves 100 px left, so x
					// becomes 440, inside [-540, 540].
					windowParams.x = startX
							+ (int) (event.getRawX() - downRawX);
					windowParams.y = startY
							+ (int) (event.getRawY() - downRawY);
					if (windowParams.x > rightEdge) {
						windowParams.x = rightEdge;
					} else if (windowParams.x < leftEdge) {
						windowParams.x = leftEdge;
					}
					if (windowParams.y < topEdge) {
						windowParams.y = topEdge;
					} else if (windowParams.y > bottomEdge) {
						windowParams.y = bottomEdge;
					}

					windowManager.updateViewLayout(wicRootView, windowParams);
					if (event.getRawY() < ScreenSize.getScreenHeight()
							- image.getHeight()) {
						holdAtEdge = true;
					}
					return true;

				case MotionEvent.ACTION_UP:
					// Snap back to the edge
					long diffTime = Calendar.getInstance()
							.getTimeInMillis() - downTime;
					float diffX = event.getRawX() - downRawX;

					// Under 100 ms, or under 200 ms with less than 150px of move, counts as a tap.
					// It opens CallerIdActivity, reordered to front if already running, and removes
					// the badge even if the start fails. No return follows, so the checks below run
					// too.
					if (diffTime < 100 || (Math.abs(diffX) < 150 && diffTime < 200)) {

						try {
							Intent i = new Intent(activity,
									CallerIdActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							activity.startActivityIfNeeded(i, 0);
							destroy();
						} catch (Exception e) {
							destroy();
							e.printStackTrace();
						}
					}

					// A horizontal fling of more than 150 px in under 200 ms removes the badge
					// without saving its position.
					if (Math.abs(diffX) > 150 && diffTime < 200) {
						/*
						 * What to do when wic get swipe in left/right directions
						 */
						destroy();

						return true;

					}

					// A short tap also reaches this branch after the one above, so the badge is
					// gone before the position-saving code below.
					if (Math.abs(diffX) < 150 && diffTime < 200) {
						/*
						 * What to do when wic is being clicked once
						 */
						destroy();

						return true;

					}

					/*
					 * Saving position to client_config
					 */
					clientConfig.setBadgePositionY(event.getRawY());
					clientConfig.setBadgeWindowY(windowParams.y);

					/*
					 * Detects if wic was dropped in correct place
					 */
					if (!useCloseArea) {
						detectQuit((int) event.getRawY());

						if (closeView != null) {
							closeView.setVisibility(View.VISIBLE);
						}
					}

					if (closeView != null) {
						closeView.setVisibility(View.GONE);
					}


					/*
					 * handles animating the WIC's movement towards the edges
					 */
					if (event.getRawY() <= ScreenSize.getScreenHeight()
							- image.getHeight()) {
						holdAtEdge = true;
					}

					// The release x picks the side: on a 1080 px wide screen, releasing at x 300
					// snaps left and at 540 or more snaps right.
					int screenDividerX = ScreenSize.getScreenWidth() / 2;
					if (screenDividerX > (int) event.getRawX()) {

						/*
						 * ANIMATES TO THE LEFT EDGE ---------------------------
						 */
						Logger.logDebug(TAG, "ACTION UP - RUN LEFT");
						if (wicRootView != null && image != null && !quitting) {
							Logger.logDebug(TAG, "Animating to left edge " + true
									+ ", windowParams.x=" + windowParams.x);
							// The Handler runs a frame every 16 ms on this thread. The step starts
							// at 1 dp and doubles each frame, so at density 3 it moves 3, 6, 12,
							// 24 px and so on. It stops on the first frame where x has reached or
							// passed the edge, or when quitting is set.
							final Handler handler = new Handler();
							animationStepSize = (activity != null ? (int) Math
									.ceil(TypedValue.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 1,
											activity.getResources()
													.getDisplayMetrics()))
									: 0);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (windowParams.x <= leftEdge || quitting) {

										animationStepSize = (activity != null ? (int) Math
												.ceil(TypedValue
														.applyDimension(
																TypedValue.COMPLEX_UNIT_DIP,
																15,
																activity.getResources()
																		.getDisplayMetrics()))
												: 0);

									} else {
										Logger.logDebug(TAG, "AnimationStepSize="
												+ animationStepSize);
										windowParams.x = windowParams.x
												- animationStepSize;
										animationStepSize = 2 * animationStepSize;

										// If the badge is removed during the animation, the loop
										// ends instead of updating a view that is gone.
										if (wicRootView != null) {
											windowManager.updateViewLayout(
													wicRootView, windowParams);
											handler.postDelayed(this, 16);
										}
									}
								}
							}, 16);
						}

					} else if (screenDividerX <= (int) event.getRawX()) {
						/*
						 * ANIMATES TO THE RIGHT EDGE ---------------------------
						 */
						Logger.logDebug(TAG, "ACTION UP - RUN RIGHT");
						if (wicRootView != null && image != null && !quitting) {
							Logger.logDebug(TAG, "Animating to left edge " + false
									+ ", windowParams.x=" + windowParams.x);
							final Handler handler = new Handler();
							animationStepSize = (activity != null ? (int) Math
									.ceil(TypedValue.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 1,
											activity.getResources()
													.getDisplayMetrics()))
									: 0);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (windowParams.x >= rightEdge
											|| quitting) {
										animationStepSize = (activity != null ? (int) Math
												.ceil(TypedValue
														.applyDimension(
																TypedValue.COMPLEX_UNIT_DIP,
																15,
																activity.getResources()
																		.getDisplayMetrics()))
												: 0);

									} else {
										windowParams.x = windowParams.x
												+ animationStepSize;
										animationStepSize = 2 * animationStepSize;
										if (wicRootView != null) {
											windowManager.updateViewLayout(
													wicRootView, windowParams);
											handler.postDelayed(this, 16);
										}
									}
								}
							}, 16);
						}
					}

					return true;
				}
				// Other actions, such as cancel, are not handled, and the listener does not
				// consume them.
				return false;
			}

		});

	}

	/**
	 * Removes the badge when it is dropped at the bottom of the screen.
	 * 
	 * @param keyY
	 *            the raw y position where the badge was dropped
	 */
	private static void detectQuit(int keyY) {
		Logger.logDebug(TAG, "detectQuit()");
		// The drop counts as a close when it lands within one icon height of the bottom. With a
		// 1920 px screen and a 113 px icon, any y of 1807 or more closes the badge.
		if (keyY >= ScreenSize.getScreenHeight() - image.getHeight()) {
			quitting = true;
			destroy();
			return;
		}
		quitting = false;
	}

	/**
	 * Used to stop listening to the activation of the home button
	 */
	public static void stopWatchingHomeButton() {
		Logger.logDebug(TAG, "stopWatchingHomeButton()");
		try {
			if (mHomeWatcher != null) {
				mHomeWatcher.stopWatching();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stops the lockscreen check and the home key watcher, and removes the badge views.
	 */
	public static void destroy() {
		// Clearing the flag first makes any posted lock-screen check return early, because setting
		// mHandler to null below does not remove runnables already posted.
		shouldRunLockscreenCheck = false;
		stopWatchingHomeButton();
		if (mHandler != null) {
			mHandler = null;
		}
		removeViews();
	}

	/**
	 * Remove all the views created by the library
	 */
	static void removeViews() {
		// Errors are only logged, so the fields are still cleared at the end and a later create
		// can run. wicShowing is cleared only when the removal succeeds.
		Logger.logDebug(TAG, "removeWindowManagersAndViews()");

		/*
		 * Removes the wic from windowmanager
		 */
		if (wicRootView != null) {
			try {
				windowManager.removeViewImmediate(wicRootView);
				wicShowing = false;
			} catch (IllegalArgumentException ex) {
				Logger.logErrorWithException(TAG, "IllegalArgumentException", ex);
			} catch (Exception e) {
				Logger.logErrorWithException(TAG, "Exception", e);
			}
		}

		/*
		 * Removes the Close button XView from windowmanager
		 */
		if (closeView != null) {
			try {
				closeWindowManager.removeViewImmediate(closeView);

			} catch (IllegalArgumentException ex) {
				Logger.logErrorWithException(TAG, "IllegalArgumentException", ex);
			} catch (Exception e) {
				Logger.logErrorWithException(TAG, "Exception", e);
			}
		}

		wicRootView = null;
		closeView = null;

	}

	/**
	 * Polls the lock screen. After timeout ms, a locked keyguard removes the badge; otherwise the
	 * check reschedules itself every 1000 ms until destroy clears the flag. Below Jelly Bean, or
	 * when no KeyguardManager is returned, the first check ends the polling.
	 */
	public static void scheduleLockscreenCheck(final Context context,
			int timeout) {
		Logger.logDebug(TAG, "shouldRunLockscreenCheck = " + shouldRunLockscreenCheck);
		if (!shouldRunLockscreenCheck) {
			return;
		}
		// Each call makes a new Handler on the calling thread, which must have a Looper, and
		// mHandler keeps only the latest one.
		mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (context == null || !shouldRunLockscreenCheck) {
					Logger.logDebug(TAG, "context is null, shouldRunLockscreenCheck = "
							+ shouldRunLockscreenCheck);
					return;
				}

				final KeyguardManager myKM = (KeyguardManager) context
						.getSystemService(Context.KEYGUARD_SERVICE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					if (myKM != null) {
						boolean isLocked = myKM.isKeyguardLocked();
						Logger.logDebug(TAG, "isLocked=" + isLocked);

						if (isLocked) {
							SearchBadge.destroy();
						} else {
							SearchBadge.scheduleLockscreenCheck(context, 1000);
						}
					} else {
						Logger.logDebug(TAG, "keyguardManager==null");
					}
				}
			}

		}, timeout);
	}
}
