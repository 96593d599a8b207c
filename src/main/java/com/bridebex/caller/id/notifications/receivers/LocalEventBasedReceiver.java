/*
 * Turns in-app broadcasts into follow-up actions, and does nothing at all while notifications are
 * turned off in the settings. Five actions count as events. Each one increments a counter kept in
 * ConfigStore, and when the new count equals one of nine thresholds a DialogNotificationTask is
 * started, unless that dialog's flag is already set. Two other actions start a
 * MiscNotificationTask, and two more open MainActivity with a DEEPLINK extra. Any other action, or
 * a null intent or action, falls through every branch and is ignored.
 */
package com.bridebex.caller.id.notifications.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zentarel.ConfigStore;
import com.zentarel.DialogNotificationTask;
import com.zentarel.MiscNotificationTask;
import com.zentarel.Logger;
import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.MainActivity;

public class LocalEventBasedReceiver extends BroadcastReceiver {

    private static final String logTag = LocalEventBasedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // This check runs before the action is read, so while notifications are disabled no branch
        // runs. The event counter does not advance and the settings or banner-free screens are not
        // opened either.
        if (!CIApplication.getInstance(context.getApplicationContext()).getSettings().isNotificationEnabled()){
            return;
        }

        // Each of these five actions is counted the same way, so the counter measures total
        // activity, not one kind of event.
        if (intent != null && intent.getAction() != null && (intent.getAction().equals("com.bridebex.caller.id.SEARCH_SUCCELFUL") ||
                intent.getAction().equals("com.bridebex.caller.id.BLOCK") ||
                intent.getAction().equals("com.bridebex.caller.id.BACKUP") ||
                intent.getAction().equals("com.bridebex.caller.id.CONTACT_SAVED") ||
                intent.getAction().equals("com.bridebex.caller.id.SHARE"))) {

            // The cast relies on the application context being a CIApplication, the same object
            // that getInstance returned above.
            ConfigStore configStore = ((CIApplication) context.getApplicationContext()).getSettings();
            configStore.incrementEventCount();
            Logger.logDebug(logTag, "Local event registered! " + configStore.getEventCount());

            // The count is read after incrementing, so a stored 9 becomes 10 here and matches case
            // 10 on this very broadcast.
            int eventCount = configStore.getEventCount();
            // The thresholds repeat one pattern three times: 10, 60 and 120 use code 999; 20, 70
            // and 130 use code 1000; 30, 80 and 140 use code 1001. Any count not listed, including
            // every count above 140, shows no dialog.
            switch (eventCount) {
                case 140:
                    // Each case checks the flag paired with its code, so a code whose flag is set
                    // is skipped at every later threshold. Here isNotificationShare suppresses
                    // code 1001 at 30, 80 and 140.
                    if (!configStore.isNotificationShare()) {
                        (new DialogNotificationTask(context, 1001)).execute();
                    }
                    break;
                case 130:
                    if (!configStore.isNotificationFacebook()) {
                        (new DialogNotificationTask(context, 1000)).execute();
                    }
                    break;
                case 120:
                    if (!configStore.isNotificationRatingPlaystore()) {
                        (new DialogNotificationTask(context, 999)).execute();
                    }
                    break;
                case 80:
                    if (!configStore.isNotificationShare()) {
                        (new DialogNotificationTask(context, 1001)).execute();
                    }
                    break;
                case 70:
                    if (!configStore.isNotificationFacebook()) {
                        (new DialogNotificationTask(context, 1000)).execute();
                    }
                    break;
                case 60:
                    if (!configStore.isNotificationRatingPlaystore()) {
                        (new DialogNotificationTask(context, 999)).execute();
                    }
                    break;
                case 30:
                    if (!configStore.isNotificationShare()) {
                        (new DialogNotificationTask(context, 1001)).execute();
                    }
                    break;
                case 20:
                    if (!configStore.isNotificationFacebook()) {
                        (new DialogNotificationTask(context, 1000)).execute();
                    }
                    break;
                case 10:
                    if (!configStore.isNotificationRatingPlaystore()) {
                        (new DialogNotificationTask(context, 999)).execute();
                    }
                    break;
            }

        } else if (intent != null && intent.getAction() != null && intent.getAction().equals("com.bridebex.caller.id.BLOCK_FROM_AFTERCALL")) {
            // The extra may be absent, in which case a null number is logged and handed to the
            // task unchanged.
            String phonenumber = intent.getStringExtra("phonenumber");
            Logger.logDebug(logTag, "phonenumber " + phonenumber);
            (new MiscNotificationTask(context, 10000, phonenumber)).execute();
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals("com.bridebex.caller.id.FIRST_HIDDEN")) {
            (new MiscNotificationTask(context, 10002, null)).execute();
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals("com.bridebex.caller.id.FIRST_DECLINED_FOREIGN")) {
            // nothing is done for this event
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals("com.bridebex.caller.id.OPEN_SETTINGS_FROM_CALLDORADO")) {
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity,
            // and starting an activity from it without this flag fails.
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The caller's boolean is copied through, and it defaults to false when the extra is
            // missing.
            mainIntent.putExtra("fromCalldorado", intent.getBooleanExtra("fromCalldorado", false));
            // This branch and the next one build the same intent and differ only in the DEEPLINK
            // value, 4 here and 3 below.
            mainIntent.putExtra("DEEPLINK", 4);
            // Setting the package limits delivery to this app's own MainActivity.
            mainIntent.setPackage(context.getApplicationContext().getPackageName());
            context.startActivity(mainIntent);
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals("com.bridebex.caller.id.OPEN_BANNERFREE_FROM_CALLDORADO")) {
            // Same construction as the settings branch above, but with DEEPLINK 3.
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.putExtra("fromCalldorado", intent.getBooleanExtra("fromCalldorado", false));
            mainIntent.putExtra("DEEPLINK", 3);
            mainIntent.setPackage(context.getApplicationContext().getPackageName());
            context.startActivity(mainIntent);
        }
    }
}
