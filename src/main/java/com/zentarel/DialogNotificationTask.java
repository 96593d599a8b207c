/*
 * Schedules one local notification for dialog type 999, 1000 or 1001 by setting an AlarmManager
 * alarm for the current time, aimed at LocalTimeBasedNotificationReceiver. The broadcast carries
 * the header and content strings for that type, the type again as OPEN_DIALOG and NOTIFICATION_ID,
 * and DEEPLINK 0. Any other type returns without scheduling. The type is also the PendingIntent
 * request code, so scheduling the same type again updates that one intent's extras instead of
 * adding another.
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

public class DialogNotificationTask extends AsyncTask<Object, Object, Object> {
    private static final String TAG = "qv";

    /**
     * Used for strings, the alarm service and the PendingIntent, and held for the task's lifetime.
     */
    private Context context;
    private int dialogType;

        public DialogNotificationTask(Context context, int dialogType) {
                this.context = context;
                this.dialogType = dialogType;
        }

        @Override
        protected Object doInBackground(Object... params) {
            String header = null;
            String content = null;

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            long t = 0;
            // The alarm time is now, so the broadcast fires straight away.
            t = Calendar.getInstance().getTimeInMillis();
            Intent intent = null;

            intent = new Intent(context, LocalTimeBasedNotificationReceiver.class);


                switch (dialogType) {
                    case 999: {
                        header = context.getString(R.string.notification_event_rate_header);
                        content = context.getString(R.string.notification_event_rate_content);
                        intent.putExtra("OPEN_DIALOG", 999);
                        break;
                    }
                    case 1000: {
                        header = context.getString(R.string.notification_event_facebook_header);
                        content = context.getString(R.string.notification_event_facebook_content);
                        intent.putExtra("OPEN_DIALOG", 1000);
                        break;
                    }
                    case 1001: {
                        header = context.getString(R.string.notification_event_share_header);
                        content = context.getString(R.string.notification_event_share_content);
                        intent.putExtra("OPEN_DIALOG", 1001);
                        break;
                    }
                    default:
                        // Unknown types leave before any extras are set or any alarm exists.
                        return null;
                }

            // Every type that reaches here has set header.
            if (header != null) {
                        intent.putExtra("HEADER_DATA", header);
                        intent.putExtra("CONTENT_DATA", content);

                        intent.putExtra("DEEPLINK", 0);
                        intent.putExtra("NOTIFICATION_ID", dialogType);
                        // FLAG_UPDATE_CURRENT keeps one PendingIntent per type and refreshes its
                        // extras; FLAG_IMMUTABLE stops the receiving side from altering it.
                        am.set(AlarmManager.RTC_WAKEUP, t, PendingIntent.getBroadcast(context, dialogType, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }

              return null;
        }

}
