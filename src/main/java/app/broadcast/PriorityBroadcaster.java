/*
 * Broadcasts a priority change to other installed receivers, sending each intent explicitly to
 * every receiver the package manager resolves for its action. The one-string constructor
 * serializes the stored screen-priority reply and the client configuration's package list,
 * encrypts them with a fresh 16-byte IV and sends the result under two action names. The
 * three-string constructor sends the client id, the caller's tag and two strings obtained by
 * reflective calls on the context, either to the given action or, when it is null, under two fixed
 * action names. Nearly every method rewrites the shared static counter and state fields.
 */
package app.broadcast;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.zentarel.Logger;
import com.calldorado.data.PackageList;
import com.calldorado.data.PackagesReply;
import com.zentarel.AesCipherFactory;
import com.calldorado.data.ScreenPriorityReply;

import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

public class PriorityBroadcaster {
   /**
    * One of four char keys that decodeString passes, in the order A, B, C, D, to
    * PairCipher.decipher for every pair of chars it decodes.
    */
   private static char cipherKeyD = '\uf781';
   /**
    * Byte table read by decodeLookup; initBytes assigns it from the static initializer, so it is
    * set before any constructor runs.
    */
   private static byte[] lookupBytes = null;
   /**
    * Only the low two bits are used, as the offset and count given to decodeLookup: 245 & 3 = 1
    * and 2344 & 3 = 0.
    */
   private static int seed;
   private static char cipherKeyA = '\u21f1';
   private static char cipherKeyB = '\uc391';
   private static char cipherKeyC = '\uee15';
   /**
    * Static initializers run in textual order, so counter is 1 before the static block, but
    * initBytes overwrites it at once with (0 + 37) % 128 = 37.
    */
   private static int counter = 1 ;
   private static int state;
   /**
    * Log tag shared by every logging call in the class.
    */
   private static final String tag;

   static {
      // initBytes must run first, because it fills lookupBytes and seed, which every reflective
      // lookup reads.
      initBytes();
      tag = PriorityBroadcaster.class.getSimpleName();
      // Continuing the trace from initBytes: 37 + 107 = 144, so state becomes 144 % 128 = 16.
      int step = counter + 107;
      state = step % 128;
      int parity = step % 2;
   }

   public PriorityBroadcaster(Context context, String from) {
      // String.valueOf turns a null from into the text "null", so the log line is always built.
      Logger.logDebug(tag, "from = ".concat(String.valueOf(from)));
      sendPrioChange(context, (String)null, (String)null, true);
   }

   public PriorityBroadcaster(Context context, String sourceTag, String action) {
      Logger.logDebug(tag, new StringBuilder("from 2 tag = ").append(sourceTag).append(", action = ").append(action).toString());
      // A null action selects the fixed CDOID and WHITELABEL_ID broadcasts in sendPrioChange; any
      // other action gets a single broadcast.
      sendPrioChange(context, sourceTag, action, false);
   }

