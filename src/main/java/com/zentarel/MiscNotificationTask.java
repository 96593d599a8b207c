/*
 * Schedules one local notification through AlarmManager to LocalTimeBasedNotificationReceiver,
 * with its strings and extras chosen by notificationType. 10000 uses the share warning strings and
 * adds share extras, and 10001 and 10002 use the blocked and hidden strings. 9999 adds the
 * special-offer extra and fires five minutes later, while the others fire at once. Unknown types
 * leave the header null, so nothing is scheduled. The type is both NOTIFICATION_ID and the
 * PendingIntent request code, so each type has one pending broadcast whose extras a later run
 * replaces.
 */
package com.zentarel;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.notifications.receivers.LocalTimeBasedNotificationReceiver;

import java.util.Calendar;

public class MiscNotificationTask extends AsyncTask<Object, Object, Object> {
	private static final String TAG = "qw";

	private Context context;
	private int notificationType;
	/**
	 * Optional text put in place of every "##" in the share text or blocked content; null leaves
	 * those strings as they are.
	 */
	private String extraText;

    public MiscNotificationTask(Context context, int notificationType, String extraText) {
		this.context = context;
		this.notificationType = notificationType;
		this.extraText = extraText;
	}

	@Override
	protected Object doInBackground(Object... params) {
		String header = null;
		String content = null;
		int notificationId = notificationType;
		// 1 stays the deeplink for 10001 and 10002; -1 marks that no DEEPLINK extra is sent.
		int deeplink = 1;
		long t = 0;
		Intent intent = null;
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


		t = Calendar.getInstance().getTimeInMillis();

		intent = new Intent(context, LocalTimeBasedNotificationReceiver.class);

                switch (notificationType) {
                    case 10000: {
                        header = context.getString(R.string.warn_share_notification);
                        content = context.getString(R.string.notification_misc_declined_content);
                        // The share path goes without DEEPLINK and instead carries MISC_SHARE with
                        // its own header, subject and text.
                        deeplink = -1;
                        intent.putExtra("MISC_SHARE", true);
                        intent.putExtra("MISC_SHARE_HEADER", context.getString(R.string.warn_share_notification));
                        intent.putExtra("MISC_SHARE_SUBJECT", context.getString(R.string.warn_share_notification_subject));
                        String share_text = context.getString(R.string.warn_share_notification_text);
                        if (extraText != null) {
                            share_text = share_text.replaceAll("##", extraText);
                        }
                        intent.putExtra("MISC_SHARE_TEXT", share_text);
                        break;
                    }
                    case 10001: {
                        header = context.getString(R.string.notification_misc_blocked_header);
                        content = context.getString(R.string.notification_misc_blocked_content);
                        if (extraText != null) {
                            content = content.replaceAll("##", extraText);
                        }
                        break;
                    }
                    case 10002: {
                        header = context.getString(R.string.cia_menu_blocker);
                        content = context.getString(R.string.notification_misc_hidden_content);
                        break;
                    }
                    case 9999: {
                        header = context.getString(R.string.notification_misc_bannerfree_3times_header);
                        content = context.getString(R.string.notification_misc_bannerfree_3times_content);
                        // 9999 opens deeplink 3.
                        deeplink = 3;
                        intent.putExtra("MISC_SPECIAL_OFFER", "MISC_SPECIAL_OFFER");
                        // show five minutes from now
                        t = t + (5 * 60 * 1000L);
                        break;
                    }
                    // Unknown types keep header null, so the block below is skipped.
                    default: {
                        deeplink = -1;
                        break;
                    }
                }

		if (header != null) {
			intent.putExtra("HEADER_DATA", header);
			intent.putExtra("CONTENT_DATA", content);
			if (deeplink != -1) {
				intent.putExtra("DEEPLINK", deeplink);
			}

			intent.putExtra("NOTIFICATION_ID", notificationId);
			// One PendingIntent per type, with its extras refreshed on each run.
			am.set(AlarmManager.RTC_WAKEUP, t, PendingIntent.getBroadcast(context, notificationType, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		return null;
	}

}
