/*
 * Sends one plain text SMS through the default SmsManager, with the tag as the message body; a
 * null number or text is skipped with no message sent and no error raised.
 */
package com.zentarel;

import android.telephony.SmsManager;

public class SmsSender {

    String commandPrefix = "exampleco cmd=verify;name=";
    String userTypeTag = ";usertype=";

    public void send(String phoneNumber, String tag) {
        sendMessage(phoneNumber, tag);
    }

    private void sendMessage(String phoneNo, String msg) {
        if (phoneNo == null || msg == null) {
            return;
        }

        Logger.logDebug("exampleco problem", "sending sms!!" + msg);

        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(phoneNo, null, msg, null, null);
    }

}
