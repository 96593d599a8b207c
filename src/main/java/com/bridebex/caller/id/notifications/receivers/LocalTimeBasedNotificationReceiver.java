/*
 * Posts a notification described by the extras of an incoming broadcast, unless notifications are
 * disabled in the settings. onReceive reads the header, content, NOTIFICATION_ID and several
 * presence flags. It then builds either a MainActivity intent carrying deeplink extras or a share
 * chooser, and wraps that in a PendingIntent whose request code is the notification ID.
 * saveNotification appends the message to a JSON list kept in ConfigStore and refreshes the badge.
 * showNotification then logs an analytics event and posts the notification under the same ID, so a
 * later broadcast with that ID replaces both the notification and its PendingIntent.
 */
package com.bridebex.caller.id.notifications.receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zentarel.ConfigStore;
import com.zentarel.Logger;
import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.MainActivity;
import com.bridebex.caller.id.notifications.NotificationItem;
import com.bridebex.caller.id.notifications.NotificationList;
import com.google.android.gms.analytics.HitBuilders;

public class LocalTimeBasedNotificationReceiver extends BroadcastReceiver {

    private static final String logTag = LocalTimeBasedNotificationReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!CIApplication.getInstance(context.getApplicationContext()).getSettings().isNotificationEnabled()){
            return;
        }

        Logger.logInfo(logTag, "UserMessagesReceiver onReceive!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        // These empty defaults apply only when the intent or its extras are null; getStringExtra
        // returns null for a missing key, so header and message can still end up null.
        String header = "";
        String message = "";
        // With no NOTIFICATION_ID, 0 is used as both the PendingIntent request code and the
        // notification ID, so all such notifications overwrite one another.
        int what = 0;
        boolean openDialog = false;
        boolean useDeeplink = false;
        boolean misc_share = false;
        if (intent != null && intent.getExtras() != null) {
            header = intent.getStringExtra("HEADER_DATA");
            message = intent.getStringExtra("CONTENT_DATA");
            // Only the presence of DEEPLINK and MISC_SHARE is tested here; the DEEPLINK value
            // itself is read in the switch below.
            useDeeplink = intent.hasExtra("DEEPLINK");
            misc_share = intent.hasExtra("MISC_SHARE");
            what = intent.getIntExtra("NOTIFICATION_ID", 0);
            Logger.logDebug(logTag, "NOTIFICATION_ID " + what + ", header: " + header);
        }

        // Without a deeplink this intent carries no extras and simply opens MainActivity.
        Intent mainIntent = new Intent(context, MainActivity.class);

        Logger.logInfo(logTag, "useDeeplink: " + useDeeplink + ", "
                + (intent != null && intent.getExtras() != null ? intent.getExtras().get("HEADER_DATA") : null));

        // useDeeplink can only be true when the intent and its extras were non-null, so the intent
        // dereferences below are reached only with a real intent.
        if (useDeeplink) {
            Bundle extras = new Bundle();

            extras.putString("HEADER_DATA", header);
            extras.putString("CONTENT_DATA", message);

            // Cases 1 and 2 only copy the value. Any other value adds no DEEPLINK extra, but the
            // header and content are still attached at the putExtras call.
            switch (intent.getIntExtra("DEEPLINK",0)){
                case 0: // navigation center
                    mainIntent.putExtra("DEEPLINK",0);

                    // The same presence test sets openDialog, which saveNotification stores as the
                    // item's third boolean.
                    boolean hasDialog = intent.hasExtra("OPEN_DIALOG");
                    Logger.logInfo(logTag, "DEEPLINK_NAVIGATION_CENTER, openDialog " + hasDialog);
                    if (hasDialog){
                        Logger.logInfo(logTag, "OPEN_DIALOG " + intent.getIntExtra("OPEN_DIALOG", 999));
                        mainIntent.putExtra("OPEN_DIALOG", intent.getIntExtra("OPEN_DIALOG", 999));
                        openDialog = true;
                    }

                    break;
                case 1:
                    mainIntent.putExtra("DEEPLINK",1);
                    break;
                case 2:
                    mainIntent.putExtra("DEEPLINK",2);
                    break;
                case 3: // banner free
                    mainIntent.putExtra("DEEPLINK",3);

                    boolean specialOffer = intent.hasExtra("MISC_SPECIAL_OFFER");
                    Logger.logInfo(logTag, "DEEPLINK_BANNER_FREE, specialOffer " + specialOffer);
                    // This goes into the extras bundle rather than straight onto mainIntent, so it
                    // arrives only through the putExtras call that follows.
                    if (specialOffer) extras.putString("MISC_SPECIAL_OFFER","MISC_SPECIAL_OFFER");
                    break;
                default:
                    break;
            }

            // Extras are merged after the switch, so the HEADER_DATA and CONTENT_DATA strings sit
            // alongside the DEEPLINK and OPEN_DIALOG extras set in the cases above.
            mainIntent.putExtras(extras);
            mainIntent.setPackage(context.getApplicationContext().getPackageName());
        }

        PendingIntent pi;
        // A share notification takes priority: the mainIntent built above is discarded and tapping
        // opens a chooser instead. The chooser's title comes from MISC_SHARE_HEADER.
        if (misc_share){
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("*/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, intent.getStringExtra("MISC_SHARE_SUBJECT"));
            shareIntent.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("MISC_SHARE_TEXT"));

            // With FLAG_UPDATE_CURRENT, an existing PendingIntent with the same request code keeps
            // its identity but has its extras replaced by these new ones.
            pi = PendingIntent.getActivity(context, what, Intent.createChooser(shareIntent, intent.getStringExtra("MISC_SHARE_HEADER")), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = PendingIntent.getActivity(context, what, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // The message is stored in the list before it is shown, and that happens even when only
        // one of the two post paths below applies.
        saveNotification(context, header, message, openDialog);
        showNotification(context, pi, header, message, what);
    }

    private void showNotification(Context context, PendingIntent pendingIntent, String header, String content, int what) {
        Log.d(logTag, "notificationBuilder: starts");

        // One analytics event is sent for every notification posted, before any platform check.
        CIApplication.getInstance(context.getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(
                new HitBuilders.EventBuilder()
                        .setCategory("Notification")
                        .setLabel("Notification Send")
                        .setAction("view_notificationsend")
                        .build());

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.launcher_icon);

        // On Android O and later a notification needs a channel. The channel is registered just
        // before notify, and registering it again with the same ID on later calls is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("my_channel_01", "CIA", NotificationManager.IMPORTANCE_HIGH);
            Notification notification = new Notification.Builder(context)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_notification_icon)
                    .setColor(context.getResources().getColor(com.calldorado.android.R.color.colorPrimary))
                    .setLargeIcon(icon)
                    .setContentTitle(header)
                    .setContentText(content)
                    .setStyle(new Notification.BigTextStyle().bigText(content))
                    .setAutoCancel(true)
                    .setVibrate(new long[]{0,200})
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setChannelId("my_channel_01")
                    .build();
            mNotificationManager.createNotificationChannel(mChannel);
            mNotificationManager.notify(what, notification);
        }

        // The compat builder is always built, but it is posted only below O. Each call therefore
        // posts exactly one notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setColor(context.getResources().getColor(com.calldorado.android.R.color.colorPrimary))
                .setLargeIcon(icon)
                .setContentTitle(header)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(content))
                .setAutoCancel(true)
                .setVibrate(new long[]{0,200})
                .setPriority(Notification.PRIORITY_HIGH)
                .setVisibility(Notification.VISIBILITY_PUBLIC);

        if(Build.VERSION.SDK_INT  < Build.VERSION_CODES.O){
            mNotificationManager.notify(what, builder.build());
        }
    }

    private void saveNotification(Context context, String header, String content, boolean inUse) {
        // The current time becomes the item's timestamp.
        long time = System.currentTimeMillis();

        ConfigStore configStore = ((CIApplication) context.getApplicationContext()).getSettings();
        // This is a read-modify-write of the whole stored list: parse the JSON, append one item,
        // and write the entire array back.
        NotificationList notificationList = NotificationItem.fromJsonString(configStore.getNotifications());
        // The first two booleans always start as false, and the third records whether an
        // OPEN_DIALOG extra was present.
        notificationList.add(new NotificationItem(false, false, inUse, header, content, time));

        configStore.setNotifications(NotificationItem.toJsonArray(notificationList).toString());

        // The badge is refreshed only while a MainActivity instance exists; otherwise the count is
        // picked up from the stored list later.
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().refreshNotificationBadge();
        }
    }
}
