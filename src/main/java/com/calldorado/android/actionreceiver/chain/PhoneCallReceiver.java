/*
 * Handles call-related broadcasts as one link in a chain of intent handlers: outgoing-call and
 * phone-state intents are processed here, and every other action, or any intent arriving while the
 * feature is off, goes to nextHandler. Each state change is written into the shared
 * PhoneStateData. A call start resets the per-call search state, looks the number up in the
 * contacts, shows the in-call overlay and broadcasts an encrypted search request. A call end
 * waits, on a worker thread and for at most the server timeout, for that search, then uses the
 * settings to decide whether to open the after-call activity. The inherited active flag and
 * searchLock connect the request sent here to the reply that ends the wait, and threadPool holds
 * the worker threads, which are cleared whenever a new call starts or the activity opens.
 */
package com.calldorado.android.actionreceiver.chain;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.broadcast.CallbackListener;
import app.broadcast.NamedRunnerThread;
import app.broadcast.PhoneStateData;
import app.broadcast.Preferences;
import app.broadcast.SearchManager2;
import app.broadcast.StringUtils;

import android.support.v4.content.PermissionChecker;
import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.BaseReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.zentarel.Logger;
import com.calldorado.android.ad.AdLoadingJobService;
import com.calldorado.android.ad.AdLoadingService;
import com.calldorado.android.blocking.BlockingManager;
import com.zentarel.ContactLookup;
import com.zentarel.ContactProvider;
import com.calldorado.android.db.dao.EventModel;
import com.calldorado.android.db.dao.ReEngagementDao;
import com.calldorado.android.ui.CallerIdActivity;
import com.calldorado.android.ui.wic.WICController;
import com.zentarel.Address3;
import com.zentarel.EmailAddress;
import com.zentarel.ContactItem;
import com.calldorado.data.NoShowList;
import com.zentarel.PhoneNumber;
import com.zentarel.SearchResult;
import com.calldorado.data.Setting;
import com.zentarel.Url2;
import com.calldorado.manual_search.ManualSearchController;
import com.calldorado.util.Base64Utils;
import com.calldorado.util.CryptoUtils;
import com.calldorado.util.NetworkUtils;
import com.calldorado.util.OverlayPermissionUtils;
import com.calldorado.util.PhoneUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Keeps state between intents in its fields, so the call-start and call-end steps only work
 * together if the same instance sees the whole call.
 */
public class PhoneCallReceiver extends IntentChainHandler {
    /**
     * Byte table read by toString to build the class and method names used in the reflective
     * lookups; filled once by initEncodedData in the static initializer.
     */
    private static byte[] encodedKey;
    /**
     * Only the lowest bit of this value is read, as the offset selector passed to toString.
     */
    private static int keyOffset;
    static final String LOG_TAG;
    Context context2;
    ClientConfig clientConfig;
    PhoneStateData phoneStateData;
    /**
     * Set to true when blocking is on while the feature is disabled or invalid, and never set back
     * to false in this class, so the instance stays in blocking-only mode afterwards.
     */
    private boolean blockingNotActivated = false;
    /**
     * Read from PhoneStateData in the constructor and otherwise assigned only in onCallEnded, so
     * during a call it keeps the state that held before the call began.
     */
    private int previousState;
    /**
     * Text form of the state seen at construction, used as the first half of the transition key.
     */
    private String previousStateName;
    WICController wicController;
    private BaseReceiver sdkController;
    /**
     * Settings snapshot refreshed on every handled intent; onCallStarted, handleServerResult and
     * the no-result paths all read it, so it must be set before they run.
     */
    private Setting currentSetting;

    static {
        // Must run before any toString call, because the reflective lookups read encodedKey.
        initEncodedData();
        LOG_TAG = PhoneCallReceiver.class.getSimpleName();
    }

    public PhoneCallReceiver(Context context) {
        super(context);
        this.context2 = context;
        // Config, overlay controller and PhoneStateData are the application's shared objects, so
        // changes made here are visible to the other handlers and to the reply receiver.
        clientConfig = application.getClientConfig();
        wicController = application.getWicController();
        phoneStateData = application.getPhoneStateData();
        // Seeds the previous state from the stored one, so the first PHONE_STATE intent is
        // compared against the last state that was saved and not against a default.
        previousState = phoneStateData.getCallState();
        previousStateName = PhoneUtils.stateToString(previousState);
        sdkController = application.getSdkController();
    }

