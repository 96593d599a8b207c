/*
 * Runs UpgradeHelper's package-replaced routine when this application is replaced. On a valid
 * handler, ACTION_MY_PACKAGE_REPLACED triggers it directly. ACTION_PACKAGE_REPLACED triggers it
 * only when the package in the intent's data URI equals a string from a reflective call on the
 * context; otherwise the mismatch is logged and the intent moves on. The reflective class and
 * method names are built at run time by decodeString from a static byte table that the static
 * initializer fills. Any Throwable, checked or not, leaves handleIntent unchanged through rethrow.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zentarel.Logger;
import com.calldorado.util.UpgradeHelper;

public class PackageReplacedIntentHandler extends IntentChainHandler {
    public static final String logTag = PackageReplacedIntentHandler.class.getSimpleName();

    public PackageReplacedIntentHandler(Context context) {
        super(context);
    }

    @Override
    @SuppressWarnings("all")
    public final void handleIntent(Intent intent) {
        try {
            // A null action throws NullPointerException here, which escapes through rethrow like
            // any other failure. A handled MY_PACKAGE_REPLACED intent is not passed to
            // nextHandler.
            if (intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED) && isValid) {
                Logger.logDebug(logTag, " processing intent ...");
                currentIntent = intent;

                UpgradeHelper.handlePackageReplaced(context, logTag);

            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED) && isValid) {
                Logger.logDebug(logTag, " processing intent ... replaced2");

                Uri data = intent.getData();
                if (data != null) {
                    // Removes the "package:" prefix after trimming and lower-casing, so
                    // "package:Com.Example" becomes "com.example".
                    String packageData = data.toString().trim().toLowerCase().replaceAll("package:", "");

                    String lookupResult;
                    try {
                        // Loads the class named by decodeString and invokes a no-parameter method
                        // with context as the receiver. The result is cast to String, so a null
                        // result makes the trim in the comparison below throw.
                        byte keyBit = (byte) (decodeKey & 1);
                        byte tableValue = lookupBytes[38];
                        Class<?> targetClass = Class.forName(decodeString(keyBit, tableValue, tableValue));
                        byte methodKey = lookupBytes[38];
                        byte nextKey = (byte) (methodKey + 1);
                        lookupResult = (String) targetClass.getMethod(decodeString(methodKey, nextKey, nextKey), null).invoke(context, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }

                    // Both sides are trimmed and lower-cased, so the match ignores case and
                    // surrounding spaces.
                    if (packageData.equals(lookupResult.trim().toLowerCase())) {
                        String prefix = "PackageData=" + data.toString().trim().toLowerCase().replaceAll("package:", "") +
                                ", AppPackageName=";
                        String loggedResult;
                        // Repeats the same reflective call as above, only to build the log line.
                        try {
                            byte keyBit = (byte) (decodeKey & 1);
                            byte tableValue = lookupBytes[38];
                            Class<?> targetClass = Class.forName(decodeString(keyBit, tableValue, tableValue));
                            byte methodKey = lookupBytes[38];
                            byte nextKey = (byte) (methodKey + 1);
                            loggedResult = (String) targetClass.getMethod(decodeString(methodKey, nextKey, nextKey), null).invoke(context, null);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        Logger.logDebug(logTag, prefix + loggedResult.trim().toLowerCase());

                        Logger.logDebug(logTag, "Running upgrading logic");
                        currentIntent = intent;
                        UpgradeHelper.handlePackageReplaced(context, logTag);
                        return;
                    }
                }

                // Reached on a mismatch or when data is null, but the skip is logged only when
                // data exists.
                if (data != null) {
                    String prefix = "Skipping upgrade of this package=" + data.toString().trim().toLowerCase().replaceAll("package:", "") +
                            ", Calldorado app listening=";
                    String loggedResult;
                    try {
                        byte keyBit = (byte) (decodeKey & 1);
                        byte tableValue = lookupBytes[38];
                        Class<?> targetClass = Class.forName(decodeString(keyBit, tableValue, tableValue));
                        byte methodKey = lookupBytes[38];
                        byte nextKey = (byte) (methodKey + 1);
                        loggedResult = (String) targetClass.getMethod(decodeString(methodKey, nextKey, nextKey), null).invoke(context, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    Logger.logDebug(logTag, prefix + loggedResult.trim().toLowerCase());
                }

                // Unlike the own-package case, a PACKAGE_REPLACED intent that did not match
                // continues down the chain.
                if (nextHandler != null) {
                    nextHandler.handleIntent(intent);
                }

            } else if (nextHandler != null) {
                nextHandler.handleIntent(intent);
            }
        } catch (Throwable thrown) {
            // rethrow never returns normally; the throw keyword only satisfies the compiler, and
            // the original Throwable reaches the caller without being declared.
            throw rethrow(thrown);
        }
    }

    /**
     * initLookupTable fills this in the static initializer before any decodeString call can run.
     */
    private static byte[] lookupBytes = null;

    private static int decodeKey;

    // Builds a string from the lookup table, starting at an offset chosen by the keys
    private static String decodeString(byte lookupKey1, short lookupKey2, short lookupKey3) {
        // The first output byte is lookupKey3 * 6 + 97, the output length is 23 - lookupKey2 * 9,
        // and the table index starts just after 25 - lookupKey1 * 22. Each later byte is the
        // previous byte minus the next table entry minus 8.
        int value = lookupKey3 * 6 + 97;
        int pos = 25 - lookupKey1 * 22;
        int length = 23 - lookupKey2 * 9;
        byte[] table = lookupBytes;
        byte[] ret = new byte[length];
        int last = length - 1;
        int i;
        if (table == null) {
            value = pos + -last - 8;
            i = 0;
        } else {
            i = 0;
        }
        while (true) {
            pos++;
            ret[i] = (byte) value;
            if (i == last) {
                // new String(byte[], int) uses each byte as a character's low eight bits with a
                // high byte of zero, so the bytes are not decoded as UTF-8.
                return new String(ret, 0);
            }
            byte step = table[pos];
            i++;
            value = value + -step - 8;
        }
    }

    private static void initLookupTable() {
        lookupBytes = new byte[]{81, -112, 12, -64, -21, 2, -22, -5, -2, -3, 46, -61, -20, -7, -14, 7, -17, -14, 62, -29, -52, -7, -14, 7, -27, -4, -6, -23, 28, -25, -10, -16, 2, -14, -6, 15, -27, -20, 0};
        decodeKey = 159;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the compiler accepts throwing any Throwable here, and
        // callers need no throws clause.
        throw (T) thrown;
    }

    static {
        initLookupTable();
    }

}
