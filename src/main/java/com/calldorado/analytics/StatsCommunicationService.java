/*
 * Queues analytics work on a background job service and handles each queued Intent by its action
 * string: storing one or several event strings in the local EventStore, posting a batch of stored
 * events to a stats URL from the client config, or sending active and inactive pings. The static
 * enqueue methods tag an Intent with an action and pass it to enqueueWork, swallowing any
 * exception so callers never see it. onHandleWork does nothing unless stats are enabled in the
 * client config, then switches on the action. A dispatch fetches a batch sized by memory and a
 * server row limit, posts it, marks the batch as success or failure, reports it through StatsUtils
 * and schedules the next dispatch. Saving a consent-revoked event queues an extra dispatch so that
 * event is sent promptly.
 */
package com.calldorado.analytics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import app.broadcast.Preferences;
import com.calldorado.android.CalldoradoApplication;
import com.zentarel.Logger;
import com.calldorado.android.service.JobIntentServiceCDO2;
import com.calldorado.util.NetworkUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

/**
 * Every entry point runs through enqueueWork, so all work for this service is handled by
 * onHandleWork and its action switch rather than by callers directly.
 */
public class StatsCommunicationService extends JobIntentServiceCDO2 {
    private static final String TAG = StatsCommunicationService.class.getSimpleName();