    @Override
    public final void handleIntent(Intent intent) {

        // Stored on the inherited field for use outside this method.
        this.currentIntent = intent;
        if (phoneStateData != null) {
            // The blocked flag is cleared on every intent, so it only describes the call that is
            // being handled now.
            phoneStateData.setBlocked(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger.logDebug(LOG_TAG, "CanDrawOverlay=" + OverlayPermissionUtils.canDrawOverlays(context2));
        }
        // An after-call screen requested after an SMS is sent skips all call tracking. It ends a
        // "call" with length 0 and state 0 (CALL_STATE_IDLE), so no call event is stored, and the
        // screen depends on the last stored number and flags.
        if (intent.getBooleanExtra("shouldTriggerAcFromSms", false)) {
            Logger.logDebug(LOG_TAG, "processIntent()   starting Aftercall after sending a sms");
            currentSetting = application.getClientConfig().getSettings();
            onCallEnded(0, 0);
            return;
        }
        // Prepares the search manager before any path below uses it.
        SearchManager2.getInstance(context2).prepare();
        currentSetting = application.getClientConfig().getSettings();
        Logger.logDebug(LOG_TAG, "isDisabled = " + currentSetting
                .isDisabled() + ", isActivated = "
                + isValid + ", " +
                "blockActivated = " + application.getClientConfig().isBlockActivated());
        boolean isDisabled = currentSetting.isDisabled();

        // When blocking is activated but the feature is disabled or invalid, the intent is not
        // passed on. Call handling continues so that incoming calls can still be checked for
        // blocking, and the ringing branch returns straight after that check.
        if (application.getClientConfig().isBlockActivated() && (isDisabled || !isValid)) {
            blockingNotActivated = true;
            Logger.logDebug(LOG_TAG, "blockingNotActivated = " + blockingNotActivated);
        }
        // Fully off, with blocking not active: record the no-show stats and hand the intent down
        // the chain unchanged.
        if (!blockingNotActivated && (isDisabled || !isValid)) {
            Logger.logDebug(LOG_TAG, "cdo deactivated1");
            StatsReceiver.sendEvent(context2, "redialphonebookunknownnoshow");
            if (isDisabled) {
                StatsReceiver.sendDisabled(context2);
            }
            if (nextHandler != null) {
                nextHandler.handleIntent(intent);
            }
            return;
        }
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            Logger.logInfo(LOG_TAG, "ACTION NEW_OUTGOING_CALL");
            Logger.logDebug(LOG_TAG, "Intent extra: " + PhoneUtils.extrasToString(intent));
            if (isDisabled || !isValid) {
                Logger.logDebug(LOG_TAG, "cdo deactivated2");
                if (isDisabled) {
                    StatsReceiver.sendDisabled(context2);
                }
                if (nextHandler != null) {
                    nextHandler.handleIntent(intent);
                }
                StatsReceiver.sendEvent(context2, "redialphonebookunknownnoshow");
                return;
            }

            String phoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
            Logger.logDebug(LOG_TAG, "Previous saved number: " + phoneStateData
                    .getPhoneNumber());
            String extraResultData = intent.getStringExtra("resultData");
            Logger.logDebug(LOG_TAG, "Extra result data: " + extraResultData);
            // The PHONE_NUMBER extra takes precedence over resultData; resultData is used only
            // when that extra is missing.
            if (phoneNumber != null) {
                extraResultData = phoneNumber;
            }
            Logger.logDebug(LOG_TAG, "EXTRA_PHONE_NUMBER: " + extraResultData);
            extraResultData = PhoneUtils.trimNumber(extraResultData);
            Logger.logDebug(LOG_TAG, "trimmed: " + extraResultData);
            // The trimmed number is stored and the call is marked outgoing, so the following
            // OFFHOOK state can use the number.
            phoneStateData.setPhoneNumber(extraResultData);
            phoneStateData.setIncoming(false);
            String targetPackage;
            try {
                // Builds a class name and a no-argument method name from encodedKey, looks them up
                // by reflection and invokes the method on context2 to get a package name string.
                // Any failure is rethrown unchecked, unwrapped to its cause when there is one,
                // such as the target exception of a failed invoke.
                byte classSelector = (byte) (keyOffset & 1);
                byte classSeed = (byte) encodedKey[38];
                Class<?> targetClass = Class.forName(toString(classSelector, classSeed, (byte) classSeed));
                byte methodSelector = (byte) encodedKey[38];
                byte methodSeed = (byte) (methodSelector + 1);
                targetPackage = (String) targetClass.getMethod(toString(methodSelector, methodSeed, (byte) methodSeed), null)
                        .invoke(context2, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw rethrow(cause);
                }
                throw rethrow(e);
            }
            // If that package passes isCiaPackage, the blocked flag is cleared for this outgoing
            // call.
            if (StringUtils.isCiaPackage(targetPackage))
            {
                Logger.logInfo(LOG_TAG, "!!!!!!!!!!!!IN CIAx2!!!!!!!!!!!");
                if (phoneStateData.isBlocked()) {
                    phoneStateData.setBlocked(false);
                }
            }
        } else if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
            Logger.logInfo(LOG_TAG, "ACTION PHONE_STATE");
            Logger.logDebug(LOG_TAG, "Intent extra: " + PhoneUtils.extrasToString(intent));

            // The key joins the previous and current state names with a dash and is used to detect
            // repeated broadcasts for the same transition.
            int currentState = PhoneUtils.getCallState(intent);
            String filterKey = previousStateName + "-" + PhoneUtils.stateToString(currentState);
            Logger.logDebug(LOG_TAG, "currentState: " + PhoneUtils.stateToString(currentState) + ", " + "previousState: " + previousStateName);

            // A broadcast that does not change the state only records its transition and is
            // ignored.
            if (previousState == currentState) {
                Logger.logError(LOG_TAG, "No state changes, returning...");
                phoneStateData.setLastStateTransition(filterKey);
                return;
            }

            String incomingNumber = null;

            // Some state broadcasts carry no extras; in that case the number stays null.
            if (intent.getExtras() != null) {
                incomingNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            }

            // Duplicate filtering runs only on API 19–22, or above API 27 when READ_CALL_LOG is
            // granted. On those versions the first number-less broadcast of a transition is
            // swallowed, and a repeat of the same transition passes because the counter is then 1.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) ||
                    (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 && PermissionChecker.checkSelfPermission(context2, Manifest.permission.READ_CALL_LOG) == PermissionChecker.PERMISSION_GRANTED)) {
                // Reset the counter when the state transition differs from the last one
                if (!phoneStateData.getLastStateTransition().equals(filterKey)) {
                    phoneStateData.setIntentCounter(0);
                }

                // On API 22 and lower, an end-of-call broadcast takes the stored number, so it
                // does not count as number-less and is not swallowed.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1
                        && currentState == TelephonyManager.CALL_STATE_IDLE
                        && (previousState == TelephonyManager.CALL_STATE_OFFHOOK || previousState == TelephonyManager.CALL_STATE_RINGING)) {
                    incomingNumber = phoneStateData.getPhoneNumber();
                }
                // On API 19 and lower, an outgoing OFFHOOK (idle to offhook) sets the counter to 1
                // so that it passes even without a number.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && currentState == TelephonyManager.CALL_STATE_OFFHOOK
                        && previousState == TelephonyManager.CALL_STATE_IDLE) {
                    phoneStateData.setIntentCounter(1);
                }

                /** Ignore duplicate CALL_STATE_ events without a phone number */
                int intentCounter = phoneStateData.getIntentCounter();
                Logger.logError(LOG_TAG, "intentCounter " + intentCounter);
                if (incomingNumber == null && intentCounter == 0) {
                    intentCounter++;
                    phoneStateData.setIntentCounter(intentCounter);
                    Logger.logError(LOG_TAG, "Either duplicate PHONE_STATE_CHANGE not containing phonenumber or private number");
                    phoneStateData.setLastStateTransition(filterKey);
                    return;
                }
            }

            // On API 18 and lower, the stored number is replaced only on ringing-to-offhook or
            // idle-to-offhook and only with a non-null value. Newer versions always replace it
            // with the extra, even when that is null.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (previousState == TelephonyManager.CALL_STATE_RINGING && currentState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    Logger.logDebug(LOG_TAG, "Incoming for android 4 devices");
                    if (incomingNumber == null) {
                        Logger.logDebug(LOG_TAG, "Not setting phonenumber for incoming Android 4 devices since number is null");
                    } else {
                        phoneStateData.setPhoneNumber(incomingNumber);
                    }
                } else if (previousState == TelephonyManager.CALL_STATE_IDLE && currentState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    Logger.logDebug(LOG_TAG, "Outgoing for android 4 devices");
                    if (incomingNumber == null) {
                        Logger.logDebug(LOG_TAG, "Not setting phonenumber for outgoing Android 4 devices since number is null");
                    } else {
                        phoneStateData.setPhoneNumber(incomingNumber);
                    }
                }
            } else {
                phoneStateData.setPhoneNumber(incomingNumber);
            }

            Logger.logDebug(LOG_TAG, "EXTRA_INCOMING_NUMBER: " + incomingNumber);
            // Transition, state and call monitor are updated before the switch, so every branch
            // below sees the new state.
            phoneStateData.setLastStateTransition(filterKey);
            phoneStateData.setCallState(currentState);
            application.getCallMonitor().refresh(context2);
            switch (currentState) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Logger.logDebug(LOG_TAG, "CALL_STATE_RINGING 1");

                    // A new incoming call clears the previous call's shared state and caller name
                    // before anything else is set.
                    CalldoradoApplication.resetCallState(null, false);
                    StatsReceiver.sendCallStarted(context2);
                    phoneStateData.setCallerName(null);

                    phoneStateData.setIncoming(true);
                    final String number = phoneStateData
                            .getPhoneNumber();

                    String targetPackage;
                    try {
                        // The same reflective package lookup as on the outgoing path, with the
                        // same unchecked rethrow on failure.
                        byte classSelector = (byte) (keyOffset & 1);
                        byte classSeed = (byte) encodedKey[38];
                        Class<?> targetClass = Class.forName(toString(classSelector, classSeed, (byte) classSeed));
                        byte methodSelector = (byte) encodedKey[38];
                        byte methodSeed = (byte) (methodSelector + 1);
                        targetPackage = (String) targetClass.getMethod(toString(methodSelector, methodSeed, (byte) methodSeed), null)
                                .invoke(context2, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw rethrow(cause);
                        }
                        throw rethrow(e);
                    }
                    // A package that passes isCiaPackage always gets a block check. Otherwise
                    // blockMode decides: 0 never checks, 2 always checks, 1 checks only when
                    // blocking is activated. For example, mode 1 with blocking off skips the
                    // check.
                    if (StringUtils.isCiaPackage(targetPackage))
                    {
                        Logger.logDebug(LOG_TAG, "CIA activated");
                        {
                            BlockingManager.checkBlock(context2, phoneStateData, number);
                        }
                    }
                    else {
                        int blockMode = application.getClientConfig().getBlockMode();
                        if (blockMode != 0 && (blockMode == 2 ||
                                (blockMode == 1 && application.getClientConfig().isBlockActivated()))) {
                            {
                                Logger.logDebug(LOG_TAG, "Checking block");
                                BlockingManager.checkBlock(context2, phoneStateData, number);
                            }
                        }
                    }

                    // In blocking-only mode the incoming call stops here, after the block check,
                    // with no overlay, search or ad loading.
                    if (blockingNotActivated) {
                        StatsReceiver.sendEvent(context2, "completedcallincomingphonebookunknownnoshow");
                        return;
                    }

                    // The start time is taken here for incoming calls; it is overwritten at
                    // OFFHOOK, so an answered call is timed from the moment it was answered.
                    phoneStateData.setCallStartTime(System.currentTimeMillis());

                    onCallStarted(false, true);
                    Logger.logDebug(LOG_TAG, phoneStateData.toString());
                    // On API 23 and higher ad loading is scheduled as a job; older versions start
                    // the service directly. Type 2 marks an incoming call and 3 an outgoing one,
                    // matching the callType used for the after-call screen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        AdLoadingJobService.schedule(context2, "START_CALL_INTENT");
                    } else {
                        AdLoadingService.start(context2, 2, "START_CALL_INTENT");
                    }
                    return;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Logger.logDebug(LOG_TAG, "CALL_STATE_OFFHOOK 1");
                    phoneStateData.setCallStartTime(System.currentTimeMillis());

                    // Only idle-to-offhook counts as a new outgoing call. Offhook reached from any
                    // other previous state only resets the start time.
                    if (previousState == TelephonyManager.CALL_STATE_IDLE) {
                        CalldoradoApplication.resetCallState(null, false);
                        phoneStateData.setIncoming(false);
                        phoneStateData.setCallerName(null);
                        Logger.logDebug(LOG_TAG, phoneStateData.toString());
                        onCallStarted(true, false);
                        StatsReceiver.sendCallStarted(context2);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            AdLoadingJobService.schedule(context2, "START_CALL_INTENT");
                        } else {
                            AdLoadingService.start(context2, 3, "START_CALL_INTENT");
                        }
                    }
                    return;
                case TelephonyManager.CALL_STATE_IDLE:
                    Logger.logDebug(LOG_TAG, "Destroyed from CALL_STATE_IDLE");

                    // The overlay is removed as soon as the line goes idle, before any after-call
                    // decision.
                    wicController.destroy(true, "CALLSTATE IDLE");

                    // callLength is in milliseconds since the last start time. onCallEnded divides
                    // it by 1000 and overwrites the duration set below.
                    long timeNow = System.currentTimeMillis();
                    long callLength = timeNow - phoneStateData
                            .getCallStartTime();
                    SimpleDateFormat formatter =
                            new SimpleDateFormat("mm:ss:ms");
                    SimpleDateFormat formatter2 =
                            new SimpleDateFormat("HH:mm:ss:ms");
                    // For incoming calls the completed flag depends only on the previous state:
                    // offhook means the call was answered, anything else means it was missed.
                    if (phoneStateData.isIncoming()) {
                        Logger.logDebug(LOG_TAG, "CALL_STATE_IDLE 3");
                        if (previousState == TelephonyManager.CALL_STATE_OFFHOOK) {
                            Logger.logDebug(LOG_TAG, "CALL_STATE_IDLE 4");
                            Logger.logDebug(LOG_TAG, "TimeWhenLastStateChangeWasInitiated: " + formatter2.format(timeNow));
                            Logger.logDebug(LOG_TAG, "PhoneStateData.getTimeWhenCallWasInitiated(): " + formatter2.format(phoneStateData
                                    .getCallStartTime()));
                            Logger.logDebug(LOG_TAG, "CallLength without reading the log: " + formatter.format(callLength));

                            phoneStateData.setCallDuration(callLength / 1000);

                            phoneStateData.setCallCompleted(true);
                        } else {
                            Logger.logDebug(LOG_TAG, "CALL_STATE_IDLE 5");
                            phoneStateData.setCallDuration(0L);
                            phoneStateData.setCallCompleted(false);
                        }
                        onCallEnded(callLength, currentState);
                        return;
                    }
                    Logger.logDebug(LOG_TAG, "CALL_STATE_IDLE 6");
                    Logger.logDebug(LOG_TAG, "phoneStateData.hasReadCallLogPermission() " + PhoneUtils.hasReadCallLogPermission(context2) + " previousState:"
                            + previousState);
                    // Outgoing calls are ended only when the previous state was offhook; any other
                    // outgoing idle transition returns without ending the call.
                    if (previousState == TelephonyManager.CALL_STATE_OFFHOOK) {
                        if (PhoneUtils.hasReadCallLogPermission(context2)) {
                            Logger.logDebug(LOG_TAG, "CALL_STATE_IDLE 7");
                            Logger.logDebug(LOG_TAG, "TimeWhenLastStateChangeWasInitiated: " + formatter2.format(timeNow));
                            Logger.logDebug(LOG_TAG, "PhoneStateData.getTimeWhenCallWasInitiated(): " + formatter2.format(phoneStateData
                                    .getCallStartTime()));
                            Logger.logDebug(LOG_TAG, "CallLength without reading the log: " + formatter.format(callLength));

                            // With call-log access, the log is read first and onCallEnded is
                            // posted to the main looper when the read completes, so the call-end
                            // steps run after this method has returned.
                            SearchManager2.getInstance(context2).readCallLog(phoneStateData, new CallbackListener() {
                                @Override
                                public final void onComplete() {
                                    new Handler(context2.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            onCallEnded(callLength, currentState);
                                        }
                                    });
                                }
                            });
                        } else {
                            Logger.logDebug(LOG_TAG, "CALL_STATE_IDLE 8");
                            // Without the log, completion is estimated: the duration in seconds
                            // must be strictly greater than the threshold in ms divided by 1000.
                            // With a 10000 ms threshold, a 12 s call is completed and a 10 s call
                            // is not.
                            phoneStateData.setCallDuration((timeNow - phoneStateData.getCallStartTime()) / 1000);
                            phoneStateData.setCallCompleted(phoneStateData.getCallDuration() > application.getClientConfig().getCallCompletedThreshold() / 1000L);
                            onCallEnded(callLength, currentState);
                        }

                        // When the call log is read asynchronously, this line logs the flag before
                        // the read has updated it.
                        Logger.logDebug(LOG_TAG, "phoneStateData - setCurrentCallCompleted= " + phoneStateData.isCallCompleted());
                    }
                    return;
            }
        } else {
            // Actions other than the two handled above are always passed down the chain.
            Logger.logDebug(LOG_TAG, "Next log1");
            if (nextHandler != null) {
                nextHandler.handleIntent(intent);
            }
        }
    }

    /**
     * Runs the call-end work in order: records timing and the event, starts a late search if none
     * exists, tears down the overlay, filters hidden, emergency and blocked numbers, and then
     * resolves the after-call screen now or on a worker that waits for the search.
     */
    private void onCallEnded(long callLength, int currentState) {
        Logger.logDebug(LOG_TAG, " call ended");
        phoneStateData.setCallEndTime(System.currentTimeMillis());
        saveInvestigationTimestamp("INVESTIGATION_KEY_LATEST_CALL_END");
        Logger.logDebug(LOG_TAG, phoneStateData.toString());
        Logger.logDebug(LOG_TAG, application.getClientConfig().getServerSearch() + " : " + active + " : " + application
                .getClientConfig().getContactSearch());

        // Overwrites any duration set by the caller with whole seconds of callLength; for example,
        // 65400 ms becomes 65.
        phoneStateData.setCallDuration(callLength / 1000);

        // The minimum is in seconds and callLength in ms. With a minimum of 5, only calls longer
        // than 5000 ms store an event.
        if (callLength > clientConfig.getMinCallLengthSeconds() * 1000) {
            insertCallEvent(phoneStateData.getPhoneNumber());
        }

        CalldoradoApplication.getInstance(context2);
        // If the call start produced neither a server nor a contact search, a search is requested
        // now with isAb true. generateSearchBroadcast itself skips invalid or emergency numbers
        // and requests that are already running.
        if (!PhoneUtils.isEmergencyNumber(CalldoradoApplication.getEmergencyNumbers(context2)
                , phoneStateData.getPhoneNumber())) {
            if (application.getClientConfig().getServerSearch() == null
                    && application.getClientConfig().getContactSearch() == null) {
                Logger.logDebug(LOG_TAG, "CALL_STATE_IDLE 9");
                Logger.logDebug(LOG_TAG, "Create AB search for outgoing missed call...");
                Logger.logDebug(LOG_TAG, "searchRequestActive: " + active);
                generateSearchBroadcast(true, phoneStateData.getPhoneNumber());
            }
        }

        Logger.logDebug(LOG_TAG, "blocked " + phoneStateData.isBlocked());

        // Below API 21, ads for the after-call screen are loaded here, with type 2 for incoming
        // and 3 for outgoing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AdLoadingService.start(context2,
                    (phoneStateData.isIncoming() ? 2 : 3), "END_CALL_INTENT");
        }
        StatsReceiver.sendCallEnded(context2);
        // From here on the next call is compared against this state, normally idle.
        previousState = currentState;
        phoneStateData.setCallState(currentState);

        Logger.logDebug(LOG_TAG,
                "CALL_STATE_IDLE 14 previousState=" + previousState + ", state=" +
                        currentState);

        // The overlay is cleared and then destroyed, so no leftover search is shown by a later
        // overlay.
        wicController.clear();

        wicController.destroy(true, "CALLSTATE onCallEnded");
        final String number = phoneStateData
                .getPhoneNumber();

        Logger.logDebug(LOG_TAG, "PhoneStateData.phoneNumber: : " + number);

        // A missing number (a hidden caller) sends the FIRST_HIDDEN broadcast only the first time,
        // because the flag is kept in clientConfig. Processing then continues.
        if (number == null || TextUtils.isEmpty(number)) {
            Logger.logError(LOG_TAG, "phoneNumber is null - hidden number. moving on!");
            if (!clientConfig.isHiddenCallSeen()) {
                clientConfig.setHiddenCallSeen(true);
                context2.sendBroadcast(new Intent("com.bridebex.caller.id.FIRST_HIDDEN").setPackage(context2.getPackageName()));
            }
        }

        CalldoradoApplication.getInstance(context2);
        if (PhoneUtils.isEmergencyNumber(
                CalldoradoApplication.getEmergencyNumbers(context2),
                number)) {
            Logger.logError(LOG_TAG, "Emergency number detected...returning");
            StatsReceiver.sendEvent(context2, "completedcallincomingphonebookunknownnoshow");
            return;
        }

        ClientConfig config = CalldoradoApplication.getInstance(context2).getClientConfig();
        // The blocked-number flag works only once: it is cleared here and the after-call screen is
        // skipped for this call.
        if (config.isNumberBlocked()) {
            Logger.logDebug(LOG_TAG, "Number is blocked in phoneStateData...returning");

            config.setNumberBlocked(false);
            StatsReceiver.sendEvent(context2, "completedcallincomingphonebookunknownnoshow");
            return;
        }

        // Any recording still marked on ends together with the call, both in PhoneStateData and in
        // the search manager.
        if (phoneStateData.isRecording()) {
            phoneStateData.setRecording(false);
            SearchManager2.getInstance(context2).setRecording(false);
        }

        SearchResult search = application.getClientConfig().getServerSearch();
        SearchResult ss2 = application.getClientConfig().getContactSearch();
        // With no result yet, a worker waits for at most the server timeout and then decides the
        // screen off the main thread. With a result already present, the decision runs immediately
        // on this thread.
        if (search == null && ss2 == null) {
            Logger.logDebug(LOG_TAG, "Search is null ");
            Thread thread = new NamedRunnerThread("waitForServerResponse", true) {
                @Override
                public final void onRun() {
                    Logger.logInfo(LOG_TAG, getLabel() + " runner threadpool = "
                            + threadPool.summary());

                    awaitServerSearch();
                    handleServerResult();
                    // Each worker removes itself from the pool whether it finishes or is
                    // interrupted, so the pool only holds live waits.
                    threadPool.remove(this);
                }

                @Override
                public final void onInterrupt() {
                    Logger.logInfo(LOG_TAG, getLabel() + " interrupter threadpool = "
                            + threadPool.summary());
                    threadPool.remove(this);
                }
            };

            threadPool.add(thread);
            thread.start();
        } else {
            handleServerResult();
        }

        // While a manual search is active, every call end reports a network error to it.
        if (config.isManualSearchActive()) {
            ManualSearchController.getInstance(context2).reportError("ERROR_NETWORK");
        }

        // The COMM_END broadcast carries the client id. If sending it throws, the only effect is
        // an error report to an active manual search.
        try {
            Intent intent = new Intent();
            intent.setAction("com.calldorado.android.intent.COMM_END");
            intent.putExtra("errorString", "communication error");
            intent.putExtra("senderClidInit", application.getClientConfig().getClientId());

            context2.sendBroadcast(intent);
        } catch (Throwable t) {
            if (config.isManualSearchActive()) {
                ManualSearchController.getInstance(context2).reportError("ERROR_SERVER_FAILED_TO_PROCESS_RESPONSE");
            }

        }
    }

    private void saveInvestigationTimestamp(String key) {
        // Stores the current epoch milliseconds under the given key in private preferences;
        // apply() writes asynchronously.
        SharedPreferences sp = context2.getSharedPreferences("investigation_prefs",
                Context
                        .MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * isOutgoing becomes the isAb flag of the search request. isIncoming chooses the overlay
     * layout. The order matters: per-call state is reset first, then initialization is checked,
     * then the number is validated, and only then are the contact lookup, search and overlay done.
     */
    private void onCallStarted(boolean isOutgoing, boolean isIncoming) {

        Logger.logDebug(LOG_TAG, "Call started - Number from PhoneStateData: " + phoneStateData
                .getPhoneNumber());
        // Both searches and the active flag must be cleared here, because generateSearchBroadcast
        // refuses to send while either is set; leftovers from the previous call would block the
        // new search.
        clientConfig.setRetryCount(0);
        clientConfig.setServerSearch((SearchResult) null);
        clientConfig.setContactSearch((SearchResult) null);

        active = false;
        saveInvestigationTimestamp("INVESTIGATION_KEY_LATEST_CALL_START");

        // Workers still waiting for the previous call's search are dropped from the pool.
        if (!threadPool.isEmpty()) {
            Logger.logInfo(LOG_TAG, "Emptying pool containing = "
                    + threadPool.summary());
            threadPool.removeAll(threadPool);
        }

        String guid = application.getClientConfig().getClientId();
        // A client id of "0" means the SDK is not initialized. An INITSDK broadcast is sent to the
        // reflectively obtained package and the call gets no lookup or overlay.
        if (guid.compareTo("0") == 0) {
            Logger.logDebug(LOG_TAG, " Guid is not set");
            Intent intent = new Intent();
            intent.setAction("com.calldorado.android.intent.INITSDK");
            String targetPackage;
            try {
                byte classSelector = (byte) (keyOffset & 1);
                byte classSeed = (byte) encodedKey[38];
                Class<?> targetClass = Class.forName(toString(classSelector, classSeed, (byte) classSeed));
                byte methodSelector = (byte) encodedKey[38];
                byte methodSeed = (byte) (methodSelector + 1);
                targetPackage = (String) targetClass.getMethod(toString(methodSelector, methodSeed, (byte) methodSeed), null)
                        .invoke(context2, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw rethrow(cause);
                }
                throw rethrow(e);
            }
            intent.setPackage(targetPackage);
            intent.putExtra("from", LOG_TAG);
            context2.sendBroadcast(intent);
            return;
        }

        String phoneNumber = phoneStateData.getPhoneNumber();
        phoneNumber = PhoneUtils.normalizeNumber(phoneNumber);

        // An invalid number gets no lookup or search. The overlay opens with an empty search only
        // when the show-in-contacts setting is on.
        if (!PhoneUtils.isValidNumber(phoneNumber)) {
            Logger.logDebug(LOG_TAG, "Not valid number. Number is = " + phoneNumber);
            boolean startCallerId = currentSetting.isWicInContacts();

            SearchManager2 searchManager2 = SearchManager2.getInstance(context2);
            if (startCallerId) {
                if (searchManager2.isRecordingEnabled()) {
                    if (searchManager2.hasRecordingPermission()) {
                        Logger.logDebug(LOG_TAG, "Setting data for Call recording feature, 1: phone = "
                                + phoneStateData.getPhoneNumber());
                        wicController.setRecordingNumber(phoneStateData.getPhoneNumber());
                    }
                }
                Logger.logDebug(LOG_TAG, "Creating WIC contact");
                wicController.create(context2, isIncoming, searchManager2.isRecorderAvailable(), searchManager2.hasRecordingPermission());

                SearchResult search = new SearchResult();
                search.setEmpty();

                wicController.setSearch(search);
                wicController.refresh();
                wicController.show();
            }

            return;
        }
        CalldoradoApplication.getInstance(context2);
        // Emergency numbers get no lookup, search or overlay.
        if (!PhoneUtils.isEmergencyNumber(CalldoradoApplication.getEmergencyNumbers(context2), phoneNumber)) {
            Logger.logDebug(LOG_TAG, " Phonenumber is valid");
            ContactLookup c = ContactProvider.getInstance().getContactByPhone(context2, phoneNumber);

            // A non-null result means the number matched a contact. It is kept as the contact
            // search, which the end of the call shows without a server search.
            SearchResult ss = SearchResult.fromContact(context2, c, phoneStateData.getPhoneNumber());
            clientConfig.setContactSearch(ss);

            // Only numbers that match no contact are searched. Demo mode instead delivers a fixed
            // business result to the reply receiver after 1500 ms.
            if (ss == null) {
                if (clientConfig.isDemoMode()) {
                    // The Handler is bound to the calling thread's looper, so this path needs a
                    // thread that has one.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            IntentReplyReceiver intentReplyReceiver;
                            intentReplyReceiver = new IntentReplyReceiver(context2);
                            SearchResult ss = new SearchResult();
                            ss.setReturnCode(0);

                            ContactItem item = new ContactItem();
                            item.setId("0");
                            item.setType("business");
                            item.setSource("de-dastelefonbuch");
                            item.setDefaults();
                            item.setBusiness(true);
                            item.setName("Demo Pizza");
                            item.setVisible(true);

                            ArrayList<Url2> arrayListUrl = new ArrayList<Url2>();
                            Url2 url2 = new Url2();
                            url2.setUrl("www.pizza.example");
                            arrayListUrl.add(url2);
                            item.setUrls(arrayListUrl);

                            ArrayList<String> arrayListCategory = new ArrayList<String>();
                            arrayListCategory.add("Pizza");

                            item.setCategories(arrayListCategory);

                            ArrayList<Address3> arrayListAddress = new ArrayList<Address3>();
                            Address3 address = new Address3();
                            address.setCity("Berlin");
                            address.setStreet("Examplestr.");
                            address.setStreetNumber("1");
                            address.setZip("10115");
                            address.setCountry("Germany");
                            address.setCountryCode("de");
                            arrayListAddress.add(address);
                            item.setAddresses(arrayListAddress);

                            ArrayList<PhoneNumber> arrayListPhone = new ArrayList<PhoneNumber>();
                            PhoneNumber phone = new PhoneNumber();
                            phone.setNumber("1111");
                            phone.setType("business");
                            arrayListPhone.add(phone);
                            item.setPhones(arrayListPhone);

                            ArrayList<EmailAddress> arrayListEmail = new ArrayList<EmailAddress>();
                            EmailAddress email = new EmailAddress();
                            email.setAddress("demo@pizza.example");
                            email.setType("unknown");
                            arrayListEmail.add(email);
                            item.setEmails(arrayListEmail);

                            ArrayList<ContactItem> arrayListItem = new ArrayList<ContactItem>();
                            arrayListItem.add(item);

                            ss.setItems(arrayListItem);

                            if (wicController != null) {
                                wicController.setSearch(ss);
                            }

                            List<Object> list = new ArrayList<Object>();

                            list.add((Object) ss);

                            // The canned result goes through the normal reply handling, as a real
                            // server reply would.
                            intentReplyReceiver.processReply(null, list, null);

                            Logger.logDebug(LOG_TAG, "BROADCASTING DEMO RESPONSE");
                        }
                    }, 1500);


                } else {
                    Logger.logDebug(LOG_TAG, "Started call generate search");
                    // Sends the encrypted search and sets active, which the overlay worker below
                    // waits on.
                    generateSearchBroadcast(isOutgoing, phoneNumber);
                }
            }

            sdkController.setLastNumber(phoneNumber);

            boolean startCallerIdNonContact = currentSetting.isWic();
            boolean startCallerIdContact = currentSetting.isWicInContacts();

            SearchManager2 searchManager2 = SearchManager2.getInstance(context2);
            // Contacts use the show-in-contacts setting and everyone else uses the overlay
            // setting, so each group can be turned off on its own.
            if (ss != null) {
                if (startCallerIdContact) {

                    if (searchManager2.isRecordingEnabled()) {
                        if (searchManager2.hasRecordingPermission()) {
                            Logger.logDebug(LOG_TAG, "Setting data for Call recording feature, 1: phone = "
                                    + phoneStateData.getPhoneNumber());
                            wicController.setRecordingNumber(phoneStateData.getPhoneNumber());
                        }
                    }
                    Logger.logDebug(LOG_TAG, "Creating WIC contact");
                    wicController.create(context2, isIncoming, searchManager2.isRecorderAvailable(), searchManager2.hasRecordingPermission());

                    if (SearchResult.hasItems(ss))
                    {
                        // When the first contact item needs a number, its first phone entry
                        // receives the call's number; this assumes that phone list is not empty.
                        if (ss.getItems().get(0).needsPhoneNumber()) {
                            PhoneNumber phone = ss.getItems().get(0).getPhones().get(0);
                            phone.setNumber(phoneStateData.getPhoneNumber());
                        }
                    }
                    Logger.logInfo(LOG_TAG, "onCallStarted search = " + ss.toString());
                    wicController.setSearch(ss);
                    wicController.refresh();
                    wicController.show();

                }
            } else {
                if (startCallerIdNonContact) {
                    if (searchManager2.isRecordingEnabled()) {
                        if (searchManager2.hasRecordingPermission()) {
                            Logger.logDebug(LOG_TAG, "Setting data for Call recording feature, 2: phone = "
                                    + phoneNumber);
                            wicController.setRecordingNumber(phoneStateData.getPhoneNumber());
                        }
                    }

                    Logger.logDebug(LOG_TAG, "Creating WIC non contact");
                    wicController.create(context2, isIncoming, searchManager2.isRecorderAvailable(), searchManager2.hasRecordingPermission());
                    // The "searching" message is shown only while a request is in flight.
                    // Otherwise the overlay is created but stays hidden until the worker posts a
                    // result.
                    if (active) {
                        wicController.setMessage(Preferences.getInstance(context2).searchingText, phoneNumber);
                        wicController.refresh();
                        wicController.show();
                    }
                    try {
                        {
                            Thread thread = new NamedRunnerThread("showServerSearchOnWic", true) {
                                @Override
                                public final void onRun() {
                                    Logger.logInfo(LOG_TAG, getLabel() + " runner threadpool = "
                                            + threadPool.summary());

                                    // The worker holds searchLock while it waits and looks up the
                                    // contact, then posts the result to the main looper, because
                                    // the overlay must be updated on that thread.
                                    synchronized (searchLock) {
                                        awaitServerSearch();
                                        SearchResult search = application.getClientConfig().getServerSearch();

                                        ContactLookup contact = null;

                                        try {
                                            // The number is first looked up in its cleaned form. A
                                            // NullPointerException from cleaning is ignored,
                                            // contact stays null, and the raw number is tried
                                            // next.
                                            String[] nums = NetworkUtils.cleanNumbers(context2,
                                                    phoneStateData.getPhoneNumber());
                                            String num = nums[0];
                                            Logger.logDebug(LOG_TAG, "cleanNumber = " + num + "");
                                            contact = ContactProvider.getInstance().getContactByPhone(context2,
                                                    num);
                                        } catch (NullPointerException e) {

                                        }
                                        if (contact == null ||
                                                contact.getName() == null || contact.getName().isEmpty()) {
                                            contact = ContactProvider.getInstance().getContactByPhone(context2,
                                                    phoneStateData.getPhoneNumber());

                                            if (contact != null && contact.getName() != null) {
                                                contact.getName();
                                            }
                                        }

                                        new Handler(context2.getMainLooper()).post(
                                                new SetSearchOnWicRunnable(
                                                        PhoneCallReceiver.this, search, contact));
                                    }
                                    threadPool.remove(this);
                                }

                                @Override
                                public final void onInterrupt() {
                                    Logger.logInfo(LOG_TAG, getLabel() + " interrupter threadpool = "
                                            + threadPool.summary());
                                    threadPool.remove(this);
                                }
                            };
                            threadPool.add(thread);
                            thread.start();
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        Logger.logError(LOG_TAG, "Exception e = " + e.getMessage());
                    }
                } else {
                    Logger.logError(LOG_TAG, "!!! Wic is disabled in ScreenConfig !!!");
                }
                return;
            }
        } else {
            Logger.logDebug(LOG_TAG, "Emergenzy number. Number is = " + phoneNumber);
        }
    }


    /**
     * fromWhere is only logged. Nothing is shown when a contact search exists. Otherwise a worker
     * picks the no-result screen, which startNoResultScreen then filters again.
     */
    private void showNoResultScreen(String fromWhere) {
        Logger.logDebug(LOG_TAG, "fromWhere: " + fromWhere);
        if (application.getClientConfig().getContactSearch() != null) {
            Logger.logError(LOG_TAG, "getContactSearch() != null");
        } else {
            Thread thread = new NamedRunnerThread("NoResult" ,false) {
                @Override
                public final void onRun() {
                    SearchResult search = application.getClientConfig().getServerSearch();

                    Logger.logInfo(LOG_TAG, "serverSearch=" + search + " number on phonestate = " +
                            phoneStateData.getPhoneNumber());
                    // The no-result screen opens when a server search exists, the line is idle,
                    // the unknown-caller setting is on and the return code is not 101; it also
                    // opens, even with no search, whenever the number is invalid.
                    if (search != null && phoneStateData.getCallState() == TelephonyManager.CALL_STATE_IDLE && currentSetting.isUnknownCaller() &&
                            search.getReturnCode() != 101) {
                        startNoResultScreen();
                    } else {
                        if (!PhoneUtils.isValidNumber(phoneStateData.getPhoneNumber())) {
                            startNoResultScreen();
                        }
                        Logger.logError(LOG_TAG, "startThreadNoResultActivity else  nothing...");
                    }

                    Logger.logInfo(LOG_TAG, getLabel() + " threadpool=" + threadPool
                            .summary());
                    threadPool.remove(this);
                }

                @Override
                public final void onInterrupt() {

                    Logger.logInfo(LOG_TAG, getLabel() + " threadpool=" + threadPool
                            .summary());
                    threadPool.remove(this);

                }
            };
            threadPool.add(thread);
            thread.start();
        }

    }

    /**
     * The screen is opened only when the unknown-caller setting is on and the number is not on the
     * no-show list.
     */
    private void startNoResultScreen() {
        Logger.logDebug(LOG_TAG, "Start No Result");
        if (currentSetting.isUnknownCaller()) {
            NoShowList noShowList = clientConfig.getNoShowList();
            if (noShowList != null) {
                // Numbers are compared exactly, ignoring case, with no normalization. The first
                // match records the no-show event and stops.
                for (String blacklistednumber : noShowList.getNumbers()) {
                    if (blacklistednumber
                            .equalsIgnoreCase(phoneStateData.getPhoneNumber())) {
                        Logger.logError(LOG_TAG, "Not starting activity since the " +
                                "number is in " +
                                "the no-show list...returning");
                        StatsReceiver.sendEvent(context2, "completedcalloutgoingphonebookunknownnoshow");
                        return;
                    }
                }
            }
            // Opens the after-call screen with no search and hasResult false; callType is 2 for
            // incoming and 3 for outgoing.
            generateBundleToActivity(null, false,
                    phoneStateData.isIncoming() ? 2 : 3,
                    false, "noResultCheckForNoShowList");
        }
    }

    /**
     * Works out the final caller data and then chooses between the normal after-call screen and
     * the no-result path, using completion, direction, whether the number is a contact, and the
     * settings for each of those cases.
     */
    private void handleServerResult() {
        String phoneNumber
                = phoneStateData.getPhoneNumber();

        ContactLookup contactRaw = ContactProvider.getInstance().getContactByPhone(context2, phoneNumber);

        SearchResult serverSearch = application.getClientConfig().getServerSearch();
        boolean unknownCaller = false;

        // Return code 100 from the server marks the caller as unknown.
        if (serverSearch != null && serverSearch.getReturnCode() == 100) {
            unknownCaller = true;
        }

        // The caller is also unknown when the first phone of the first item has type "unknown".
        // Any exception while reading the result is ignored, and the flag keeps its value.
        try {
            if (serverSearch != null && serverSearch.getItems() != null && !serverSearch.getItems()
                    .isEmpty()
                    && serverSearch.getItems().get(0) != null && serverSearch.getItems().get(0).getPhones() != null
                    && !serverSearch.getItems().get(0).getPhones().isEmpty()) {

                if (serverSearch.getItems().get(0).getPhones() != null
                        && !serverSearch.getItems().get(0).getPhones().isEmpty()
                        && serverSearch.getItems().get(0).getPhones().get(0) != null
                        && serverSearch.getItems().get(0).getPhones().get(0)
                        .getType() != null) {
                    if ("unknown".equals(serverSearch.getItems().get(0).getPhones().get(0)
                            .getType())) {
                        unknownCaller = true;
                    }
                }
            }
        } catch (Exception e) {
            // do nothing
        }

        Logger.logDebug(LOG_TAG, "unknownCallerFromServer=" + unknownCaller);
        // The contact name comes first; the first server item's name is used only when there is no
        // contact name.
        String name = null;
        if (contactRaw != null) {
            name = contactRaw.getName();
        }
        if (name == null && serverSearch != null && serverSearch.getItems() != null && serverSearch
                .getItems().size() > 0) {
            if (serverSearch.getItems().get(0) != null) {
                name = serverSearch.getItems().get(0).getName();
                Logger.logDebug(LOG_TAG, "Search is: " + serverSearch.toString());
            }
        }

        SearchManager2.getInstance(context2).setCallerInfo(phoneNumber, name);

        // Unknown callers and invalid numbers both go to the no-result branch at the bottom.
        if (!unknownCaller && PhoneUtils.isValidNumber(phoneNumber)) {
            if (phoneStateData.isCallCompleted()) {
                Logger.logDebug(LOG_TAG, "serverResultReceiver()  completed1");
                // Completed calls need the completed-call setting. Contacts also need the
                // completed-in-contacts setting; non-contacts need nothing more.
                if (currentSetting.isCompletedCall()) {
                    if (contactRaw == null) { // NOT A CONTACT
                        Logger.logDebug(LOG_TAG, "serverResultReceiver()  completed2   not a contact");
                        generateBundleToActivity(
                                serverSearch,
                                (contactRaw != null) ? true : false,
                                (!phoneStateData.isIncoming()) ? 3 : 2, true, "isCurrentCallCompleted"
                        );
                    } else {
                        Logger.logDebug(LOG_TAG, "serverResultReceiver()  completed5 completed call + " +
                                "contact");
                        if (currentSetting.isCompletedCallInContacts()) {
                            Logger.logDebug(LOG_TAG, "serverResultReceiver()  completed6");
                            generateBundleToActivity(
                                    serverSearch,
                                    (contactRaw != null) ? true : false,
                                    (!phoneStateData.isIncoming()) ? 3 : 2,
                                    true,
                                    "isCurrentCallCompleted"
                            );
                        }
                    }
                } else {
                    Logger.logDebug(LOG_TAG, "Not showing AC. Completed call and completed call turned off in settings");
                }
                Logger.logDebug(LOG_TAG, "Call completed. Incoming=" + phoneStateData.isIncoming()
                        + ",      currentSetting.isCompletedCallInContacts() = " +
                        "" + currentSetting.isCompletedCallInContacts()
                        +
                        ",       currentSetting.isUnknownCaller() = " + currentSetting
                        .isUnknownCaller());
                return;
                /*
                 *  CALL NOT COMPLETED
                 */
            } else {
                // Example: a missed incoming call from a contact with missedCallInContacts on
                // opens the screen with inContacts true and callType 2. The same call with the
                // setting off only records activity-not-shown.
                if (contactRaw != null) {
                    if (phoneStateData.isIncoming() &&
                            currentSetting.isMissedCallInContacts()
                            || !phoneStateData.isIncoming() && currentSetting.isRedialInContacts()) {

                        Logger.logDebug(LOG_TAG, "Start aftercall from in-complete call with contact\n" +
                                "Here are the params: Incoming=" +
                                phoneStateData
                                        .isIncoming() + ", currentSetting.isMissedCallInContacts=" +
                                currentSetting.isMissedCallInContacts()
                                + ", currentSetting.isNoAnswerInContacts=" + currentSetting
                                .isRedialInContacts());

                        generateBundleToActivity(serverSearch, true,
                                (!phoneStateData.isIncoming()) ? 3 : 2, true,
                                "inCompletedCallServerResultReceived");
                    } else {
                        Logger.logError(LOG_TAG, "Not starting activity.\nHere are the params: Incoming=" + phoneStateData
                                .isIncoming() + ", currentSetting.isMissedCallInContacts=" + currentSetting
                                .isMissedCallInContacts()
                                + ", currentSetting.isNoAnswerInContacts=" + currentSetting
                                .isRedialInContacts());
                        /*
                         *  In contact and missed or no-answer call in contact turned off
                         */
                        StatsReceiver.sendActivityNotShown(context2);
                    }
                } else {
                    // Non-contacts use the plain missed-call setting for incoming calls and the
                    // redial setting for outgoing calls.
                    if ((phoneStateData.isIncoming() &&
                            currentSetting.isMissedCall())
                            || (!phoneStateData.isIncoming()
                            && currentSetting.isRedial())) {
                        Logger.logDebug(LOG_TAG, "Start aftercall from in-complete call with no contact\n" +
                                "Here are the params: Incoming=" +
                                phoneStateData
                                        .isIncoming() + ", currentSetting.isMissedCallInContacts=" +
                                currentSetting.isMissedCall()
                                + ", currentSetting.isNoAnswerInContacts=" + currentSetting
                                .isRedial());

                        generateBundleToActivity(serverSearch, false,
                                (!phoneStateData.isIncoming()) ? 3 : 2, true,
                                "inCompletedCallServerResultReceived");
                    } else {
                        Logger.logError(LOG_TAG, "Not starting activity.\nHere are the params: Incoming=" + phoneStateData
                                .isIncoming() + ", currentSetting.isMissedCallInContacts=" + currentSetting
                                .isMissedCallInContacts()
                                + ", currentSetting.isNoAnswerInContacts=" + currentSetting
                                .isRedialInContacts());
                        /*
                         * Not in contact and missed or no-answer call turned off
                         */
                        StatsReceiver.sendActivityNotShown(context2);
                    }
                }
            }

        } else {
            Logger.logDebug(LOG_TAG, "Phonenumber is unknown");
            /*
             * UNKNOWN NUMBER
             */
            if (phoneStateData.isCallCompleted()) {
                if (currentSetting.isCompletedCall()) {
                    Logger.logDebug(LOG_TAG, "Setting Unknown = " + currentSetting.isUnknownCaller());
                    if (currentSetting.isUnknownCaller()) {
                        Logger.logDebug(LOG_TAG, "Unknown is registered      isSettingNoAnswer = " +
                                currentSetting.isRedial() + ",     " +
                                "isCurrentCallCompleted = " + phoneStateData.isCallCompleted());

                        showNoResultScreen("NoResAct onInCompleteCallEnded");
                    } else {
                        Logger.logDebug(LOG_TAG, "Not showing aftercall due to setting deactivated for unknown caller");
                    }
                } else {
                    Logger.logDebug(LOG_TAG, "Not starting...settings completed off 1");
                }
            } else {
                if ((phoneStateData.isIncoming() &&
                        currentSetting.isMissedCall()) || (!phoneStateData
                        .isIncoming() &&
                        currentSetting.isRedial())) {
                    showNoResultScreen("Starting unknown for incompleted missed or no answer");
                } else {
                    Logger.logDebug(LOG_TAG, "Not starting...settings off 2");
                }
            }
        }


    }

    /**
     * Waits while a search request is in flight (the reply receiver clears active and notifies
     * searchLock), at most the server response timeout.
     */
    private void awaitServerSearch() {
        // Remaining time is computed again on each pass, so a spurious or early wakeup while
        // active is still true waits only for what is left. Example: with a 5000 ms timeout and a
        // wakeup at 1200 ms, the next wait is about 3800 ms. A timeout of zero or less does not
        // wait at all.
        synchronized (searchLock) {
            long end = System.currentTimeMillis() + clientConfig.getServerResponseTimeout();
            long left;
            while (active && (left = end - System.currentTimeMillis()) > 0) {
                try {
                    searchLock.wait(left);
                } catch (InterruptedException e) {
                    // An interrupt restores the thread's interrupt flag and ends the wait early;
                    // the caller then continues with whatever result exists.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * uploadANumber is sent as the isAb extra. Nothing is sent for emergency or invalid numbers,
     * when a server search already exists, or while a request is in flight.
     */
    private void generateSearchBroadcast(boolean uploadANumber, String phoneNumber) {

        CalldoradoApplication.getInstance(context2);
        if (!PhoneUtils.isEmergencyNumber(CalldoradoApplication.getEmergencyNumbers(context2), phoneNumber)
                && PhoneUtils.isValidNumber(phoneNumber)
                && application.getClientConfig().getServerSearch() == null && !active) {

            Intent searchBroadcast = new Intent();

            Logger.logDebug(LOG_TAG, "Lock hasQueuedThreads generateSearchBroadcast 1: " + searchLock
                    .hasQueuedThreads());
            // active is set before sending, so a second request for the same call is refused and
            // awaitServerSearch has something to wait on.
            active = true;
            Logger.logDebug(LOG_TAG, "Lock hasQueuedThreads generateSearchBroadcast 2: " + searchLock
                    .hasQueuedThreads());

            // A fresh IV is generated for each request and sent with it, so the receiver can
            // decrypt the Base64 phone extra.
            byte[] iv = CryptoUtils.generateIv();
            byte[] encryptedPhoneNumber = CryptoUtils.encrypt(phoneNumber.getBytes(), iv);
            Logger.logDebug(LOG_TAG, "Phone number encrypted: " + Base64Utils.encode(encryptedPhoneNumber));

            Logger.logDebug(LOG_TAG, "its connected direct send the search!");


            searchBroadcast.putExtra("iv", iv);
            searchBroadcast.putExtra("phone", Base64Utils.encode(encryptedPhoneNumber));
            searchBroadcast.putExtra("isAb", uploadANumber);
            searchBroadcast.putExtra("manualSearch", false);
            searchBroadcast.setAction("com.calldorado.android.intent.SEARCH");
            String targetPackage;
            try {
                byte classSelector = (byte) (keyOffset & 1);
                byte classSeed = (byte) encodedKey[38];
                Class<?> targetClass = Class.forName(toString(classSelector, classSeed, (byte) classSeed));
                byte methodSelector = (byte) encodedKey[38];
                byte methodSeed = (byte) (methodSelector + 1);
                targetPackage = (String) targetClass.getMethod(toString(methodSelector, methodSeed, (byte) methodSeed), null)
                        .invoke(context2, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw rethrow(cause);
                }
                throw rethrow(e);
            }
            // The broadcast is limited to the package returned by the reflective lookup.
            searchBroadcast.setPackage(targetPackage);
            try {
                if (context2 != null) {
                    context2.sendBroadcast(searchBroadcast);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Checks the preconditions for opening the after-call screen, then packs callType, completion,
     * direction, a screen type and the search serialized as JSON into a bundle.
     */
    private void generateBundleToActivity(SearchResult search, boolean inContacts, int callType, boolean
            hasResult, String from) {

        Logger.logDebug(LOG_TAG, "************clientConfig.getWaitForSms() = " + clientConfig.getWaitForSms());
        // A waitForSms value of -1 holds the after-call screen back while the user sends an SMS,
        // and only hides the overlay.
        if (clientConfig != null && clientConfig.getWaitForSms() == -1) {
            Logger.logDebug(LOG_TAG, "halting aftercall for user to send sms");
            if (wicController != null) {
                wicController.hide();
            }
            return;
        }

        if (!clientConfig.isInitialized()) {
            Logger.logWarning(LOG_TAG, "Calldorado not initialized yet ...");
            return;
        }

        // If the device is online but PhoneStateData reports a timeout against the server response
        // timeout, the screen is skipped and a no-show event is recorded.
        if (NetworkUtils.isConnected(context2) &&
                phoneStateData.isTimedOut(System.currentTimeMillis(), clientConfig.getServerResponseTimeout())) {
            Logger.logWarning(LOG_TAG, "Server response too slow, skipping aftercall screen ...");
            StatsReceiver.sendEvent(context2, "redialunknownnoshow");
            return;
        }


        Logger.logDebug(LOG_TAG, "generateBundleToActivity from = " + from);


        Bundle bundle = new Bundle();
        Logger.logDebug(LOG_TAG, "callType = " + callType);
        bundle.putInt("callType", callType);

        bundle.putBoolean("completedCall", phoneStateData.isCallCompleted());
        bundle.putBoolean("hasResult", hasResult);

        bundle.putString("time", (new SimpleDateFormat("HH:mm", Locale.getDefault()))
                .format(phoneStateData.getCallStartTime()));
        bundle.putBoolean("outgoing", !phoneStateData.isIncoming());
        bundle.putBoolean("isBusiness", false);
        bundle.putBoolean("usePostLoading", true);
        // isIncoming follows callType, where 2 means incoming, and not PhoneStateData.
        if (callType == 2) {
            bundle.putBoolean("isIncoming", true);
        } else {
            bundle.putBoolean("isIncoming", false);
        }

        // Screen type: 6 for a non-contact with return code 100, 3 for a missed incoming call, 4
        // for an unanswered outgoing call, 2 otherwise. Example: an outgoing call that was not
        // completed, with code 0, gives 4.
        int screenType = 2;
        if (!inContacts && search != null && search.getReturnCode() == 100) {
            screenType = 6;
        } else if (!phoneStateData.isCallCompleted()) {
            if (phoneStateData.isIncoming()) {
                screenType = 3;
            } else {
                screenType = 4;
            }
        }

        bundle.putInt("screen_type", screenType);

        // Without a server search the contact search is serialized. If neither exists, a minimal
        // result holding only the call's number with return code 0 is built, so the activity
        // always receives a search.
        if (search == null) {
            search = application.getClientConfig().getContactSearch();
            {
                JSONObject jsonObjectSearch = SearchResult.toJson(application.getClientConfig()
                        .getContactSearch());
                if (jsonObjectSearch != null) {
                    bundle.putString("search",
                            jsonObjectSearch.toString());
                } else {
                    SearchResult search2 = new SearchResult();
                    ContactItem item = new ContactItem();
                    ArrayList<PhoneNumber> phones2 = new ArrayList<PhoneNumber>();
                    PhoneNumber phone = new PhoneNumber();
                    phone.setNumber(phoneStateData.getPhoneNumber());
                    phones2.add(phone);
                    item.setPhones(phones2);
                    ArrayList<ContactItem> items = new ArrayList<ContactItem>();
                    items.add(item);
                    search2.setItems(items);
                    search2.setReturnCode(Integer.valueOf(0));
                    Logger.logDebug(LOG_TAG, "ss= " + search2.toString());
                    bundle.putString("search",
                            SearchResult.toJson(search2).toString());
                }
            }
        } else {
            Logger.logDebug(LOG_TAG, "search= " + search.toString());

            // The server result gets the call's number when it does not already have one.
            if (!search.hasPhoneNumber()) {
                search.setPhoneNumber(phoneStateData.getPhoneNumber());
            }
            bundle.putString("search",
                    SearchResult.toJson(
                            search).toString());
        }


        // isBusiness comes from the first item when there is one, otherwise it is false.
        if (search != null) {
            ContactItem tempItem = SearchResult.getFirstItem(search);
            if (tempItem != null && SearchResult.hasItems(search)) {
                bundle.putBoolean("isBusiness", tempItem
                        .isBusiness());
            } else {
                bundle.putBoolean("isBusiness", false);

            }
        }

        bundle.putBoolean("isInContacts", inContacts);

        bundle.putString("from", "generateBundleToActivity");
        bundle.putString("phone", phoneStateData.getPhoneNumber());

        startCallerIdActivity(bundle);

    }

    /**
     * Closes the overlay and drops all waiting workers, then opens the activity only if the line
     * is idle, so a call that started in the meantime suppresses the screen.
     */
    private void startCallerIdActivity(Bundle bundle) {
        if (wicController != null) {
            wicController.dismiss(true);
        }

        if (!threadPool.isEmpty()) {
            Logger.logInfo(LOG_TAG, "Emptying pool 2 containing = "
                    + threadPool.summary());
            threadPool.removeAll(threadPool);
        }

        Logger.logInfo(LOG_TAG, "Ad loaded - starting activity!");
        Intent startCallerIdIntent = new Intent(context2, CallerIdActivity.class);

        startCallerIdIntent.putExtras(bundle);
        // NEW_TASK | CLEAR_TOP | EXCLUDE_FROM_RECENTS | FROM_BACKGROUND
        int flags = 343932932;
        startCallerIdIntent.setFlags(flags);
        // The call state is read from the application's PhoneStateData at launch time, not from
        // the state captured when the call ended.
        if (CalldoradoApplication.getInstance(context2.getApplicationContext()).getPhoneStateData().getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            try {
                Logger.logDebug(LOG_TAG, "Starting calleridactivity");
                StatsReceiver.sendActivityStarted(context2);
                // Any launch failure is printed and ignored; the activity-started event has
                // already been sent at that point.
                context2.startActivity(startCallerIdIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            StatsReceiver.sendActivityNotShown(context2);
            Logger.logDebug(LOG_TAG, "Skipping start of activity");
        }

    }

    private void insertCallEvent(String phoneNumber) {
        // Sets the shared EventModel.dateFormat to UTC before formatting, so stored timestamps
        // are UTC. The change stays on that formatter for every other user.
        EventModel.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String ts = EventModel.dateFormat.format(Calendar.getInstance().getTime());
        // Stores a phone-call event with screen type UNKNOWN and source "unknown" for the number,
        // which may be null.
        EventModel.ScreenType action = EventModel.ScreenType.UNKNOWN;
        ReEngagementDao dao = ReEngagementDao.getInstance(context2);
        EventModel evt = new EventModel(action, false, false, false, EventModel.EventType.PHONECALL,
                ts, "unknown", phoneNumber);
        dao.insertEvent(evt);
    }

    /**
     * Builds a string from the key table: its length is 23 - lengthSelector*9 and its first byte
     * is valueSeed*6 + 97. Each following byte is the previous one minus the next table byte minus
     * 8, with the table read from index 26 - offsetSelector*22 on. The selectors must keep those
     * reads inside the table's 39 entries.
     */
    private static String toString(byte offsetSelector, int lengthSelector, short valueSeed) {
        int value = valueSeed * 6 + 97;
        int keyIndex = 25 - offsetSelector * 22;
        int length = 23 - lengthSelector * 9;
        byte[] key = PhoneCallReceiver.encodedKey;
        byte[] result = new byte[length];
        int lastIndex = length - 1;
        int index;
        if (key == null) {
            value = lastIndex + -keyIndex - 8;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            // Only the low 8 bits of the running value are kept for each byte.
            result[index] = (byte) value;
            keyIndex++;
            if (index == lastIndex) {
                // The hibyte constructor with 0 turns each byte into a character from 0 to 255,
                // without a charset.
                return new String(result, 0);
            }
            index++;
            value = value + -key[keyIndex] - 8;
        }
    }

    private static void initEncodedData() {
        // The table length matters, because toString indexes it directly; the reflective call
        // sites read entry 38.
        encodedKey = new byte[] {112, -86, -94, -27, -21, 2, -22, -5, -2, -3, 46, -61, -20, -7, -14, 7, -17, -14, 62, -29, -52, -7, -14, 7, -27, -4, -6, -23, 28, -25, -10, -16, 2, -14, -6, 15, -27, -20, 0};
        keyOffset = 95;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call sites, so checked exceptions escape
        // without being declared. The RuntimeException return type lets callers write "throw
        // rethrow(e)".
        throw (T) thrown;
    }
}
