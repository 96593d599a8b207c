/*
 * Handles the BANNERSTATE broadcast as one link of a chain of intent handlers. An intent with any
 * other action, or any intent while isValid is false, goes unchanged to nextHandler if one is set.
 * For a matching intent, the handler stores it in currentIntent and reads its boolean bannerState
 * extra. It then gets a package string twice, through a reflective call on the application context
 * whose class and method names come from decodeName over the static keyData and seed. The flag is
 * written to the client config only when StringUtils.isCiaPackage accepts both that string and the
 * intent's target package.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;

import app.broadcast.StringUtils;

import com.zentarel.Logger;

public class BannerStateHandler extends IntentChainHandler {

    private static final String TAG = BannerStateHandler.class.getSimpleName();

    public BannerStateHandler(final Context context) {
        super(context);
    }

    @Override
    public final void handleIntent(final Intent intent) {

        // The action is matched first, so the isValid check below applies only to this action, and
        // an invalid handler forwards the intent instead of dropping it.
        if (intent.getAction().equals("com.calldorado.android.intent.BANNERSTATE")) {
            if (!isValid) {
                if (nextHandler != null) {
                    nextHandler.handleIntent(intent);
                }
                return;
            }
            Logger.logDebug(TAG, " processing intent ...");
            currentIntent = intent;

            // A missing bannerState extra defaults to true, so a bare BANNERSTATE intent stores
            // true if both package checks pass.
            boolean bannerState = currentIntent.getBooleanExtra("bannerState", true);

            StringBuilder builder = new StringBuilder("Current packagename = ");
            Context applicationContext = context.getApplicationContext();
            String currentPackage;
            try {
                // seed & 5 keeps only bits 0 and 2 of seed; with seed 27 (binary 11011) that gives
                // 1, which is passed to decodeName as start.
                byte classStart = (byte) (seed & 5);
                byte classOffset = keyData[38];
                // The class is resolved by name at run time and its no-argument method is invoked
                // on the application context. The result is cast to String, so a non-String return
                // throws inside this try and is rethrown by the catch.
                Class<?> type = Class.forName(decodeName(classStart, classOffset, (byte) (classOffset + 1)));
                byte methodStart = keyData[38];
                currentPackage = (String) type.getMethod(
                        decodeName(methodStart, (byte) (methodStart + 1), keyData[38]))
                        .invoke(applicationContext);
            } catch (Throwable t) {
                // Reflection wraps an exception thrown by the invoked method in
                // InvocationTargetException, so unwrapping through getCause rethrows the method's
                // own exception; lookup failures that have no cause are rethrown as they are.
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(t);
            }

            Logger.logDebug(TAG, builder.append(currentPackage).append(" : Sending packagename = ")
                    .append(currentIntent.getPackage()).toString());

            // This repeats the lookup above with the same decodeName arguments, so it resolves the
            // same class and method for the value compared below.
            Context applicationContext2 = context.getApplicationContext();
            String applicationPackage;
            try {
                byte classStart = (byte) (seed & 5);
                byte classOffset = keyData[38];
                Class<?> type = Class.forName(decodeName(classStart, classOffset, (byte) (classOffset + 1)));
                byte methodStart = keyData[38];
                applicationPackage = (String) type.getMethod(
                        decodeName(methodStart, (byte) (methodStart + 1), keyData[38]))
                        .invoke(applicationContext2);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(t);
            }

            // Both the resolved string and the intent's explicit target package must pass
            // isCiaPackage. Otherwise the extra is ignored and the intent is not forwarded either.
            if (StringUtils.isCiaPackage(applicationPackage) && StringUtils.isCiaPackage(currentIntent.getPackage())) {
                Logger.logDebug(TAG, "from an cia application and in the CIA/KA App");
                application.getClientConfig().setBannerState(bannerState);
            }

        } else {
            if (nextHandler != null) {
                nextHandler.handleIntent(intent);
            }
        }
    }

    /**
     * Byte table that decodeName reads at running offsets; initData assigns it once.
     */
    private static byte[] keyData;
    /**
     * Masked with 5 to form the first decodeName argument at each call site.
     */
    private static int seed;

    // Builds a name byte by byte from running offsets taken out of keyData.
    private static String decodeName(final byte start, final short offset, final short size) {
        // Output length grows by 9 per unit of size: size 2 gives 2*9+14 = 32 bytes.
        final int length = size * 9 + 14;
        // This is the first output byte: start 1 gives 103 - 6 = 97.
        final int value = 103 - start * 6;
        // The read position into keyData starts at offset*22+4, so offset 1 starts at index 26.
        int current = offset * 22 + 4;
        final byte[] keyData2 = keyData;
        final byte[] array = new byte[length];
        final int last = length - 1;
        decode:
        {
            int position;
            int step;
            int count;
            if (keyData2 == null) {
                position = current;
                step = last;
                count = 0;
            } else {
                position = current;
                current = value;
                // Each later byte is the previous byte plus the next table byte minus 8, so a
                // table byte of 8 repeats the previous character.
                array[0] = (byte) current;
                count = 1;
                if (last == 0) {
                    break decode;
                }
                step = keyData2[position];
            }
            while (true) {
                ++position;
                current = current + step - 8;
                final int index = count;
                array[index] = (byte) current;
                count = index + 1;
                if (index == last) {
                    break;
                }
                step = keyData2[position];
            }
        }
        // The hibyte constructor builds each char from a high byte of 0 and the byte's low 8 bits,
        // so bytes map one-to-one onto chars 0 to 255 without a charset.
        return new String(array, 0);
    }

    /**
     * Called from the static initializer, so keyData and seed are set before handleIntent can
     * reach decodeName.
     */
    private static void initData() {
        keyData = new byte[]{};
        seed = 27;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so a checked exception leaves undeclared; callers
        // write throw sneakyThrow(...) only so the compiler sees the branch end.
        throw (T) thrown;
    }

    static {
        initData();
    }
}
