/*
 * Reacts to the system boot broadcast as one link of the handler chain. Every other action, and
 * the boot intent itself while isValid is false, goes to nextHandler. On boot it notifies
 * StatsReceiver and starts ScrapeLauncher. When the client config's ad loading mode is 4, it also
 * starts ad loading with the tag REBOOT_INTENT.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.broadcast.ScrapeLauncher;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.zentarel.Logger;
import com.calldorado.android.ad.AdLoadingJobService;
import com.calldorado.android.ad.AdLoadingService;

public class BootCompletedHandler extends IntentChainHandler {
    private static final String TAG;

    public BootCompletedHandler(final Context context) {
        super(context);
    }

    @Override
    public final void handleIntent(final Intent intent) {
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            if (!isValid) {
                if (nextHandler != null) {
                    nextHandler.handleIntent(intent);
                }
                return;
            }
            Logger.logDebug(TAG, " processing intent ...");
            currentIntent = intent;
            StatsReceiver.onBootCompleted(context);
            new ScrapeLauncher();
            // launch is static, so the instance created on the line above plays no part in it.
            ScrapeLauncher.launch(context);
            if (CalldoradoApplication.getInstance(context).getClientConfig().getAdLoadingMode() == 4) {
                // From API 23 the job-based service is started; older releases use the plain
                // service.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AdLoadingJobService.start(context, "REBOOT_INTENT");
                } else {
                    AdLoadingService.start(context, "REBOOT_INTENT");
                }
            }
        }
        else {
            if (nextHandler != null) {
                nextHandler.handleIntent(intent);
            }
        }
    }

    static {
        TAG = "";
    }
}
