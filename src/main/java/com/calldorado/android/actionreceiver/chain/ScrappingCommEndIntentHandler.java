package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;

import com.calldorado.android.Logger;
import com.calldorado.data.Search;

public class ScrappingCommEndIntentHandler extends IntentChainHandler {
    private static final String logTag = "zE";

    public ScrappingCommEndIntentHandler(Context context) {
        super(context);
    }

    @Override
    public final void handleIntent(Intent intent) {
        if (intent.getAction().equals("com.calldorado.android.intent.SCRAPPING_COMM_END")) {
            Logger.d(logTag, " processing intent ...");
            currentIntent = intent;
            Search search;
            String errors;
            String senderPid = null;
            try {
                senderPid = intent.getStringExtra("senderClidInit");
            } catch (Exception e) {
                Logger.d(logTag, "No senderPid - old client");
            }
            if (senderPid != null && senderPid.equals(application.getConfig().getClientId())) {
                errors = intent.getStringExtra("errorString");
                search = (Search) intent.getSerializableExtra("search");
                Logger.d(logTag, "search = " + search + ": errors = " + errors);
                synchronized (searchLock) {
                    Logger.d(logTag, "Lock held by processSearch: " + searchLock.isHeldByCurrentThread());
                    if (search != null) {
                        application.getConfig().setSearch(search);
                    }
                }
            }

        } else if (nextHandler != null) {
            nextHandler.handleIntent(intent);
        }
    }
}
