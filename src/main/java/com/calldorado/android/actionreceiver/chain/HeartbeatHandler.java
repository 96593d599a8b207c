/*
 * Refreshes one package entry's timestamp when a HEARTBEAT broadcast names its clid. Other
 * actions, and heartbeats that arrive while isValid is false, go to nextHandler. The entry is
 * found in the client config's package list, stamped with the current time, and the whole list is
 * then passed back to setPackageList.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.zentarel.Logger;
import com.calldorado.data.PackageEntry;
import com.calldorado.data.PackageList;

public class HeartbeatHandler extends IntentChainHandler {
    private static final String TAG = "";

    public HeartbeatHandler(final Context context) {
        super(context);
    }

    @Override
    public final void handleIntent(final Intent intent) {
        if (intent.getAction().equals("com.calldorado.android.intent.HEARTBEAT")) {
            if (!isValid) {
                if (nextHandler != null) {
                    nextHandler.handleIntent(intent);
                }
                return;
            }
            Logger.logDebug(TAG, " processing intent ...");
            currentIntent = intent;
            final String clid = currentIntent.getStringExtra("clid");
            // Nothing changes when the clid extra is missing, no list is stored, or the clid has
            // no entry. In each of these cases the intent stops here and is not forwarded.
            if (clid != null) {
                final ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();
                final PackageList packageList = clientConfig.getPackageList();
                if (packageList != null) {
                    final PackageEntry packages = packageList.findPackage(clid);
                    if (packages != null) {
                        Logger.logDebug(TAG, "updating timestamp for clid = ".concat(String.valueOf(clid)));
                        // The time is wall-clock milliseconds, so a later device clock change
                        // shifts what this stamp appears to measure.
                        packages.setTimestamp(System.currentTimeMillis());
                        clientConfig.setPackageList(packageList);
                    }
                }
            }
        }
        else if (nextHandler != null) {
            nextHandler.handleIntent(intent);
        }
    }
}
