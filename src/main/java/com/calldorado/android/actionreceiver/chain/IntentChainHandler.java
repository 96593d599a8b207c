/*
 * Chain of responsibility for broadcast intents: each subclass checks the intent's action in
 * handleIntent and either handles it or passes it to the handler linked by setNextHandler. When
 * nextHandler is null, an intent that no handler accepts is dropped. The constructor computes
 * isValid once from the clock and the client config's cutoff date, and subclasses test it before
 * acting. searchLock and threadPool are static, so every handler instance shares them.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import threading.ThreadRegistry;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.util.ChainUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

public abstract class IntentChainHandler {
    private static final String logTag = "up";

    public static final ReentrantLock searchLock;

    protected static final ThreadRegistry threadPool;

    static {
        searchLock = new ReentrantLock();
        threadPool = new ThreadRegistry();
    }

    protected final Date creationTime;
    protected final Date cutoffTime;

    protected CalldoradoApplication application;

    protected IntentChainHandler nextHandler;

    protected boolean isValid;

    protected Context context;

    protected Intent currentIntent;

    public static volatile boolean active;

    public IntentChainHandler(Context context) {
        creationTime = Calendar.getInstance(TimeZone.getDefault()).getTime();
        this.context = context;
        application = CalldoradoApplication.getInstance(context.getApplicationContext());
        // Copied into a new Date, so later changes to the config's Date object do not move this
        // cutoff.
        cutoffTime = new Date(application.getClientConfig().getCutoffDate().getTime());
        // The check is strictly after, so a handler built at or before the cutoff stays invalid
        // for its whole life, because isValid is never recomputed.
        isValid = creationTime.after(cutoffTime);
    }

    public abstract void handleIntent(Intent intent);

    public final void setNextHandler(IntentChainHandler nextHandler) {
        this.nextHandler = nextHandler;
    }

    protected final Bundle loadBundle(String bundleName) {
        return ChainUtils.getBundle(context, bundleName);
    }

    protected final void sendCommand(String commandName) {
        ChainUtils.sendCommand(context, commandName);
    }

    protected final void dispatchIntent() {
        ChainUtils.dispatchIntent(context, currentIntent, isValid);
    }

    protected final void refreshState() {
        ChainUtils.refreshState(context);
    }
}
