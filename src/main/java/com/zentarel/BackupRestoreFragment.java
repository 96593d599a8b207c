/*
 * Runs a contacts backup and restore screen. A logged-out user sees a login shortcut; a logged-in
 * user gets Backup and Restore buttons, and both need read and write contacts permission. Backup
 * first counts the device contacts on an AsyncTask. A worker thread then uploads one batch per
 * PingTask request and waits on a shared lock until that request's listener wakes it. Restore runs
 * a similar worker loop with VersionTask, fetching pages until the server marks the data end and
 * collecting matched RestoreListItem entries in the static restoreItems list. Both workers report
 * through ProgressListener and post status codes to messageHandler, which shows the outcome,
 * enables Restore or opens RestoreActivity.
 */
package com.zentarel;

import android.support.v4.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.SuperFragment;
import com.bridebex.caller.id.backup_contacts.RestoreActivity;
import com.bridebex.caller.id.communication.model.User;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Fragment that lets user backup and restore his contacts.
 */
public class BackupRestoreFragment extends SuperFragment {

    private static final String TAG = "mz";
    /**
     * Static, so it outlives any fragment instance. showRestoreDialog replaces it with a new list
     * on each restore, and buildRestoreItems appends to it from the download worker thread.
     */
    public static ArrayList<RestoreListItem> restoreItems = new ArrayList<>();
    /**
     * Set just before the app settings screen is opened from the permission dialog.
     */
    private boolean openedSettings;
    /**
     * Built with the no-argument constructor, so messages are delivered on the looper of the
     * thread that creates the fragment. The worker threads post their results here instead of
     * touching views. Status 666 follows a finished backup, 777 a restore with items to review,
     * 888 a restore where every kept item is already complete, and 999 a failed request.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            Bundle bundle;

            bundle = message.getData();
            // A message without a status key yields 0 and falls through to the default branch.
            int i = Integer.valueOf(bundle.getInt("status"));
            switch (i) {
                case 666:
                    // Re-enables the Restore button that getView disables while the user's backup
                    // count is 0.
                    ViewUtils.setEnabledWithAlpha(restoreButton, true);
                    CIApplication.getInstance(getActivity().getApplicationContext()).getSettings().getUser().setBackupCount(1);
                    SnackbarUtils.showStyled(rootLayout, getString(R.string.cia_backup_complete), R.drawable.ic_snackbar_success);
                    break;
                case 777:
                    Logger.logDebug("restore", "---DONE---");
                    // Done.
                    Intent restoreIntent = new Intent(getActivity(), RestoreActivity.class);
                    // The outcome of this activity is handled in onActivityResult.
                    startActivityForResult(restoreIntent, 3);
                    break;
                case 888:
                    // Contacts Up to date
                    SnackbarUtils.showStyled(rootLayout, getString(R.string.already_up_to_date), R.drawable.ic_snackbar_success);
                    break;
                case 999:
                    // The error snackbar is skipped once the fragment is detached, since getString
                    // needs an attached context.
                    if (isAdded()) {
                        // Error.
                        SnackbarUtils.showStyled(rootLayout, getString(R.string.cia_error_default), R.drawable.ic_snackbar_error);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Number of backup batches confirmed so far. The success callback writes it and the upload
     * loop reads it to decide when to stop.
     */
    int progressCount = 0;
    boolean syncFinished = false;
    /**
     * cancelled ends either worker loop. failed marks a request error, and the failure callbacks
     * always set it together with cancelled.
     */
    boolean cancelled = false;
    /**
     * Source of the device contacts to back up.
     */
    ContactDataSource contactStore;
    /**
     * Paging state of the current restore.
     */
    ContactRetrieveResponse restoreSession;
    /**
     * Bar in the restore dialog; buildRestoreItems reads its current value to move it forward.
     */
    ProgressBar progressBar;
    /**
     * Spinner shown by CountContactsTask while the device contacts are counted.
     */
    ProgressDialog progressDialog;
    private View restoreButton;
    boolean failed = false;
    /**
     * Monitor a worker thread waits on while one request is in flight. The request listener
     * notifies it on success and on failure.
     */
    private final Object lock = new Object();

