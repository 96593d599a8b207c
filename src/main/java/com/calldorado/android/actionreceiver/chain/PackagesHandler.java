/*
 * Handles the PACEMAKER broadcast, under either of two action names, which carries an encrypted
 * payload from another client. It reads the payload, a second byte array for the cipher and the
 * sender's clid, each under a prefixed key with an unprefixed fallback. Broadcasts whose clid
 * equals this client's own id are ignored. Otherwise it refreshes the sender's entry, decrypts and
 * parses the payload into a PackagesReply, and stores the screen priority reply and package list
 * only when each is newer than what is stored.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;

import app.broadcast.ScreenPriorityStore;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.zentarel.AesCipherLegacyFactory;
import com.zentarel.Logger;
import com.calldorado.data.PackageEntry;
import com.calldorado.data.PackageList;
import com.calldorado.data.PackagesReply;
import com.calldorado.data.ScreenPriority;
import com.calldorado.data.ScreenPriorityReply;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PackagesHandler extends IntentChainHandler {
    private static final String TAG;

    public PackagesHandler(final Context context) {
        super(context);
    }

    @Override
    public final void handleIntent(Intent intent) {
        // Either action name is accepted; the intent goes down the chain only when both
        // comparisons fail.
        if (!intent.getAction().equals("com.calldorado.android.intent.PACEMAKER")) {
            if (!intent.getAction().equals("PACEMAKER")) {
                if (nextHandler != null) {
                    nextHandler.handleIntent(intent);
                }
                return;
            }
        }
        if (!isValid) {
            if (nextHandler != null) {
                nextHandler.handleIntent(intent);
            }
            return;
        }
        Logger.logDebug(TAG, " processing intent ...");
        currentIntent = intent;

        // The prefixed key wins, and the unprefixed key is read only when the prefixed one is
        // absent; the same rule holds for the two extras below.
        byte[] packages = currentIntent.getExtras().getByteArray("CALLDORADO_PACKAGES_EXTRA");
        if (packages == null) {
            packages = currentIntent.getExtras().getByteArray("PACKAGES_EXTRA");
        }
        byte[] packagesCa = currentIntent.getExtras().getByteArray("CALLDORADO_PACKAGES_EXTRA_2");

        if (packagesCa == null) {
            packagesCa = currentIntent.getExtras().getByteArray("PACKAGES_EXTRA_2");
        }

        String packageclid = currentIntent.getStringExtra("CALLDORADO_PACKAGES_EXTRA_3");

        if (packageclid == null) {
            packageclid = currentIntent.getStringExtra("PACKAGES_EXTRA_3");
        }

        final ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();
        Logger.logDebug(PackagesHandler.TAG, "Broadcast received from clid: " + packageclid);
        // A null clid never equals the own id, so broadcasts without a clid are still processed.
        if (packageclid != null && packageclid.equals(clientConfig.getClientId())) {
            Logger.logDebug(PackagesHandler.TAG, "Broadcast received from self...returning");
        }
        else {
            final PackageList packageList = clientConfig.getPackageList();
            String str;
            if (packageList != null) {
                // The sender's timestamp is refreshed before decryption, so it counts as seen even
                // if its payload later fails to decrypt or parse.
                final PackageEntry packages2 = packageList.findPackage(packageclid);
                if (packages2 != null) {
                    packages2.setTimestamp(System.currentTimeMillis());
                    clientConfig.setPackageList(packageList);
                }
            }
            try {
                // The cipher is built from two decrypt results and packagesCa. Its output is read
                // as UTF-8, and a null output leaves str null, so nothing below runs.
                byte[] decoded = AesCipherLegacyFactory.createCipher(decrypt("").intern(), decrypt("").intern().getBytes(), packagesCa, null).process(packages);
                if (decoded != null) {
                    str = new String(decoded, 0, decoded.length, "UTF-8");
                } else {
                    str = null;
                }
            }
            catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
                str = null;
            }
            if (str != null) {
                Logger.logDebug(PackagesHandler.TAG, "rawJsonStr".concat(String.valueOf(str)));
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(str);
                }
                catch (JSONException ex2) {
                    ex2.printStackTrace();
                }
                if (jsonObject != null) {
                    final CalldoradoApplication calldoradoApplication = CalldoradoApplication.getInstance(context);
                    final PackagesReply reply = PackagesReply.fromJson(jsonObject);
                    // Screen priorities are applied first, so they are saved even when the package
                    // list below is rejected.
                    this.updatePackages(calldoradoApplication, reply.getScreenPriorityReply());
                    final PackageList receivedList = reply.getPackageList();
                    if (receivedList != null) {
                        PackageList storedList = calldoradoApplication.getClientConfig().getPackageList();
                        if (storedList != null) {
                            // Only a strictly newer list replaces the stored one, and an equal
                            // creation date returns early. When no list is stored, any received
                            // list is kept.
                            if (!receivedList.getCreatedDate().after(storedList.getCreatedDate())) {
                                return;
                            }
                        }
                        calldoradoApplication.getClientConfig().setPackageList(receivedList);
                    }
                }
            }
        }
    }

    /**
     * Saves the reply when nothing is stored yet or its created date is strictly later. It then
     * copies into the client config the priority of each entry whose package name matches,
     * ignoring case, the string returned by a reflective call on the context. A null reply is
     * ignored.
     */
    private void updatePackages(final CalldoradoApplication calldoradoApplication, final ScreenPriorityReply screenPriorityReply) {
        if (screenPriorityReply == null) {
            return;
        }
        final ScreenPriorityStore store = calldoradoApplication.getScreenPriorityStore();
        if (store.getReply() == null || screenPriorityReply.getCreatedDate().after(store.getReply().getCreatedDate())) {
            calldoradoApplication.getScreenPriorityStore().saveReply(screenPriorityReply);
            // If several entries match, the last one in the list sets the stored priority.
            for (final ScreenPriority screenPriority : screenPriorityReply.getScreenPriorities()) {
                String currentPackage;
                try {
                    byte classStart = keyData[38];
                    byte classSize = (byte) (classStart + 1);
                    Class<?> type = Class.forName(decodeName(classStart, classSize, classSize));
                    // seed is 99 (binary 1100011), so seed & 5 gives 1.
                    byte methodStart = (byte) (seed & 5);
                    byte methodOffset = keyData[38];
                    currentPackage = (String) type.getMethod(decodeName(methodStart, methodOffset, methodOffset)).invoke(context);
                }
                catch (Throwable t) {
                    // getCause unwraps InvocationTargetException, so the invoked method's own
                    // exception propagates.
                    final Throwable cause = t.getCause();
                    if (cause != null) {
                        throw sneakyThrow(cause);
                    }
                    throw sneakyThrow(t);
                }
                if (currentPackage.equalsIgnoreCase(screenPriority.getPackageName())) {
                    calldoradoApplication.getClientConfig().setScreenPriority(screenPriority.getPriority());
                }
            }
        }
    }
    static {
        initData();
        TAG = PackagesHandler.class.getSimpleName();
    }
    /**
     * Only its low 16 bits matter, because decrypt casts each XOR result to char.
     */
    private static long _XorKey = 2456234119877680338L;

    // Each character after the first is XORed with its index times the first character and the key.
    private static String decrypt(String decrypt) {
        // The first char is the per-string key and is dropped, so the output is one char shorter
        // than the input; an input of 4 chars yields 3.
        final char[] chars = decrypt != null ? decrypt.toCharArray() : null;
        final char first = chars[0];
        final char[] array = new char[chars.length - 1];
        int n = 1;
        while (n < chars.length) {
            // Char n is XORed with n times the first char and with _XorKey. n * first can exceed
            // 16 bits, but only the low 16 bits survive the cast.
            array[n - 1] = (char) (chars[n] ^ n * first ^ PackagesHandler._XorKey);
            ++n;
        }
        return new String(array);
    }
    private static void initData() {
        // Runs from the static initializer just before TAG is assigned.
        keyData = new byte[] {};
        seed = 99;
    }

    // Builds a name byte by byte from running offsets taken out of keyData.
    private static String decodeName(int start, final short offset, final byte size) {
        final byte[] keyData2 = keyData;
        // This is the first output byte: start 1 gives 103.
        int value = start * 6 + 97;
        // Size 1 gives 23 bytes.
        final int length = size * 9 + 14;
        // index is incremented before each read, so offset 1 starts at 3 and the first step comes
        // from keyData[4].
        int index = 25 - offset * 22;
        final byte[] array = new byte[length];
        final int last = length - 1;
        int i = 0;
        if (keyData2 == null) {
            value = value + last - 8;
        }
        while (true) {
            array[i] = (byte) value;
            ++index;
            if (i == last) {
                return new String(array, 0);
            }
            final byte step = keyData2[index];
            ++i;
            // Each byte is the previous byte plus its table byte minus 8, so a table byte of 10
            // raises the next char by 2.
            value = value + step - 8;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static byte[] keyData;
    private static int seed;
}
