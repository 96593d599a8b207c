/*
 * Schedules five local notifications through AlarmManager at 1, 3, 5, 7 and 21 days after the task
 * runs, each aimed at LocalTimeBasedNotificationReceiver. The loop index picks the strings, delay
 * and deeplink. It also serves as NOTIFICATION_ID and as the PendingIntent request code, so the
 * ids are 1, 3, 4, 5 and 7. Running the task again updates the intent for each id and sets its
 * alarm anew from the new current time, since AlarmManager replaces an alarm whose PendingIntent
 * matches.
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

public class TimeBasedNotificationTask extends AsyncTask<Object, Object, Object> {
    private static final String TAG = "qx";

    private Context context;

    public TimeBasedNotificationTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object... params) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long t = 0;
        // All delays count from this one reading of the clock.
        t = Calendar.getInstance().getTimeInMillis();
        Intent intent = null;
        // With i from 1 to 7, i = 2 and 6 fall to default and are skipped.
        for (int i = 1; i < 8; i++) {
            String header = null;
            String content = null;
            long delay = 0;
            // 0 stays the deeplink for days 1 and 21.
            int deeplink = 0;

            // A fresh intent on each turn keeps one notification's extras out of the next.
            intent = new Intent(context, LocalTimeBasedNotificationReceiver.class);

            switch (i) {
                case 1: {
                    header = context.getString(R.string.notification_time_day1_header);
                    content = context.getString(R.string.notification_time_day1_content);
                    delay = 1 * AlarmManager.INTERVAL_DAY;
                    break;
                }
                case 3: {
                    header = context.getString(R.string.ax_profile_complete_profile);
                    content = context.getString(R.string.notification_time_day3_content);
                    delay = 3 * AlarmManager.INTERVAL_DAY;
                    deeplink = 2;
                    break;
                }
                case 4: {
                    header = context.getString(R.string.cia_menu_blocker);
                    content = context.getString(R.string.notification_time_day5_content);
                    // i = 4 fires on day 5: 5 × 86,400,000 ms = 432,000,000 ms after t.
                    delay = 5 * AlarmManager.INTERVAL_DAY;
                    deeplink = 1;
                    break;
                }
                case 5: {
                    header = context.getString(R.string.notification_time_day7_header);
                    content = context.getString(R.string.notification_time_day7_content);
                    delay = 7 * AlarmManager.INTERVAL_DAY;
                    deeplink = 3;
                    break;
                }
                case 7: {
                    header = context.getString(R.string.notification_time_day7_header);
                    content = context.getString(R.string.notification_time_day21_content);
                    delay = 21 * AlarmManager.INTERVAL_DAY;
                    break;
                }
                default:
                    continue;
            }

            // Every case that reaches here has set header.
            if (header != null) {
                intent.putExtra("HEADER_DATA", header);
                intent.putExtra("CONTENT_DATA", content);
                intent.putExtra("DEEPLINK", deeplink);
                intent.putExtra("NOTIFICATION_ID", i);

                // RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm is due.
                am.set(AlarmManager.RTC_WAKEUP, delay + t, PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        }

        return null;
    }

}
