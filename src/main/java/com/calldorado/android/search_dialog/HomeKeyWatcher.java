/*
 * Turns the system broadcast sent when system dialogs close into a home-button callback.
 * setListener stores the listener and creates the receiver. startWatching registers that receiver
 * and stopWatching unregisters it. The calls must come in that order, since start and stop do
 * nothing until setListener has made the receiver. Of the broadcast's reasons, only "homekey"
 * reaches the listener.
 */
package com.calldorado.android.search_dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zentarel.Logger;

/*
* - handles watching when user presses the home button, called from SearchBadge class. 
* - Notifies the listener when the home button is pressed.
*/
public class HomeKeyWatcher {
	private Context context;

	private IntentFilter intentFilter;

	private HomeKeyListener listener;

	private InnerRecevier receiver;

	public HomeKeyWatcher(Context context) {
		this.context = context;
		intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	/**
	 * Each call makes a new receiver, and stopWatching unregisters only the newest one, so call
	 * this before startWatching.
	 */
	public final void setListener(HomeKeyListener listener) {
		this.listener = listener;
		receiver = new InnerRecevier();
	}

	public final void startWatching() {
		if (receiver != null) {
			context.registerReceiver(receiver, intentFilter);
		}
	}

	/**
	 * Android throws IllegalArgumentException when unregistering a receiver that is not
	 * registered; SearchBadge wraps this call in a try/catch for that case.
	 */
	public final void stopWatching() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}

	class InnerRecevier extends BroadcastReceiver {

		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
		final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				// The "reason" extra names what closed the dialogs; broadcasts without it are
				// skipped, and of the named reasons only the home key leads to a callback.
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null) {
					Logger.logDebug("hg", "action:" + action + ",reason:" + reason);
					if (listener != null) {
						if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
							listener.onHomePressed();
						} else if (reason
								.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
							// recent apps button: nothing to do
						}
					}
				}
			}
		}
	}

	public interface HomeKeyListener {
		public void onHomePressed();
	}
}
