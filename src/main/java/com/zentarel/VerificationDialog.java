/*
 * Verifies a phone number by texting a random code to it and waiting for that same text to arrive.
 * Pressing verify logs an analytics event, shows progress and builds expectedCode, then starts an
 * AsyncTask. Its onPreExecute registers an SMS receiver and sends the message through SmsSender.
 * The receiver sets the shared verified flag when a received body matches, and the background loop
 * polls that flag for up to 45 seconds. onPostExecute then unregisters the receiver and passes the
 * result to the listener's onDoneWithResult.
 */
package com.zentarel;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.google.android.gms.analytics.HitBuilders;

import java.security.SecureRandom;
import java.util.Random;

public class VerificationDialog extends Dialog {

    private DoneCallback listener;
    /**
     * Written by the receiver on the main thread and read by the background loop, hence volatile.
     */
    private volatile Boolean verified = false;
    private String phoneNumber;
    private Context context;
    private LayoutInflater inflater;
    private Button cancelButton;
    private ProgressBar progressBar;
    private String expectedCode;
    private Button verifyButton;
    private BroadcastReceiver smsReceiver;
    /**
     * Sent as the start of the text and also part of the expected match; the 20-letter random code
     * follows it.
     */
    private final String codePrefix = "Acme verification code: ";
    private AsyncTask<Void, Void, Boolean> verifyTask;

    public VerificationDialog(Context context, String phoneNumber) {
        super(context);
        this.context = context;
        this.phoneNumber = phoneNumber;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initViews();

    }

    private void initViews() {
        // Inflated with no parent, then set as the dialog's content view below.
        View rootView = inflater.inflate(R.layout.dialog_verify, null);

        cancelButton = (Button) rootView.findViewById(R.id.dialog_verify_cancel_btn);
        progressBar = (ProgressBar) rootView.findViewById(R.id.dialog_verify_pb);
        verifyButton = (Button) rootView.findViewById(R.id.dialog_verify_btn);
        // Cancel only calls the listener's onDone; it neither dismisses the dialog nor stops a
        // running verification task.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDone();
                }
            }
        });
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CIApplication.getInstance(context.getApplicationContext())
                        .getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER)
                        .send(new HitBuilders.EventBuilder()
                                .setCategory("Verification")
                                .setLabel("Send Verification SMS")
                                .setAction("click_sendverificationsms")
                                .build());

                progressBar.setVisibility(View.VISIBLE);
                // Stays disabled until onPostExecute re-enables it, so only one verification runs
                // at a time from this button.
                verifyButton.setEnabled(false);
                // Each press makes a fresh code, so texts from earlier attempts no longer match.
                expectedCode = codePrefix + generateRandomCode();
                startVerification();
            }
        });
        // requestWindowFeature has to come before setContentView; the platform throws if features
        // are requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(rootView);
        this.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
    }

    public void setListener(DoneCallback listener) {
        this.listener = listener;
    }

    private void startVerification() {

        verifyTask = new AsyncTask<Void, Void, Boolean>() {

            // Set in onPreExecute on the main thread before doInBackground runs, so the timeout
            // counts from registering and sending.
            long startTime = 0;

            @Override
            protected void onPreExecute() {
                this.startTime = System.currentTimeMillis();
                // The receiver is registered before the text is sent, so a reply that arrives
                // quickly is still caught.
                registerSmsReceiver();
                new SmsSender().send(phoneNumber, expectedCode);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Timeout in milliseconds. The loop re-checks verified with no sleep, returns true
                // as soon as the flag is set, and returns false once 45000 ms have passed.
                int maxWaitingTime = 45000;
                while (maxWaitingTime > System.currentTimeMillis() - startTime) {
                    if (verified) {
                        return true;
                    }

                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean verified) {
                if (context == null) {
                    return;
                }

                progressBar.setVisibility(View.GONE);
                verifyButton.setEnabled(true);
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, so that case is ignored.
                if (smsReceiver != null) {
                    try {
                        context.unregisterReceiver(smsReceiver);
                    } catch (IllegalArgumentException e) {
                        // Already unregistered
                    }
                }
                // Cleared so that a later run registers a new receiver.
                smsReceiver = null;
                if (listener != null) {
                    // This verified is the task's result, which shadows the field: true only if a
                    // match arrived within the timeout.
                    listener.onDoneWithResult(verified);
                }
            }
        };
        verifyTask.execute((Void[]) null);

    }

    private void registerSmsReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Priority 1000 puts this receiver ahead of lower-priority receivers of the ordered
        // broadcast, which abortBroadcast below depends on.
        intentFilter.setPriority(1000);
        smsReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("OnReceive", "onReceive: SMSReceived ");
                if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {

                    Bundle bundle = intent.getExtras();

                    String msgBody = null;
                    if (bundle != null) {
                        try {
                            // A long text arrives as several PDUs, and the loop keeps only the
                            // last part's body for the comparison. If pdus is missing or the body
                            // is null, the exception is logged through Logger and verified stays
                            // false.
                            Object[] pdusObj = (Object[]) bundle.get("pdus");
                            SmsMessage[] msgs = new SmsMessage[pdusObj.length];
                            for (int i = 0; i < msgs.length; i++) {
                                msgs[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                                msgs[i].getOriginatingAddress();
                                msgBody = msgs[i].getMessageBody();
                            }

                            // Got the message now check if matches the expected code
                            if (msgBody.equalsIgnoreCase(expectedCode)) {
                                // Stops lower-priority receivers from getting the matching
                                // message; this has an effect only on ordered broadcasts.
                                this.abortBroadcast();
                                CIApplication.getInstance(context.getApplicationContext())
                                        .getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER)
                                        .send(new HitBuilders.EventBuilder()
                                                .setCategory("Verification")
                                                .setLabel("Successful Verification")
                                                .setAction("view_successfulverification")
                                                .build());
                                verified = true;

                            }
                        } catch (Exception e) {
                            Logger.logDebug("Exception caught", e.getMessage());
                        }

                    }
                }
            }

        };

        // Registered on the dialog's context, which is the same one onPostExecute unregisters
        // from.
        context.registerReceiver(smsReceiver, intentFilter);
    }

    /**
     * Builds 20 lowercase letters, each drawn from SecureRandom, giving 26^20 possible codes.
     */
    private String generateRandomCode() {
        char[] chars = "abcdefghijklmnopqrstuvwxyz".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new SecureRandom();
        for (int i = 0; i < 20; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        return sb.toString();
    }

}
