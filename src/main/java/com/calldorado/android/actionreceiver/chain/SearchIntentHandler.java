/*
 * Decrypts the phone number in a SEARCH broadcast and, on a background thread, asks
 * CalldoradoCommunicationService to search for it. The "phone" extra is Base64 text of ciphertext,
 * which CryptoUtils decrypts with the "iv" byte-array extra. While it runs, the worker registers
 * itself in the shared threadPool. It clears the stored server search result and records the
 * manual-search flag. It then starts the service with the stored "search" bundle plus the
 * decrypted number and flags.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;

import app.broadcast.NamedRunnerThread;

import com.zentarel.Logger;
import com.calldorado.android.service.CalldoradoCommunicationService;
import com.zentarel.SearchResult;
import com.calldorado.util.Base64Utils;
import com.calldorado.util.CryptoUtils;

import java.io.IOException;

public class SearchIntentHandler extends IntentChainHandler {
    private static final String logTag = "jz";

    public SearchIntentHandler(Context context) {
        super(context);
    }

    @Override
    public final void handleIntent(Intent intent) {
        if (intent.getAction().equals("com.calldorado.android.intent.SEARCH") && isValid) {
            Logger.logDebug(logTag, " processing intent ...");
            currentIntent = intent;
            String encryptedPhone = intent.getStringExtra("phone");
            byte[] iv = intent.getByteArrayExtra("iv");

            // A missing phone extra, a null decode or a null decryption result ends handling
            // silently, and the intent is not passed on.
            if (encryptedPhone != null) {
                byte[] decodedBytes = null;
                try {
                    // getBytes("UTF-8") declares UnsupportedEncodingException, an IOException,
                    // which the catch below turns into a printed stack trace.
                    decodedBytes = Base64Utils.decode(encryptedPhone.getBytes("UTF-8"));

                    if (decodedBytes != null) {
                        final String phone = CryptoUtils.decrypt(decodedBytes, iv);

                        if (phone != null) {
                            // Read into final locals before the thread starts so the anonymous
                            // thread can capture them.
                            final boolean isAb = intent.getBooleanExtra("isAb", false);
                            final boolean manualSearch = intent.getBooleanExtra("manualSearch", false);

                            new NamedRunnerThread("Search", false) {
                                @Override
                                public final void onRun() {
                                    Logger.logDebug(getLabel(), "Lock count Search: " + searchLock.getHoldCount());
                                    Logger.logDebug(getLabel(), "Lock held by Search: " + searchLock.isHeldByCurrentThread());
                                    threadPool.add(this);
                                    Logger.logDebug(getLabel(), "Threads running while searching: " + threadPool.summary());

                                    // Resets the stored result to null before the request, so only
                                    // a later setServerSearch call, such as the one in
                                    // ScrappingCommEndIntentHandler, fills it again.
                                    application.getClientConfig().setServerSearch((SearchResult) null);
                                    application.getClientConfig().setManualSearch(manualSearch);

                                    Intent search = new Intent(context, CalldoradoCommunicationService.class);
                                    // The "search" bundle loaded through ChainUtils supplies the
                                    // base extras, and the three putExtra calls after it overwrite
                                    // any keys with the same names.
                                    search.putExtras(loadBundle("search"));
                                    search.putExtra("phone", phone);
                                    search.putExtra("isAb", isAb);
                                    search.putExtra("manualSearch", manualSearch);

                                    try {
                                        context.startService(search);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Logger.logDebug(getLabel(), "Search request is send : phonenumber = " +
                                            phone + " :  isAB = " + isAb + " nr.OfThreads: " + threadPool.size());
                                    // Each run adds itself once and removes itself once, so the
                                    // threadPool.size() in the log above includes this thread.
                                    threadPool.remove(this);
                                    Logger.logDebug(getLabel(), "Threads left in the pool: " + threadPool.summary());
                                }

                                @Override
                                public final void onInterrupt() {
                                    // Interrupts this thread and deregisters it, so an interrupted
                                    // search does not stay listed in threadPool.
                                    super.interrupt();
                                    threadPool.remove(this);
                                    Logger.logDebug(getLabel(), "Threads left in the pool: " + threadPool.summary());
                                }
                            }.start();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }

        } else if (nextHandler != null) {
            nextHandler.handleIntent(intent);
        }
    }
}
