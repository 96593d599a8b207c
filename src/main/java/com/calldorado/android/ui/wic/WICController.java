package com.calldorado.android.ui.wic;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridebex.arayan.cia.engelle.R;
import com.calldorado.Calldorado;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ui.views.custom.CalldoradoCustomView;
import com.calldorado.util.OverlayPermissionUtils;
import com.zentarel.ContactItem;
import com.zentarel.Logger;
import com.zentarel.SearchResult;

/**
 * The in-call overlay (WIC): a small card over the call screen with the caller's name, or a
 * message such as "searching", the number, an SMS action and the host app's own view. One per
 * process; it is built for each call and removed when the call ends or the after-call screen opens.
 */
public class WICController {

	private static final String TAG = "WICController";

	private Context context;
	private View overlay;
	private boolean attached;
	private boolean incoming;
	private SearchResult search;
	private String message;
	private String number;
	private String recordingNumber;
	private final Handler timer = new Handler(Looper.getMainLooper());

	/** Builds the overlay for a new call (the one of a former call is removed first). */
	public void create(Context context, boolean incoming, boolean recorderAvailable, boolean hasRecordingPermission) {
		Logger.logDebug(TAG, "create incoming=" + incoming + ", recorder=" + recorderAvailable + "/" + hasRecordingPermission);
		dismiss(false);
		// A late answer to a former call may have set its caller after that call ended.
		setSearch(null);
		number = null;
		this.context = context.getApplicationContext();
		this.incoming = incoming;
		overlay = LayoutInflater.from(this.context).inflate(R.layout.cdo_wic_layout, null);
	}

	/** Shows the caller of a search result (a contact or the server's answer). */
	public void setSearch(SearchResult search) {
		this.search = search;
		message = null;
	}

	/** Shows a text (e.g. "searching" or "no result") instead of a name, with the number. */
	public void setMessage(String text, String number) {
		message = text;
		this.number = number;
	}

	/** The number of the call, for the host's view. */
	public void setRecordingNumber(String number) {
		recordingNumber = number;
	}

	/** Puts the current search or message into the overlay's views. */
	public void refresh() {
		if (overlay == null) {
			return;
		}
		String title = message;
		String shownNumber = number != null ? number : recordingNumber;
		ContactItem item = SearchResult.getFirstItem(search);
		if (message == null && item != null) {
			title = item.getName();
			if (item.getPhones() != null && !item.getPhones().isEmpty() && item.getPhones().get(0).getNumber() != null) {
				shownNumber = item.getPhones().get(0).getNumber();
			}
		}
		((TextView) overlay.findViewById(R.id.cdo_wic_name)).setText(title);
		((TextView) overlay.findViewById(R.id.cdo_wic_number)).setText(shownNumber);
		final String smsNumber = shownNumber;
		View sms = overlay.findViewById(R.id.cdo_wic_sms);
		sms.setVisibility(TextUtils.isEmpty(smsNumber) ? View.GONE : View.VISIBLE);
		sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The after-call screen waits until the user is back from the SMS app.
				CalldoradoApplication.getInstance(context).getClientConfig().setWaitForSms(-1);
				dismiss(false);
				context.startActivity(new Intent(context, WicSmsActivity.class).putExtra("number", smsNumber)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});
		// The host's view, the one registered last, built for this caller.
		FrameLayout holder = overlay.findViewById(R.id.cdo_wic_custom);
		holder.removeAllViews();
		CalldoradoCustomView custom = Calldorado.getWicCustomView();
		if (custom != null) {
			custom.setCallData(context, shownNumber, item != null ? item.getName() : null);
			View content = custom.getRootView();
			if (content.getParent() != null) {
				((ViewGroup) content.getParent()).removeView(content);
			}
			holder.addView(content);
			custom.refresh();
		}
	}

	/**
	 * Puts the overlay on the screen, where the app may draw over others: at the top, middle or
	 * bottom as placed (0, 1, 2), closing itself after the display time when one is set.
	 */
	public void show() {
		if (overlay == null) {
			return;
		}
		overlay.setVisibility(View.VISIBLE);
		if (attached) {
			return;
		}
		if (!OverlayPermissionUtils.canDrawOverlays(context)) {
			Logger.logWarning(TAG, "No overlay permission, the caller ID is not shown");
			return;
		}
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				PixelFormat.TRANSLUCENT);
		int position = CalldoradoApplication.getInstance(context).getClientConfig().getWicPosition();
		params.gravity = position == 2 ? Gravity.BOTTOM : position == 1 ? Gravity.CENTER_VERTICAL : Gravity.TOP;
		windowManager().addView(overlay, params);
		attached = true;
		int seconds = CalldoradoApplication.getInstance(context).getClientConfig().getWicDisplayTime();
		if (seconds > 0) {
			timer.postDelayed(new Runnable() {
				@Override
				public void run() {
					dismiss(false);
				}
			}, seconds * 1000L);
		}
		Logger.logDebug(TAG, "shown, incoming=" + incoming);
	}

	public void hide() {
		if (overlay != null) {
			overlay.setVisibility(View.GONE);
		}
	}

	/** Forgets the caller of the call. */
	public void clear() {
		search = null;
		message = null;
		number = null;
		recordingNumber = null;
	}

	/** Removes the overlay at the end of a call; from names the step that asked. */
	public void destroy(boolean clearData, String from) {
		Logger.logDebug(TAG, "destroy from " + from);
		dismiss(clearData);
		overlay = null;
	}

	/** Takes the overlay off the screen, and forgets the caller when asked to. */
	public void dismiss(boolean clearData) {
		timer.removeCallbacksAndMessages(null);
		if (attached && overlay != null) {
			windowManager().removeView(overlay);
		}
		attached = false;
		if (clearData) {
			clear();
		}
	}

	private WindowManager windowManager() {
		return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}
}
