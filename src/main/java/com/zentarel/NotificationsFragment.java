/*
 * Shows the stored notification list and routes taps to dialogs. getView parses the notifications
 * from the settings' JSON string into one NotificationList, which the adapter, the click handler,
 * the delayed task and handleOpenDialog all share and mutate in place; saving means serializing
 * that list back to JSON. Interactive notifications are mapped to a dialog code (999, 1000 or
 * 1001) and opened through handleOpenDialog, which also runs when the fragment is created with an
 * OPEN_DIALOG argument. Two seconds after the view is built, every notification is marked seen and
 * saved, and only after that does onResume refresh the list.
 */
package com.zentarel;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.SuperFragment;
import com.bridebex.caller.id.notifications.NotificationAdapter;
import com.bridebex.caller.id.notifications.NotificationItem;
import com.bridebex.caller.id.notifications.NotificationList;
import com.bridebex.caller.id.views.dialogs.DialogHandler;

public class NotificationsFragment extends SuperFragment {

    public static final String TAG = "qu";

    private ListView listView;
    private NotificationAdapter adapter;
    private ConfigStore userData;
    private NotificationList notifications;
    private View emptyView;

    /**
     * Set only by the delayed mark-all-seen task; until then onResume leaves the adapter alone.
     */
    private boolean loaded = false;