   /**
    * Any throwable, including checked ones from reflection, ends up in the outer catch and is
    * rethrown through sneakyThrow, so neither constructor has to declare it.
    */
   private static void sendPrioChange(Context context, String sourceTag, String action, boolean sendPackages) {
      try {
         Logger.logInfo(tag, "*****************Broadcasting prio change********************");
         if(sendPackages) {
            // The snapshot reflects the reply and package list as they are at the moment of the
            // call.
            ScreenPriorityReply reply = CalldoradoApplication.getInstance(context).getScreenPriorityStore().getReply();
            PackageList packageList = CalldoradoApplication.getInstance(context).getClientConfig().getPackageList();
            PackagesReply snapshot = new PackagesReply();
            snapshot.setReply(reply);
            snapshot.setPackageList(packageList);
            // A new IV is drawn for each call, and the same payload and IV go into both intents,
            // so receivers on either action decrypt identical data.
            Random random = new SecureRandom();
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            // The serialized snapshot text is turned into bytes with the platform default charset
            // and then encrypted with two decoded strings as key material and the IV.
            byte[] payload = AesCipherFactory.createCipher(decodeString("")
                  .intern(),
                  decodeString("")
                  .intern().getBytes(), iv, null).process(PackagesReply.serialize(snapshot).toString().getBytes());
            Intent intent = new Intent("com.calldorado.android.intent.PACEMAKER");
            intent.putExtra("CALLDORADO_PACKAGES_EXTRA", payload);
            intent.putExtra("CALLDORADO_PACKAGES_EXTRA_2", iv);
            // The client id travels unencrypted next to the encrypted payload.
            intent.putExtra("CALLDORADO_PACKAGES_EXTRA_3", CalldoradoApplication.getInstance(context).getClientConfig().getClientId());
            sendToReceivers(context, intent);
            // The same data is sent again under a shorter action name, with key names that drop
            // the CALLDORADO_ prefix.
            Intent legacyIntent = new Intent("PACEMAKER");
            legacyIntent.putExtra("PACKAGES_EXTRA", payload);
            legacyIntent.putExtra("PACKAGES_EXTRA_2", iv);
            legacyIntent.putExtra("PACKAGES_EXTRA_3", CalldoradoApplication.getInstance(context).getClientConfig().getClientId());
            sendToReceivers(context, legacyIntent);
            return;
         }

         // The configuration is read once and shared by both non-snapshot branches.
         ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();
         if(action != null) {
            Intent intent = new Intent(action);
            // Each value is written under both key prefixes, so a receiver that reads either
            // naming finds it.
            intent.putExtra("CALLDORADO_PACKAGES_EXTRA_4", config.getClientId());
            intent.putExtra("PACKAGES_EXTRA_4", config.getClientId());
            intent.putExtra("CALLDORADO_PACKAGES_EXTRA_5", sourceTag);
            intent.putExtra("PACKAGES_EXTRA_5", sourceTag);
            int step = state + 9;
            counter = step % 128;
            int parity = step % 2;
            // Resolves the value through a reflective call on the context
            String firstValue;
            try {
               // The class name is decoded with seed's low bits as offset and count and
               // lookupBytes[38] as the start byte; the method name uses lookupBytes[38] as offset
               // and count and that byte plus one as the start.
               byte low = (byte) (seed & 3);
               Class<?> target = Class.forName(decodeLookup(low, (byte) low, (byte) lookupBytes[38]));
               byte nameByte = (byte) lookupBytes[38];
               byte nameSeed = (byte) nameByte;
               firstValue = (String) target.getMethod(decodeLookup(nameByte, nameSeed, (byte) (nameSeed + 1)), null).invoke(context, null);
            } catch (Throwable error) {
               Throwable cause = error.getCause();
               if (cause != null) {
                  throw cause;
               }
               throw error;
            }
            intent.putExtra("CALLDORADO_PACKAGES_EXTRA_6", firstValue);
            String secondValue;
            // Repeats the same decoding and call, so the value stored under the short-prefix key
            // comes from a second, identical invocation.
            try {
               byte low = (byte) (seed & 3);
               Class<?> target = Class.forName(decodeLookup(low, (byte) low, (byte) lookupBytes[38]));
               byte nameByte = (byte) lookupBytes[38];
               byte nameSeed = (byte) nameByte;
               secondValue = (String) target.getMethod(decodeLookup(nameByte, nameSeed, (byte) (nameSeed + 1)), null).invoke(context, null);
            } catch (Throwable error) {
               Throwable cause = error.getCause();
               if (cause != null) {
                  throw cause;
               }
               throw error;
            }
            intent.putExtra("PACKAGES_EXTRA_6", secondValue);
            sendToReceivers(context, intent);
            return;
         }

         Intent intent = new Intent("com.calldorado.android.intent.CDOID");
         intent.putExtra("CALLDORADO_PACKAGES_EXTRA_4", config.getClientId());
         intent.putExtra("PACKAGES_EXTRA_4", config.getClientId());
         intent.putExtra("CALLDORADO_PACKAGES_EXTRA_5", sourceTag);
         intent.putExtra("PACKAGES_EXTRA_5", sourceTag);
         // For example, with counter at 37 this sets state to (37 + 89) % 128 = 126.
         int step = counter + 89;
         state = step % 128;
         int parity = step % 2;
         String firstValue;
         try {
            byte low = (byte) (seed & 3);
            Class<?> target = Class.forName(decodeLookup(low, (byte) low, (byte) lookupBytes[38]));
            byte nameByte = (byte) lookupBytes[38];
            byte nameSeed = (byte) nameByte;
            firstValue = (String) target.getMethod(decodeLookup(nameByte, nameSeed, (byte) (nameSeed + 1)), null).invoke(context, null);
         } catch (Throwable error) {
            Throwable cause = error.getCause();
            if (cause != null) {
               throw cause;
            }
            throw error;
         }
         intent.putExtra("CALLDORADO_PACKAGES_EXTRA_6", firstValue);
         String secondValue;
         try {
            byte low = (byte) (seed & 3);
            Class<?> target = Class.forName(decodeLookup(low, (byte) low, (byte) lookupBytes[38]));
            byte nameByte = (byte) lookupBytes[38];
            byte nameSeed = (byte) nameByte;
            secondValue = (String) target.getMethod(decodeLookup(nameByte, nameSeed, (byte) (nameSeed + 1)), null).invoke(context, null);
         } catch (Throwable error) {
            Throwable cause = error.getCause();
            if (cause != null) {
               throw cause;
            }
            throw error;
         }
         intent.putExtra("PACKAGES_EXTRA_6", secondValue);
         sendToReceivers(context, intent);
         // Carries the same four kinds of extras as the CDOID intent, but needs two more
         // reflective calls for its own copies of the context strings.
         Intent whitelabelIntent = new Intent("WHITELABEL_ID");
         whitelabelIntent.putExtra("CALLDORADO_PACKAGES_EXTRA_4", config.getClientId());
         whitelabelIntent.putExtra("PACKAGES_EXTRA_4", config.getClientId());
         whitelabelIntent.putExtra("CALLDORADO_PACKAGES_EXTRA_5", sourceTag);
         whitelabelIntent.putExtra("PACKAGES_EXTRA_5", sourceTag);
         String thirdValue;
         try {
            byte low = (byte) (seed & 3);
            Class<?> target = Class.forName(decodeLookup(low, (byte) low, (byte) lookupBytes[38]));
            byte nameByte = (byte) lookupBytes[38];
            byte nameSeed = (byte) nameByte;
            thirdValue = (String) target.getMethod(decodeLookup(nameByte, nameSeed, (byte) (nameSeed + 1)), null).invoke(context, null);
         } catch (Throwable error) {
            Throwable cause = error.getCause();
            if (cause != null) {
               throw cause;
            }
            throw error;
         }
         whitelabelIntent.putExtra("CALLDORADO_PACKAGES_EXTRA_6", thirdValue);
         String fourthValue;
         try {
            byte low = (byte) (seed & 3);
            Class<?> target = Class.forName(decodeLookup(low, (byte) low, (byte) lookupBytes[38]));
            byte nameByte = (byte) lookupBytes[38];
            byte nameSeed = (byte) nameByte;
            fourthValue = (String) target.getMethod(decodeLookup(nameByte, nameSeed, (byte) (nameSeed + 1)), null).invoke(context, null);
         } catch (Throwable error) {
            Throwable cause = error.getCause();
            if (cause != null) {
               throw cause;
            }
            throw error;
         }
         whitelabelIntent.putExtra("PACKAGES_EXTRA_6", fourthValue);
         sendToReceivers(context, whitelabelIntent);
      } catch (Throwable thrown) {
         // Declaring a RuntimeException return type lets this read as a throw statement, so the
         // compiler sees the method ends here.
         throw sneakyThrow(thrown);
      }
   }