    public BackupRestoreFragment() {
        // Required empty public constructor
    }

    public static BackupRestoreFragment newInstance() {
        BackupRestoreFragment fragment = new BackupRestoreFragment();
        return fragment;
    }

    /**
     * Both contact permissions are requested together. The answer arrives in
     * onRequestPermissionsResult, which does not look at the request code.
     */
    public void requestContactsPermission() {
        String[] permission = new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS};

        if (getActivity() != null) {
            requestPermissions(permission, 2);

        }
    }

    /**
     * True only when both permissions are granted; false while the fragment has no context.
     */
    public boolean hasContactsPermission() {
        if (getContext() != null) {
            return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    /**
     * Fills in the two button columns of the inflated view, choosing the branch from the stored
     * login flag. restoreButton is kept in a field so messageHandler can enable it later.
     */
    @Override
    public View getView(View contentView) {
        // Go to settings and log in to enable manual backup
        TextView restrictedText = (TextView) contentView.findViewById(R.id.backRestoreLoginDescription);
        final View backupButton = contentView.findViewById(R.id.backup);
        ImageView backupImage = (ImageView) backupButton.findViewById(R.id.buttonLayoutImage);
        TextView backupTitle = (TextView) backupButton.findViewById(R.id.buttonLayoutTitle);
        restoreButton = contentView.findViewById(R.id.restore);
        ImageView restoreImage = (ImageView) restoreButton.findViewById(R.id.buttonLayoutImage);
        TextView restoreTitle = (TextView) restoreButton.findViewById(R.id.buttonLayoutTitle);

        // Logged-out users get the description text, no Restore button, and a Backup column that
        // opens the login fragment instead.
        if (!getCiaApplication().getSettings().getLoggedInNew()) {
            restrictedText.setVisibility(View.VISIBLE);
            restoreButton.setVisibility(View.GONE);

            // Views for the Backup column.
            backupImage.setImageResource(R.drawable.ic_backup_login);
            backupImage.setBackgroundResource(R.color.button_light_color);
            backupTitle.setText(R.string.ax_main_login_title);

            backupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMainActivity().showFragment(LoginFragment.newInstance(true), getString(R.string.login),
                            false, true);
                    getMainActivity().setSelectedMenuId(9);
                }
            });
        } else {
            restrictedText.setVisibility(View.GONE);

            // Views for the Backup column.
            backupImage.setBackgroundResource(com.calldorado.android.R.color.colorPrimary);
            backupImage.setImageResource(R.drawable.ic_backup_arrow_up);
            backupTitle.setText(R.string.backup_contacts_header);

            // Created only for logged-in users. The upload loop and CountContactsTask read from
            // it, so it stays null in the logged-out branch.
            contactStore = new ContactDataSource(getActivity().getApplicationContext());

            backupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Without both permissions a click only requests them, and the user has to tap
                    // again once they are granted.
                    if (hasContactsPermission()) {
                        Logger.logDebug(TAG, "backup click");
                        // The task executes itself in its constructor, so creating it is enough to
                        // start counting.
                        new CountContactsTask(new BackupCountListener() {
                            @Override
                            public void onCounted(BackupCount count) {
                                if (count.getCount() == 0) {
                                    // No contacts!
                                    SnackbarUtils.showStyled(rootLayout,
                                            getString(R.string.ax_contact_none),
                                            R.drawable.ic_snackbar_error);
                                } else {
                                    // One more pass than there are whole pages of 200. For
                                    // example, 450 contacts give 450 / 200 = 2 pages and max 3,
                                    // while 150 contacts give 0 pages and max 1.
                                    int max = count.getPageCount() + 1;
                                    showBackupDialog(max);

                                    // Mark contacts backup tracking
                                    CIApplication app = CIApplication.getInstance(getActivity().getApplicationContext());
                                    app.getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER)
                                            .send(new HitBuilders.EventBuilder()
                                                    .setCategory("Backup Contacts")
                                                    .setLabel("Start Backup")
                                                    .setAction("click_startbackup")
                                                    .build());
                                }

                            }
                        });
                    } else {
                        requestContactsPermission();
                    }
                }
            });

            // Views for the Restore column.
            restoreImage.setBackgroundResource(R.color.turquoise);
            restoreImage.setImageResource(R.drawable.ic_backup_arrow_down);
            restoreTitle.setText(R.string.ax_backup_restore_list_header);

            restoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasContactsPermission()) {
                        Logger.logDebug(TAG, "restore click");
                        showRestoreDialog();

                        // Mark contacts restore tracking
                        CIApplication app = CIApplication.getInstance(getActivity().getApplicationContext());
                        app.getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER)
                                .send(new HitBuilders.EventBuilder()
                                        .setCategory("Update Contacts")
                                        .setLabel("Start Update")
                                        .setAction("click_startupdate")
                                        .build());
                    } else {
                        requestContactsPermission();
                    }
                }
            });

            // Restore stays disabled until a backup has been recorded; status 666 enables it.
            if (CIApplication.getInstance(getActivity().getApplicationContext()).getSettings().getUser().getBackupCount() == 0) {
                ViewUtils.setEnabledWithAlpha(restoreButton, false);
            }
        }
        return contentView;
    }

    @Override
    public int fragmentLayoutResource() {
        return R.layout.fragment_backup_restore;
    }

    @Override
    public String getTitle() {
        return getString(R.string.cia_menu_backup);
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public boolean showSearchIconForFragment() {
        return false;
    }

    /**
     * Resets the shared run state, shows a dialog whose bar runs from 0 to max, and starts the
     * upload thread. The listener below is called from that thread.
     */
    private void showBackupDialog(int max) {
        cancelled = false;
        progressCount = 0;
        failed = false;
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //set content area
        dialog.setContentView(R.layout.dialog_backup_dialog);
        dialog.show();
        final ProgressBar pb = (ProgressBar) dialog.findViewById(R.id.progress);
        pb.setProgress(0);
        pb.setMax(max);

        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes the dialog. cancelled is not changed, so the upload loop goes on
                // until it reaches max or a request fails.
                dialog.dismiss();
            }
        });
        backupContacts(max, new ProgressListener() {
            @Override
            public void onProgress(int value) {
                pb.setProgress(value);
            }

            @Override
            public void onComplete() {
                // Failure sets cancelled, so this branch runs only when the loop ended on its
                // count or on detachment. On detachment getActivity is null, so it is skipped as
                // well.
                if (!cancelled && getActivity() != null && getActivity().getApplicationContext() != null) {

                    CIApplication app = CIApplication.getInstance(getActivity().getApplicationContext());
                    app.getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                            .setCategory("Backup Contacts")
                            .setLabel("Backup Completed")
                            .setAction("view_backupcompleted")
                            .build());

                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("status", 666);
                    message.setData(bundle);
                    // The backup count is stored before posting, and the handler sets it again on
                    // the UI thread.
                    User user = CIApplication.getInstance(getActivity().getApplicationContext()).getSettings().getUser();
                    user.setBackupCount(1);
                    CIApplication.getInstance(getActivity().getApplicationContext()).getSettings().setUser(user);
                    messageHandler.sendMessage(message);
                }
                // failed is only ever set together with cancelled, so this branch and the success
                // branch above never both run.
                if (failed) {
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("status", 999);
                    message.setData(bundle);
                    messageHandler.sendMessage(message);
                }

                // The dialog may already have been closed with the Cancel button.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Logger.logDebug("BACKUP", "DONE");
            }

            @Override
            public void onMax(int value) {

            }
        });
    }

    /**
     * One batch per loop pass. The pass sends the batch and then blocks until the request reports
     * back. The loop ends on failure, when the fragment is detached, or once progressCount reaches
     * packageCount.
     */
    private void backupContacts(final int packageCount, final ProgressListener listener) {
        Logger.logDebug(TAG, "Package count = " + packageCount);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Example with packageCount 3: successes move progressCount from 0 to 1, 2 and 3,
                // and the loop exits before a fourth batch. A failure sets cancelled, so the loop
                // exits after the current pass.
                while (progressCount < (packageCount) && !cancelled) {
                    Logger.logDebug(TAG, "Start update progress = " + progressCount);

                    // Get a batch of contacts to backup
                    JSONArray contactsArray = contactStore.getBatch();

                    // If the fragment is detached, no request is sent and the loop ends.
                    if (getActivity() != null && getActivity().getApplicationContext() != null) {
                        String userId = CIApplication.getInstance(getActivity().getApplicationContext()).getSettings().getUser().getUserId();

                        // Package them nicely and send it away...
                        ContactBackupRequest request = new ContactBackupRequest(userId, contactsArray);
                        // The listener decides how the loop goes on: a success advances the count
                        // and the store, while a failure stops the loop.
                        PingTask task = new PingTask(getActivity(), new ActionListener() {
                            @Override
                            public void onResultSelected(ApiResponse result) {
                                progressCount = progressCount + 1;
                                Logger.logDebug(TAG, "Progress = " + progressCount);
                                listener.onProgress(progressCount);

                                // The contact store is advanced only here, after a successful
                                // request.
                                contactStore.advance();
                                // notify needs the monitor, which the worker holds until its wait
                                // releases it.
                                synchronized (lock) {
                                    lock.notify();
                                }

                            }

                            @Override
                            public void onOfferSelected(ResultCode resultCode) {
                                // Setting cancelled stops the loop after this pass, and failed
                                // makes onComplete post status 999.
                                cancelled = true;
                                failed = true;
                                synchronized (lock) {
                                    lock.notify();
                                }

                                if (getMainActivity() != null) {
                                    SnackbarUtils.showStyled(rootLayout,
                                            getString(R.string.error_generic).replaceAll("##", resultCode.toString()),
                                            R.drawable.ic_snackbar_error);
                                }
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
                        // Send the task to server.
                        try {
                            // execute and wait run under the same monitor. A listener on another
                            // thread therefore cannot notify before the wait has started, and the
                            // wake-up is not lost.
                            synchronized (lock) {
                                task.execute(ContactBackupRequest.toJson(request));
                                lock.wait();
                            }
                        } catch (InterruptedException e) {
                            // An interrupt ends the wait early. The loop then rechecks its
                            // condition and can start another pass even though no callback has
                            // run.
                            e.printStackTrace();
                        }
                    } else {
                        // Detached fragment: leave the loop. onComplete still runs but skips the
                        // success message because getActivity is null.
                        break;
                    }
                }
                // Runs once on the worker thread, whether the loop ended by count, failure or
                // detachment.
                listener.onComplete();
            }
        }).start();
    }

    /**
     * Shows the download dialog, resets the shared flags and the paging session, then starts the
     * download thread. onComplete chooses between status 888, 777 and 999.
     */
    private void showRestoreDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //set content area
        dialog.setContentView(R.layout.dialog_restore_downloading);
        dialog.show();
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        progressBar = (ProgressBar) dialog.findViewById(R.id.progress);
        progressBar.setProgress(0);


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Logger.logDebug("restore", "restore start");
        cancelled = false;
        failed = false;
        syncFinished = false;
        // A fresh list, so items from an earlier restore are not counted again.
        restoreItems = new ArrayList<>();
        restoreSession = new ContactRetrieveResponse();
        // A total count of "0" with dataEnd false is what the response handler checks to treat the
        // next response as the first one and call onMax. The same "0" is also sent with the first
        // request.
        restoreSession.setTotalCount("0");
        restoreSession.setDataEnd(false);
        downloadRestoreItems(new ProgressListener() {
            @Override
            public void onProgress(int value) {
                progressBar.setProgress(value);
            }

            @Override
            public void onMax(int value) {
                progressBar.setMax(value);
            }

            @Override
            public void onComplete() {
                // cancelled is false here only if the loop ended because syncFinished became true,
                // that is, after the server reported the data end.
                if (!cancelled) {
                    dialog.dismiss();


                    // Checking if items are up to date or whether they has been downloaded
                    boolean listUpToDate = true;
                    // An empty list leaves listUpToDate true, so a restore that kept no items
                    // reports status 888.
                    for (RestoreListItem entry : restoreItems) {
                        if (!entry.getEntry().isComplete()) {
                            listUpToDate = false;
                            break;
                        }
                    }

                    // If all received contacts are already present, report them as up to date
                    if (listUpToDate) {

                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("status", 888);
                        message.setData(bundle);
                        messageHandler.sendMessage(message);

                    } else {


                        CIApplication app = CIApplication.getInstance(getActivity().getApplicationContext());
                        app.getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                                .setCategory("Update Contacts")
                                .setLabel("Update Completed")
                                .setAction("view_updatecompleted")
                                .build());

                        // Go to restore matches page to register user decision
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("status", 777);
                        message.setData(bundle);
                        messageHandler.sendMessage(message);
                    }
                }
                // Detachment sets cancelled without failed, so in that case no message is posted
                // at all.
                if (failed) {
                    dialog.dismiss();
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("status", 999);
                    message.setData(bundle);
                    messageHandler.sendMessage(message);

                }
            }
        });
    }

    /**
     * Grabs all the contacts from the server and builds the list of {@link RestoreListItem}s
     * that can be shown in a list view.
     * <p>
     * Requests pages from the server one after another until the server reports the end of the
     * data, parsing each page as it arrives.
     *
     * @param listener A listener that receives the maximum, the progress of the parsing and the
     *                 completion of the download.
     */
    private void downloadRestoreItems(final ProgressListener listener) {
        new Thread(new Runnable() {

            // Initialised when the Runnable is constructed on the calling thread, while
            // getActivity is still non-null. The worker never reads the user id from the activity
            // again.
            String userId = CIApplication.getInstance(getActivity().getApplicationContext()).getSettings().getUser().getUserId();

            @Override
            public void run() {
                while (!syncFinished && !cancelled) {
                    Activity activity = getActivity();
                    // Setting cancelled without failed makes onComplete post no message.
                    if (activity == null) {
                        cancelled = true;
                        break;
                    }
                    // Each request carries the total count of the latest response, because
                    // restoreSession is replaced after every page.
                    ContactRetrieveRequest request = new ContactRetrieveRequest(userId, restoreSession.getTotalCount());
                    VersionTask task = new VersionTask(activity.getApplicationContext(), new ActionListener() {
                        @Override
                        public void onResultSelected(ApiResponse result) {
                            ContactRetrieveResponse response = (ContactRetrieveResponse) result;
                            ContactRestorer restorer = new ContactRestorer(response);
                            ContactList contacts = restorer.parseContacts();


                            // True only for the first response of a session, while restoreSession
                            // still holds the values set in showRestoreDialog. The bar's maximum
                            // is read from the response's contact id as an integer.
                            if (restoreSession.getTotalCount().equalsIgnoreCase("0") && !restoreSession.getDataEnd()) {
                                Logger.logDebug(TAG, "max = " + response.getContactId());
                                listener.onMax(Integer.parseInt(response.getContactId()));
                            }

                            // Items are built before restoreSession moves on, so the progress bar
                            // keeps counting parsed contacts across all pages.
                            buildRestoreItems(contacts, listener);


                            restoreSession = response;
                            // The server's data-end flag stops the loop after this page.
                            syncFinished = restoreSession.getDataEnd();

                            Logger.logDebug(TAG, "on Success");
                            synchronized (lock) {
                                lock.notify();
                            }
                        }

                        @Override
                        public void onOfferSelected(ResultCode resultCode) {
                            Logger.logDebug(TAG, "onFailed");
                            // Stops the loop and makes onComplete post status 999.
                            cancelled = true;
                            failed = true;
                            synchronized (lock) {
                                lock.notify();
                            }

                            if (getMainActivity() != null) {
                                SnackbarUtils.showStyled(rootLayout,
                                        getString(R.string.error_generic).replaceAll("##", resultCode.toString()),
                                        R.drawable.ic_snackbar_error);
                            }
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });

                    // Send the task to server.
                    try {
                        // Same hand-off as in the backup loop: the monitor is held from execute
                        // until wait releases it, so the listener's notify cannot come too early.
                        synchronized (lock) {
                            task.execute(ContactRetrieveRequest.toJson(request));
                            lock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Runs once on the worker thread after the last page, a failure or detachment.
                listener.onComplete();
            }
        }).start();
    }

    /**
     * For each contact in the given list, build a {@link RestoreListItem} to be shown in a list
     * display, and add it to {@link #restoreItems}.
     *
     * @param list     The list of contacts to parse.
     * @param listener A progress listener that gives you the progress of the internal parsing.
     */
    private void buildRestoreItems(ContactList list, ProgressListener listener) {
        // Runs on the download worker thread, once per parsed contact.
        for (int i = 0; i < list.getContacts().size(); i++) {
            ContactImage contact = new ContactImage();
            contact.contact = list.getContacts().get(i);
            // Built from the first structured name; an empty result falls back to the display name
            // below.
            contact.name = buildContactName(contact.contact);
            contact.photo = Contact2.getPhoto(contact.contact, true);
            // If a name couldn't be put together, fall back to the display name
            if (contact.name.isEmpty()) {
                contact.name = Contact2.buildDisplayName(contact.contact);
            }

            // Looks up the restored contact with data in stores
            ContactLookup match = findMatchingContact(contact.contact.getDetails());


            // A local match replaces the shown name when it has one; otherwise it supplies its
            // number as the detail. In the first case the detail is not set from the match.
            if (match != null) {
                // A match exists in the database!

                if (match.hasName()) {
                    contact.name = match.getName();
                } else {
                    contact.detail = match.getNumber();
                }

                contact.provider = match;
                contact.setFound(true);
            } else {
                // No match in the database, just show said details.
                contact.detail = Contact2.getDetailText(contact.contact);
                contact.setFound(false);
            }

            // Update the listener with the 'progress'.
            listener.onProgress(progressBar.getProgress() + 1);

            RestoreListItem entry = new RestoreListItem(contact, false);

            // Only entries with non-empty detail text reach restoreItems, and only those take part
            // in the up-to-date check in showRestoreDialog.
            if (TextUtils.isEmpty(contact.getDetail())) {
                // Ignore it for now.
            } else {
                restoreItems.add(entry);
            }

        }

    }

    /**
     * Joins the first structured name's city, name, nickname and phone, in that order, with single
     * spaces, skipping parts that are null or empty. For example, city "A", no name, nickname "B"
     * and no phone give "A B". Returns an empty string when there is no structured name.
     */
    private String buildContactName(Contact2 contact) {

        String name;
        if (Contact2.firstStructuredName(contact) != null) {
            name = "";
            if (Contact2.firstStructuredName(contact).getCity() != null && !Contact2.firstStructuredName(contact).getCity().isEmpty()) {
                name = Contact2.firstStructuredName(contact).getCity();
            }
            if (Contact2.firstStructuredName(contact).getName() != null && !Contact2.firstStructuredName(contact).getName().isEmpty()) {
                if (name.isEmpty()) {
                    name = Contact2.firstStructuredName(contact).getName();
                } else {
                    name = name + " " + Contact2.firstStructuredName(contact).getName();
                }
            }
            if (Contact2.firstStructuredName(contact).getNickname() != null && !Contact2.firstStructuredName(contact).getNickname().isEmpty()) {
                if (name.isEmpty()) {
                    name = Contact2.firstStructuredName(contact).getNickname();
                } else {
                    name = name + " " + Contact2.firstStructuredName(contact).getNickname();
                }
            }

            if (Contact2.firstStructuredName(contact).getPhone() != null && !Contact2.firstStructuredName(contact).getPhone().isEmpty()) {
                if (name.isEmpty()) {
                    name = Contact2.firstStructuredName(contact).getPhone();
                } else {
                    name = name + " " + Contact2.firstStructuredName(contact).getPhone();
                }
            }
        } else {
            name = "";
        }

        return name;
    }

    /**
     * Looks up the content provider and returns the first contact that has a {@link ContactLookup}
     * representation.
     *
     * @param details The details from a ContactImage object.
     * @return If a match was found, a {@link ContactLookup} object representing it, otherwise <code>null</code>.
     */
    private ContactLookup findMatchingContact(List<ContactDetail> details) {
        ContactLookup match = null;
        boolean conRetrieved = false;
        try {

            // Phone details are looked up with loadEntry, and a hit ends the search. After the
            // first phone miss, conRetrieved stays true, so findEntry is tried only for non-phone
            // details that come before that miss. Example: [email, phone that misses, email] tries
            // findEntry, then loadEntry, then nothing.
            for (int i = 0; i < details.size(); i++) {
                ContactDetail detail = details.get(i);
                if (detail.isPhone()) {
                    match = DataProvider.getInstance().loadEntry(getActivity().getApplicationContext(), detail.getValue());
                    if (match != null) {
                        break;
                    } else {
                        conRetrieved = true;
                    }
                }
                if (!conRetrieved) {
                    match = DataProvider.getInstance().findEntry(getActivity().getApplicationContext(), detail.getValue());
                    if (match != null) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the search. match is null at that point, since a found match
            // breaks out of the loop first.
            Logger.logDebugWithThrowable("adaffix", "checkContact", e);
        }
        return match;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code and a non-null result extra are checked, not the request code.
        if (resultCode == Activity.RESULT_OK && data.getStringExtra("result") != null) {
            SnackbarUtils.showStyled(rootLayout, getString(R.string.cia_restore_complete), R.drawable.ic_snackbar_success);
        }
    }


    /**
     * If the user can still be asked, or both permissions are already held, only a toast is shown.
     * When the rationale flag is false and permission is missing, as after a permanent denial, the
     * app settings dialog is offered instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean showRationaleContacts = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


            // Checked only on Android 6.0 and later, where runtime permissions and this call
            // exist.
            showRationaleContacts = shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
        }
        Log.d(TAG, "onRequestPermissionsResult: showRationaleContacts" + showRationaleContacts);
        Log.d(TAG, "onRequestPermissionsResult: contactPermission" + hasContactsPermission());

        if (showRationaleContacts
                || hasContactsPermission()) {

            Toast.makeText(getContext(), R.string.permission_required_backup_restore, Toast.LENGTH_SHORT).show();
        } else {
            Log.d(TAG, "onRequestPermissionsResult: denied don't show");
            showPermissionSettingsDialog();
        }
    }

    private void showPermissionSettingsDialog() {
        // Confirming opens this app's system details screen in a new task and closes the dialog.
        getMainActivity().getDialogHandler().showPermissionDialog(getString(R.string.enable_permission_contact_restore_backup), new ConfigListener() {
            @Override
            public void onConfigChanged() {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getContext().getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                openedSettings = true;
                startActivity(intent);
                getMainActivity().getDialogHandler().dismissDialog();
            }
        });
    }


    /**
     * Called from the worker threads. onMax sets the bar's maximum and is used only by the restore
     * download, onProgress sets the bar's value, and onComplete runs once when a loop ends.
     */
    public interface ProgressListener {
        void onProgress(int value);

        void onMax(int value);

        void onComplete();
    }

    /**
     * Receives the device contact count once counting has finished, on the UI thread.
     */
    public interface BackupCountListener {
        void onCounted(BackupCount backupCount);
    }

    /**
     * Starts itself from its constructor, so callers only construct it; a given AsyncTask instance
     * can be executed once.
     */
    class CountContactsTask extends AsyncTask<Void, Void, Void> {
        private BackupCountListener callback;
        private BackupCount result = new BackupCount();

        public CountContactsTask(BackupCountListener callback) {
            this.callback = callback;
            super.execute();
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before counting starts; the user cannot cancel it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Processing...");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            int total = contactStore.getCount();
            Logger.logDebug(TAG, "ResultLength: " + total);
            // Integer division: 199 contacts give 0 pages, and 200 give 1.
            int pages = total / 200;
            result.setCount(total);
            result.setPageCount(pages);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Runs on the UI thread after the spinner is closed.
            callback.onCounted(result);
        }
    }


}
