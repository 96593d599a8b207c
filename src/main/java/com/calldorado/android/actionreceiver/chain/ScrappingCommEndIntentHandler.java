/*
 * Stores the search result from a SCRAPPING_COMM_END broadcast in the client config, but only when
 * the broadcast's sender id matches this client's id. It acts on that action without checking
 * isValid.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;

import com.zentarel.Logger;
import com.zentarel.SearchResult;

public class ScrappingCommEndIntentHandler extends IntentChainHandler {
    private static final String logTag = "zE";

    public ScrappingCommEndIntentHandler(Context context) {
        super(context);
    }

    @Override
    public final void handleIntent(Intent intent) {
        if (intent.getAction().equals("com.calldorado.android.intent.SCRAPPING_COMM_END")) {
            Logger.logDebug(logTag, " processing intent ...");
            currentIntent = intent;
            SearchResult search;
            String errors;
            String senderPid = null;
            try {
                senderPid = intent.getStringExtra("senderClidInit");
            } catch (Exception e) {
                Logger.logDebug(logTag, "No senderPid - old client");
            }
            // A missing extra gives null, so broadcasts without senderClidInit are ignored along
            // with those from other clients.
            if (senderPid != null && senderPid.equals(application.getClientConfig().getClientId())) {
                errors = intent.getStringExtra("errorString");
                search = (SearchResult) intent.getSerializableExtra("search");
                Logger.logDebug(logTag, "search = " + search + ": errors = " + errors);
                // synchronized takes the ReentrantLock object's intrinsic monitor, which is
                // separate from its lock() state, so the logged isHeldByCurrentThread reflects
                // only explicit lock() calls.
                synchronized (searchLock) {
                    Logger.logDebug(logTag, "Lock held by processSearch: " + searchLock.isHeldByCurrentThread());
                    // A null search leaves the previously stored result in place.
                    if (search != null) {
                        application.getClientConfig().setServerSearch(search);
                    }
                }
            }

        } else if (nextHandler != null) {
            nextHandler.handleIntent(intent);
        }
    }
}