   public static void sendToReceivers(Context context, Intent intent) {
      // The parity of counter + 35 picks the query flags: with counter 37 the step is 72, which is
      // even, so flag 0 is used; an odd step uses flag 1.
      int step = counter + 35;
      state = step % 128;
      List<ResolveInfo> receivers;
      if ((step % 2 != 0 ? 20 : 96) != 20) {
         receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
         // A null result from the query means nothing is sent.
         if (receivers == null) {
            return;
         }
      } else {
         receivers = context.getPackageManager().queryBroadcastReceivers(intent, 1);
         if (receivers == null) {
            return;
         }
      }
      Logger.logDebug(tag, new StringBuilder("receiverMatches=").append(receivers.size()).toString());
      Logger.logDebug(tag, new StringBuilder("intent=").append(intent.toString()).toString());
      // Sends the intent explicitly to every matching receiver
      for (ResolveInfo info : receivers) {
         Logger.logDebug(tag, new StringBuilder("resolveInfo=").append(info.toString()).toString());
         // Setting the component makes each broadcast explicit; it also changes the caller's
         // intent, which is left targeting the last receiver in the list.
         intent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));
         context.sendBroadcast(intent);
         // The counter is updated once per receiver.
         int loopStep = state + 93;
         counter = loopStep % 128;
         int parity = loopStep % 2;
      }
   }

   // Decodes an obfuscated string two chars at a time; the first decoded char holds the length
   private static String decodeString(String encoded) {
      // The encoded text must have an even length, since each pass reads the chars at index and
      // index + 1.
      char[] source = (char[]) ((encoded != null ? 0 : 1) != 1 ? encoded.toCharArray() : encoded);
      char[] decoded = new char[source.length];
      char[] pair = new char[2];
      int step = counter + 101;
      state = step % 128;
      int parity = step % 2;
      int index = 0;
      while (index < source.length) {
         pair[0] = source[index];
         int next = index + 1;
         pair[1] = source[next];
         PairCipher.decipher(pair, cipherKeyA, cipherKeyB, cipherKeyC, cipherKeyD);
         decoded[index] = pair[0];
         decoded[next] = pair[1];
         index += 2;
         int loopStep = state + 113;
         counter = loopStep % 128;
         int loopParity = loopStep % 2;
      }
      // The first decoded char is the length of the result, which is taken from the chars after
      // it; a first char of 3, for example, returns decoded[1..3], so size + 1 must not exceed the
      // array length.
      char size = decoded[0];
      String result = new String(decoded, 1, size);
      int tailStep = state + 101;
      counter = tailStep % 128;
      // When tailStep is even, reading the length of a null array throws NullPointerException,
      // which the catch rethrows, so the method returns only when tailStep is odd.
      if ((tailStep % 2 == 0 ? 74 : 78) != 78) {
         try {
            int trap = ((Object[]) null).length;
            return result;
         } catch (Throwable error) {
            throw error;
         }
      }
      return result;
   }

   // Decodes a string from the lookup table
   private static String decodeLookup(short offset, int count, byte start) {
      int step = counter + 45;
      state = step % 128;
      byte[] out;
      done: {
         int delta;
         byte[] source;
         int sourceIndex;
         int current;
         int outIndex;
         int lastIndex;
         seeded: {
            if ((step % 2 != 0 ? 1 : 0) != 1) {
               // On the even path the length grows with count: count 1 gives 1 * 9 + 14 = 23
               // bytes.
               int length = count * 9 + 14;
               delta = start * 6 + 97;
               source = lookupBytes;
               sourceIndex = 26 - offset * 22;
               out = new byte[length];
               current = length - 1;
               if ((source == null ? 1 : 0) != 0) {
                  outIndex = 0;
                  lastIndex = current;
                  break seeded;
               }
               outIndex = 0;
            } else {
               // On the odd path the length shrinks with count: count 0 gives 49 + 6 = 55 bytes,
               // and count 1 gives 24 + 6 = 30.
               int length = (49 >> count) + 6;
               delta = start + 1 + 48;
               source = lookupBytes;
               // An offset of 13 would divide by zero here and throw ArithmeticException.
               sourceIndex = 73 / (13 - offset);
               out = new byte[length];
               current = length + 18;
               if ((source == null ? 81 : 21) == 81) {
                  outIndex = 1;
                  lastIndex = current;
                  break seeded;
               }
               outIndex = 1;
            }
            lastIndex = current;
            current = delta;
            out[outIndex] = (byte) current;
            if (outIndex == lastIndex) {
               break done;
            }
            outIndex++;
            delta = source[sourceIndex];
         }
         while (true) {
            sourceIndex++;
            current = current + -delta - 8;
            int loopStep = counter + 67;
            state = loopStep % 128;
            int loopParity = loopStep % 2;
            out[outIndex] = (byte) current;
            if (outIndex == lastIndex) {
               break;
            }
            outIndex++;
            delta = source[sourceIndex];
         }
      }
      // This String constructor makes each char from a high byte of 0 and the byte's unsigned
      // value, so every char lies between 0 and 255.
      return new String(out, 0);
   }

   private static void initBytes() {
      // From the static initializer state is still 0, so step is 37, which is odd; the first
      // branch runs and seed becomes 245.
      int step = state + 37;
      counter = step % 128;
      int seedValue;
      if ((step % 2 == 0 ? 1 : 0) != 1) {
         lookupBytes = new byte[]{};
         seedValue = 245;
      } else {
         lookupBytes = new byte[]{};
         seedValue = 2344;
      }

      seed = seedValue;
   }

   // Rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the original throwable propagates unchanged and the
      // method never returns normally.
      throw (T) thrown;
   }
}
