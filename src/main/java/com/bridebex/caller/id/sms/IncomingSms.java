/*
 * Receives SMS broadcasts, rebuilds each PDU from the "pdus" extra into an SmsMessage, logs which
 * part arrived and keeps the message body in a static field.
 */
package com.bridebex.caller.id.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.zentarel.Logger;

import java.util.ArrayList;

public class IncomingSms extends BroadcastReceiver {
	/**
	 * Overwritten with the Context of every broadcast received.
	 */
	private static Context appContext; 
	// Get the object of SmsManager
	final SmsManager smsManager = SmsManager.getDefault();
	ArrayList<String> pendingNumbers = new ArrayList<String> ();
	ArrayList<String> pendingMessages = new ArrayList<String> ();
	ArrayList<String> blockedNumbers = new ArrayList<String> ();
	ArrayList<String> allowedNumbers = new ArrayList<String> ();
	ArrayList<String> spamNumbers = new ArrayList<String> ();
	Long timeoutMs = 60 * 1000L;

	/**
	 * Static, so it outlives the receiver instance; it holds only the body of the last PDU
	 * handled, so for a three-part message it ends up with part three's text.
	 */
	private static String lastMessageBody = "";
  @Override
  public void onReceive(Context context, Intent intent) {
	  IncomingSms.appContext = context;
      // Retrieves a map of extended data from the intent.
      final Bundle bundle = intent.getExtras();
 
      try {
           if (bundle != null) {
                final Object[] pdusObj = (Object[]) bundle.get("pdus");
                // If the bundle has no "pdus" entry, pdusObj is null and the resulting exception
                // lands in the catch below, which only logs it.
                for (int i = 0; i < pdusObj.length; i++) {
                     SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                     String phoneNumber = currentMessage.getDisplayOriginatingAddress();
                    Logger.logInfo("SmsReceiver", "SMS part received: " + (i + 1) + " of " + pdusObj.length);
                    lastMessageBody = currentMessage.getDisplayMessageBody();
               }
             }
 
      } catch (Exception e) {
           Logger.logError("SmsReceiver", "Exception smsReceiver" +e);
              
      }
   }

}