    @Override
    public View getView(View parentView) {
        // Kept in a field because the click handler, the delayed task and the dialog listeners all
        // write through it.
        userData = getCiaApplication().getSettings();
        listView = (ListView) parentView.findViewById(R.id.fragment_notification_lv);
        emptyView = parentView.findViewById(R.id.notificationEmptyView);

        ImageView emptyImage = (ImageView) emptyView.findViewById(R.id.emptyViewIcon);
        emptyImage.setImageResource(R.drawable.img_notification_empty);

        // Parsed each time the view is built; the adapter shows this same list object, so in-place
        // changes appear once the adapter is notified.
        notifications = NotificationItem.fromJsonString(userData.getNotifications());
        adapter = new NotificationAdapter(getMainActivity(), notifications, new NotificationAdapter.NotificationListener() {
            @Override
            public void onNotificationClick(final NotificationItem notificationItem) {
                // Interactive items go through the same bundle path as the OPEN_DIALOG argument;
                // other items just show their header and content in a plain dialog.
                if (notificationItem.isInteraction()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("HEADER_DATA", notificationItem.getHeader());
                    bundle.putString("CONTENT_DATA", notificationItem.getContent());

                    int which;
                    // Picks the dialog code by matching the header against localized strings:
                    // notification_event_rate_header gives 999, notification_event_facebook_header
                    // gives 1000, and any other header gives 1001, the share dialog.
                    if (notificationItem.getHeader().equals(getString(R.string.notification_event_rate_header))) {
                        which = 999;
                    } else if (notificationItem.getHeader().equals(getString(R.string.notification_event_facebook_header))) {
                        which = 1000;
                    } else {
                        which = 1001;
                    }

                    bundle.putInt("OPEN_DIALOG", which);
                    handleOpenDialog(bundle);
                } else {
                    DialogHandler dialogHandler = new DialogHandler(getMainActivity());
                    dialogHandler.showNotificationDialog(notificationItem.getHeader(), notificationItem.getContent());
                }
                // refresh
                notifications.findByTimestamp(notificationItem.getTimestamp()).setRead(true);
                // The tapped item was just found by timestamp and marked read; handing the same
                // list back to the adapter redraws it, and the list is then written back to
                // settings as JSON.
                if (adapter != null) {
                    adapter.setNotificationList(notifications);
                    adapter.notifyDataSetChanged();
                }
                userData.setNotifications(NotificationItem.toJsonArray(notifications).toString());
            }
        });
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        // Created on the thread running getView, so the task runs on that thread's looper after
        // 2000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Marks every item seen and saves, and only then lets onResume refresh.
                if (notifications != null && userData != null) {
                    notifications.markAllSeen();
                    userData.setNotifications(NotificationItem.toJsonArray(notifications).toString());
                    loaded = true;
                }
            }
        }, 2000);

        // Resets the main activity's notification count at once, without waiting for the delayed
        // save.
        getMainActivity().setNotificationCount(0);

        Bundle args = getArguments();

        // An OPEN_DIALOG argument opens its dialog right away, using the bundle's HEADER_DATA and
        // CONTENT_DATA.
        if (args != null && args.containsKey("OPEN_DIALOG")) {
            handleOpenDialog(args);
        }
        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the delayed task has run, nothing is done here; the adapter already holds the
        // list from getView.
        if (loaded && adapter != null && notifications != null) {
            adapter.setNotificationList(notifications);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.action_notifications);
    }

    /**
     * Expects OPEN_DIALOG plus HEADER_DATA and CONTENT_DATA; a missing OPEN_DIALOG reads as 0,
     * which reaches the default case and opens nothing.
     */
    private void handleOpenDialog(Bundle bundle) {
        int dialogType = bundle.getInt("OPEN_DIALOG");
        String header = (String) bundle.get("HEADER_DATA");
        String content = (String) bundle.get("CONTENT_DATA");

        Logger.logDebug(TAG, "dialogType " + dialogType);

        // Matching is by header text, so when headers repeat only the item findByHeader returns is
        // marked; a null result just skips the marking.
        final NotificationItem item = notifications.findByHeader(header);
        if (item != null) {
            item.setRead(true);
        }

        // All three cases show the same yes/no dialog and differ only in what onYes does; both
        // answers mark the matched item seen and redraw the list.
        DialogHandler dialogHandler = new DialogHandler(getMainActivity());
        switch (dialogType) {
            case 999:
                dialogHandler.showDeeplinkDialog(header, content, new DialogHandler.DeeplinkChoiceListener() {
                    @Override
                    public void onYes() {
                        // Uses an empty package name when the activity or its package name is
                        // null.
                        String packageName = "";
                        if (getMainActivity() != null && getMainActivity().getPackageName() != null) {
                            packageName = getMainActivity().getPackageName();
                        }
                        // Tries the store app's market: scheme first; if no activity can handle
                        // it, opens the same listing as a web URL.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                        }
                        // Records the rating choice in settings before marking the item seen.
                        userData.setNotificationRatingPlaystore(true);
                        if (item != null) {
                            item.setSeen(true);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onNo() {
                        if (item != null) {
                            item.setSeen(true);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
            case 1001:
                dialogHandler.showDeeplinkDialog(header, content, new DialogHandler.DeeplinkChoiceListener() {
                    @Override
                    public void onYes() {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("*/*");
                        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_cia));
                        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_cia_content));
                        startActivity(Intent.createChooser(share, getString(R.string.share_cia)));
                        userData.setNotificationShare(true);
                        // Sends a custom SHARE broadcast as soon as the chooser opens, whether or
                        // not the user finishes sharing.
                        Intent intent = new Intent("com.bridebex.caller.id.SHARE");
                        getMainActivity().sendBroadcast(intent);
                        if (item != null) {
                            item.setSeen(true);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onNo() {
                        if (item != null) {
                            item.setSeen(true);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
            case 1000:
                dialogHandler.showDeeplinkDialog(header, content, new DialogHandler.DeeplinkChoiceListener() {
                    @Override
                    public void onYes() {
                        // Opens a fixed page URL through the main activity's URL handler, then
                        // records the choice in settings.
                        getMainActivity().getUrlHandler().openUrl("http://www.facebook.com/ExampleAppPage/");
                        userData.setNotificationFacebook(true);
                        if (item != null) {
                            item.setSeen(true);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onNo() {
                        if (item != null) {
                            item.setSeen(true);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
            // Other codes, including 0 from a missing key, open no dialog, although the matched
            // item has already been marked read.
            default:
                break;
        }
    }

    /**
     * The arguments may hold OPEN_DIALOG, HEADER_DATA and CONTENT_DATA so that a dialog opens as
     * soon as the view is built.
     */
    public static NotificationsFragment newInstance(Bundle args) {
        NotificationsFragment fragment = new NotificationsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public int fragmentLayoutResource() {
        return R.layout.fragment_notification;
    }

    @Override
    public boolean showSearchIconForFragment() {
        return false;
    }
}