    /**
     * Builds a fresh Intent with the ping action; onHandleWork answers it by sending a ping and
     * scheduling the next one.
     */
    public static void enqueuePing(Context context) {
        Intent intent = new Intent(context, StatsCommunicationService.class);
        intent.setAction("com.calldorado.stats.action.ping_event");
        Logger.logDebug(TAG, "insertStatEvent - intent=" + intent.toString());
        try {
            enqueueWork(context, StatsCommunicationService.class, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as enqueuePing but with the inactive ping action, which leads to sendInactivePing and
     * scheduleInactivePing in onHandleWork.
     */
    public static void enqueueInactivePing(Context context) {
        Intent intent = new Intent(context, StatsCommunicationService.class);
        intent.setAction("com.calldorado.stats.action.inactive_ping_event");
        Logger.logDebug(TAG, "insertStatEvent - intent=" + intent.toString());
        try {
            enqueueWork(context, StatsCommunicationService.class, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the action on the caller's own Intent, so the caller must already have put the
     * event string, the timestamp and the ad unit id extras that the insert branch reads.
     */
    public static void enqueueInsertStatEvent(Context context, Intent intent) {
        intent.setAction("com.calldorado.stats.action.insert_stat_event");
        Logger.logDebug(TAG, "insertStatEvent - intent=" + intent.toString());
        try {
            enqueueWork(context, StatsCommunicationService.class, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller's Intent must carry the event array extra; the handler loops over that list and
     * stores each entry with one shared timestamp and ad unit id.
     */
    public static void enqueueStatArrayEvent(Context context, Intent intent) {
        intent.setAction("com.calldorado.stats.action.dispatch_stat_array_event_string");
        Logger.logDebug(TAG, "insertStatArrayEvent - intent=" + intent.toString());
        try {
            enqueueWork(context, StatsCommunicationService.class, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queued both by other callers and by saveEvent after a consent-revoked event, so one dispatch
     * can follow directly after another.
     */
    public static void enqueueDispatchStatEvent(Context context) {
        Intent intent = new Intent(context, StatsCommunicationService.class);
        intent.setAction("com.calldorado.stats.action.dispatch_stat_event");
        try {
            enqueueWork(context, StatsCommunicationService.class, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onHandleWork(Intent intent) {
        // Checked before reading the action, so when stats are disabled every action is dropped,
        // including pings and event inserts, and nothing is stored for later.
        final boolean enabled = CalldoradoApplication.getInstance(this).getClientConfig().isStatsEnabled();
        if(!enabled) {
            Logger.logDebug(TAG, "Skipping event logging, disabled from server or locally. ServerEnabledStats=" + enabled);
            return;
        }

        // A null Intent or an Intent without an action leaves action null, and the switch is
        // skipped entirely.
        String action = null;
        if(intent != null) {
            action = intent.getAction();
        }

        if (action != null) {
            switch (action) {
                case "com.calldorado.stats.action.dispatch_stat_event":
                    Logger.logDebug(TAG, "ACTION_DISPATCH_STAT_EVENT");

                    // Fetch a batch of stored events, limited to 80% of the available memory
                    // and to the row limit from the server, and send them in a single request.
                    EventStore storage = EventStore.getInstance(this);
                    // Current free memory from the system is the basis for the byte budget passed
                    // to fetchBatch below.
                    ActivityManager actManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
                    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                    actManager.getMemoryInfo(memInfo);

                    final int rowsLimitFromServer = CalldoradoApplication.getInstance(StatsCommunicationService.this).getClientConfig().getStatsRowLimit();
                    Logger.logDebug(TAG, "Row limit from server = " + rowsLimitFromServer);

                    // The budget is 80% of free memory; for example availMem of 500,000,000 bytes
                    // gives Math.round(400,000,000.0) = 400,000,000, passed with the server row
                    // limit, so both bounds cap the batch size.
                    final StatsBatch rows = storage.fetchBatch(
                            Math.round(memInfo.availMem * 0.8),
                            rowsLimitFromServer);

                    // With nothing stored no request is made, but the next dispatch is still
                    // scheduled so stored events are picked up on a later run.
                    if(rows.isEmpty()) {
                        Logger.logDebug(TAG, "Rows are empty, returning");
                        StatsUtils.scheduleDispatch(this);

                        return;
                    }
                    Logger.logInfo(TAG, "Trying to dispatch " + rows.size() + " event(s) in this batch");

                    final String requestParameters = StatsUtils.getRequestParameters(StatsCommunicationService.this);
                    final String allEvents = rows.toEventString();
                    Logger.logDebug(TAG, "allEvents = " + allEvents);

                    // The body is the parameter string with the event string appended directly,
                    // with no separator added here, so both helpers must produce text that joins
                    // into a valid form-encoded body.
                    final String requestContent = requestParameters + allEvents;
                    Logger.logInfo(TAG, "Dispatching event: " + requestContent);

                    // Create the url request with the proper parameters
                    HttpURLConnection urlConnection = null;
                    boolean isSuccessfulRequest;
                    try {
                        //Create connection
                        final String url = CalldoradoApplication.getInstance(StatsCommunicationService.this).getClientConfig().getStatsUrl();
                        Logger.logDebug(TAG, "url = " + url);
                        final URL urlFull = new URI(url).toURL();
                        urlConnection = (HttpURLConnection) urlFull.openConnection();
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
                        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        urlConnection.setRequestProperty("Content-Length", Integer.toString(requestContent.length()));
                        // Connect and read each get 10 seconds; running past either one raises
                        // SocketTimeoutException, which the first catch below reports as a failed
                        // round.
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setReadTimeout(10000);
                        urlConnection.setUseCaches(false);
                        urlConnection.setDoOutput(true);
                        // A chunk length of 0 selects the default chunk size, so the body is
                        // streamed in chunks instead of being buffered to a fixed length.
                        urlConnection.setChunkedStreamingMode(0);
                        // Getting the output stream opens the connection, so the body is written
                        // before the connect call below, which then has no further effect.
                        OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
                        Writer writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                        writer.write(requestContent);
                        writer.flush();
                        writer.close();
                        os.close();
                        //connect
                        urlConnection.connect();
                        Logger.logDebug(TAG, rows.size() + " event(s) strings dispatched");
                        // Reading the response code waits for the server reply; only 200 counts as
                        // success, so any other status, including other 2xx codes, marks the batch
                        // as failed.
                        final int requestStatusCode = urlConnection.getResponseCode();
                        if (requestStatusCode == HttpURLConnection.HTTP_OK) {
                            Logger.logDebug(TAG, "RequestStatusCode from statserver: " + requestStatusCode);
                            isSuccessfulRequest = true;
                            Logger.logInfo(TAG, "Successfully dispatched " + rows.size() + " event(s) with the following rowIds " + rows.toString());
                        } else {
                            isSuccessfulRequest = false;
                            Logger.logWarning(TAG, "Http request failed with requestStatusCode: " + requestStatusCode);
                            Logger.logWarning(TAG, "Failed to dispatch " + rows.size() + " event(s)");
                        }
                    } catch (SocketTimeoutException ex) {
                        isSuccessfulRequest = false;
                        Logger.logError(TAG, "Stat transmission failed because of a SocketTimeoutException! The batch of " + rows.size() + " events not sent this round.");
                    } catch (Exception e) {
                        isSuccessfulRequest = false;
                        Logger.logError(TAG, "Stat transmission failed! The batch of " + rows.size() + " events not sent this round.      exception = " + e.getMessage());
                    } finally {
                        //close connection
                        Logger.logDebug(TAG, "finally");
                        // Runs on success and failure alike; the response code is read again only
                        // for logging, an IOException from it is logged and ignored, and
                        // disconnect then releases the connection.
                        if (urlConnection != null) {
                            try {
                                Logger.logDebug(TAG, "connection.getResponseCode() = " + urlConnection.getResponseCode());
                            } catch (IOException e) {
                                Logger.logDebug(TAG, "IOException on error response code");
                            }
                            urlConnection.disconnect();
                        }
                    }


                    // The rows are non-empty here because empty batches returned earlier, so the
                    // empty checks in both branches only log.
                    if (isSuccessfulRequest) {

                        if (rows.isEmpty()) {
                            // Not expected, an empty batch returns before dispatching
                            Logger.logError(TAG, "statBatchList is empty in reportSuccess");
                        } else {
                            rows.setDispatchResult(StatsBatch.DispatchResult.SUCCESS);
                            Logger.logInfo(TAG, "Handle dispatch completed reportSuccess for ids above");
                            StatsUtils.reportResult(StatsCommunicationService.this, rows);

                            // Once a batch holding the consent-revoked event is accepted,
                            // NetworkUtils.onConsentRevoked is called only after the server
                            // received it.
                            if (rows.containsEvent("user_consent_revoked_by_user")) {
                                NetworkUtils.onConsentRevoked(this);
                            }
                        }
                    } else {

                        if (rows.isEmpty()) {
                            // Not expected, an empty batch returns before dispatching
                            Logger.logError(TAG, "ids = null in reportError");
                        } else {
                            rows.setDispatchResult(StatsBatch.DispatchResult.FAILURE);
                            Logger.logInfo(TAG, "Handle dispatch completed reportError for ids above");
                            StatsUtils.reportResult(StatsCommunicationService.this, rows);


                            // If the consent-revoked event failed to send, a Toast is shown; it is
                            // posted to the main looper because onHandleWork runs off the main
                            // thread and Toast needs a thread with a looper.
                            if (rows.containsEvent("user_consent_revoked_by_user")) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(StatsCommunicationService.this,
                                                Preferences.getInstance(StatsCommunicationService.this).consentRevokedText.replace(": ## -", ","),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }

                    // Reached after every attempt, successful or not, so dispatching keeps running
                    // until a run finds the store empty, which also reschedules.
                    StatsUtils.scheduleDispatch(this);

                    break;
                case "com.calldorado.stats.action.dispatch_stat_array_event_string":

                    final ArrayList<String> eventStringList =
                            intent.getStringArrayListExtra("com.calldorado.stats.receiver.extra.event_array");
                    final long eventTimeStamp =
                            intent.getLongExtra("PARAM_EXTRA_EVENT_TIMESTAMP", 0);
                    final String adUnitIdString =
                            intent.getStringExtra("PARAM_EXTRA_AD_UNIT_ID_STRING");

                    // Each string is passed through saveEvent, so null or empty entries are
                    // skipped there and a consent-revoked entry also queues a dispatch.
                    for(String event : eventStringList) {
                        saveEvent(event, eventTimeStamp, adUnitIdString);
                        Logger.logInfo(TAG, "ACTION_PERMISSION_CLICK_EVENT: " + event);
                    }

                    break;
                case "com.calldorado.stats.action.insert_stat_event":

                    final String eventString =
                            intent.getStringExtra("com.calldorado.stats.receiver.extra.event_string");
                    final long eventTimestamp =
                            intent.getLongExtra("PARAM_EXTRA_EVENT_TIMESTAMP", 0);
                    final String adUnitidString =
                            intent.getStringExtra("PARAM_EXTRA_AD_UNIT_ID_STRING");
                    // Writes an event to the local database and dispatches right away
                    // if the user revoked the consent
                    saveEvent(eventString, eventTimestamp, adUnitidString);
                    break;
                case "com.calldorado.stats.action.ping_event":
                    Logger.logDebug(TAG, "ACTION_PING");

                    // Sending and then rescheduling keeps pings recurring; each handled ping
                    // queues the next.
                    StatsUtils.sendPing(this);
                    StatsUtils.schedulePing(this);
                    break;
                case "com.calldorado.stats.action.inactive_ping_event":
                    Logger.logDebug(TAG, "ACTION_PING_INACTIVE");

                    StatsUtils.sendInactivePing(this);
                    StatsUtils.scheduleInactivePing(this);
                    break;
                // Recognised but deliberately does nothing, so it neither reaches the default
                // branch nor logs an error.
                case "com.calldorado.stats.action.test":
                    break;
                // Any other action is only logged; no work is done.
                default:
                    Logger.logError(TAG, "Default case...");
            }
        }
    }

    /**
     * Save event to local database
     */
    private void saveEvent(String event, long eventTimeStamp, String adUnitIdString) {
        Logger.logDebug(TAG, "Saving event to local db: " + event);
        // Null or empty strings return before anything is inserted, so they never reach the store
        // or trigger a dispatch.
        if(event == null || TextUtils.isEmpty(event)) {
            return;
        }

        // The current version code is stored with each event, recording the version that produced
        // it rather than the one sending it.
        final String currentVersionCode = CalldoradoApplication.getInstance(this).getVersionCode();

        final StatEvent pendingEvent = new StatEvent(
                event,
                eventTimeStamp,
                adUnitIdString,
                currentVersionCode);
        final EventStore eventStore = EventStore.getInstance(this);
        // insert returns the new row id, which is only logged here.
        final long rowID = eventStore.insert(pendingEvent);
        Logger.logInfo(TAG, "handleStringEventDispatch for rowID = " + rowID);


        // A consent-revoked event is pushed out at once by queueing a dispatch job, which runs as
        // separate work after the current job instead of waiting for the scheduled dispatch.
        if ("user_consent_revoked_by_user".equals(event)) {
            Logger.logDebug(TAG, "consent revoked by user -dispatching event");
            enqueueDispatchStatEvent(this);

        }
    }
}
