/*
 * Records a spam report from a SPAM_REQUEST broadcast as an EventModel through ReEngagementDao. It
 * then starts the communication service with the extras from loadBundle("spam-add"). Other
 * actions, and this one while isValid is false, reach nextHandler, while a handled intent is never
 * forwarded.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calldorado.android.db.dao.EventModel;
import com.calldorado.android.db.dao.ReEngagementDao;
import com.calldorado.android.service.CalldoradoCommunicationService;

import java.util.Calendar;
import java.util.TimeZone;

public final class SpamRequestHandler extends IntentChainHandler {
    public SpamRequestHandler(final Context context) {
        super(context);
    }

    @Override
    public final void handleIntent(final Intent intent) {
        if (intent.getAction().equals("com.calldorado.android.intent.SPAM_REQUEST")) {
            if (!isValid) {
                if (nextHandler != null) {
                    nextHandler.handleIntent(intent);
                }
                return;
            }
            currentIntent = intent;
            // A missing screenType extra gives 0, which falls to the default case.
            final int screenTypeCode = intent.getIntExtra("screenType", 0);
            final String spamNumber = intent.getStringExtra("spam-number");
            final String spamStatus = intent.getStringExtra("spam-status");
            // The zone is set on the shared static formatter, so it also holds for every other
            // user of EventModel.dateFormat; the stamp is the current time written in UTC.
            EventModel.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            final String format = EventModel.dateFormat.format(Calendar.getInstance().getTime());
            // COMPLETED is the fallback for codes outside 1 to 6, so codes 0 and 7 record the same
            // type as code 2.
            EventModel.ScreenType screenType = EventModel.ScreenType.COMPLETED;
            switch (screenTypeCode) {
                case 1: {
                    screenType = EventModel.ScreenType.SEARCH;
                    break;
                }
                case 2: {
                    screenType = EventModel.ScreenType.COMPLETED;
                    break;
                }
                case 3: {
                    screenType = EventModel.ScreenType.MISSED;
                    break;
                }
                case 4: {
                    screenType = EventModel.ScreenType.REDIAL;
                    break;
                }
                case 5: {
                    screenType = EventModel.ScreenType.AUTOSUGGEST;
                    break;
                }
                case 6: {
                    screenType = EventModel.ScreenType.UNKNOWN;
                    break;
                }
                default:
                    break;
            }
            // The three false flags and the SPAM event type are fixed for every report, and
            // spamStatus and spamNumber are null when their extras are absent.
            ReEngagementDao.getInstance(context).insertEvent(new EventModel(screenType, false, false, false, EventModel.EventType.SPAM, format, spamStatus, spamNumber));
            final Bundle bundle = loadBundle("spam-add");
            final Intent serviceIntent = new Intent(context, CalldoradoCommunicationService.class);
            serviceIntent.putExtras(bundle);
            // The event is stored before the service starts, so it stays stored even if
            // startService throws.
            try {
                context.startService(serviceIntent);
                return;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }
        // Only other actions reach this line, because the handled branch returns from both the try
        // and the catch.
        if (nextHandler != null) {
            nextHandler.handleIntent(intent);
        }
    }
}
