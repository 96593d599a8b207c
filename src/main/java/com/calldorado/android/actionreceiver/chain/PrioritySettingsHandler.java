/*
 * Handles PRIORITY broadcasts in two ways. If either the "clid" or the "spid" extra is missing,
 * applySettings runs. It resolves a string reflectively on the context and compares it with the
 * intent's package; on a match it copies boolean flags from the intent into ClientConfig's Setting
 * and, when any flag changed, counts the change and launches a scrape. With both extras, a scrape
 * is launched only when spid differs from the current priority id and from the last id
 * ScreenPriorityStore recorded. The static block must fill the byte table before decodeString can
 * build the reflective names.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;

import app.broadcast.ScreenPriorityStore;
import app.broadcast.ScrapeLauncher;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.zentarel.Logger;
import com.calldorado.data.Setting;

public class PrioritySettingsHandler extends IntentChainHandler {

	/**
	 * Byte table that decodeString walks; entries 38 and 4 are also read directly as seeds.
	 */
	private static byte[] encodedStrings = null;
	private static int encodedSeed;
	private static final String TAG;

	static {
		initEncodedStrings();
		TAG = PrioritySettingsHandler.class.getSimpleName();
	}

	public PrioritySettingsHandler(Context context) {
		super(context);
	}

	@Override
	public final void handleIntent(Intent intent) {
		if(intent.getAction().equals("com.calldorado.android.intent.PRIORITY") && isValid){
			Logger.logDebug(TAG, " processing intent ...");
			currentIntent = intent;
			// Missing either id sends the intent to applySettings and returns, so that path never
			// reaches the spid comparison below.
			if(intent == null || intent.getStringExtra("clid") == null 
					|| intent.getStringExtra("spid") == null){
				applySettings(context, intent);
				return;
			}
			
			String spid = intent.getStringExtra("spid");
			if(spid != null){
				
				ScreenPriorityStore priorityStore = application.getScreenPriorityStore();
				// A store with no priority counts as id "0".
				String clid = priorityStore.getPriority() != null ? priorityStore.getPriority().getId() : "0";
				String lastSent = application.getScreenPriorityStore().getLastClid();
				
				// Example: priority id "5", spid "7", last "7" gives no launch because this id was
				// already sent; last "3" stores "7" and launches.
				if(!clid.equals(spid) && !spid.equals(lastSent)){
					application.getScreenPriorityStore().setLastClid(spid);

					ScrapeLauncher sl = new ScrapeLauncher();
					sl.launch(context, TAG);
				}
			}
		}
		else if(nextHandler != null){
			nextHandler.handleIntent(intent);
		}
	}

	public static void applySettings(Context context, Intent intent) {
		try {
			String intentPackage = intent.getPackage();
			ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();
			if (intentPackage != null && clientConfig != null) {
				Object contextPackage;
				try {
					// The class name and the no-argument method name both come from decodeString
					// with seeds taken from the table; the method is invoked on context and its
					// result compared with intent.getPackage().
					byte classIndex = (byte) (encodedStrings[38] - 1);
					byte classKey = encodedStrings[38];
					Class<?> reflectedClass = Class.forName(decodeString(classIndex, classKey, (byte) (classKey + 1)));
					byte methodKey = (byte) -encodedStrings[4];
					contextPackage = reflectedClass
							.getMethod(decodeString(methodKey, (byte) (methodKey & 3), encodedStrings[38]), (Class<?>[]) null)
							.invoke(context, (Object[]) null);
				} catch (Throwable throwable) {
					// Method.invoke wraps the target's exception in InvocationTargetException;
					// throwing the cause surfaces the underlying error instead.
					Throwable cause = throwable.getCause();
					if (cause != null) {
						throw cause;
					}
					throw throwable;
				}
				if (intentPackage.equals(contextPackage)) {
					Setting currentSettings = clientConfig.getSettings();
					// Each extra defaults to the current value, so an absent key leaves that
					// setting unchanged and an empty intent yields an equal Setting.
					Setting newSettings = new Setting(intent.getBooleanExtra("wic", currentSettings.isWic()),
							intent.getBooleanExtra("wic_in_contacts", currentSettings.isWicInContacts()),
							intent.getBooleanExtra("redial", currentSettings.isRedial()),
							intent.getBooleanExtra("redial_in_contacts", currentSettings.isRedialInContacts()),
							intent.getBooleanExtra("missed_call", currentSettings.isMissedCall()),
							intent.getBooleanExtra("missed_call_in_contacts", currentSettings.isMissedCallInContacts()),
							intent.getBooleanExtra("completed_call", currentSettings.isCompletedCall()),
							intent.getBooleanExtra("completed_call_in_contacts", currentSettings.isCompletedCallInContacts()),
							intent.getBooleanExtra("unknown_caller", currentSettings.isUnknownCaller()),
							intent.getBooleanExtra("location_enabled", currentSettings.isLocationEnabled()),
							intent.getBooleanExtra("tutorials_enabled", currentSettings.isTutorialsEnabled()));
					// Only a real change bumps the change count and starts a scrape; the two logs
					// below run either way.
					if (hasChanges(currentSettings, newSettings)) {
						clientConfig.setSettings(newSettings, TAG);
						clientConfig.setSettingsChangeCount(clientConfig.getSettingsChangeCount() + 1);
						new ScrapeLauncher();
						ScrapeLauncher.launch(context, TAG);
					}
					Logger.logDebug(TAG, "New settings from dev: " + newSettings.toString());
					Logger.logDebug(TAG, "Current settings: " + currentSettings.toString());
				}
			}
			// This log is built even when the package check failed or intentPackage was null, and
			// it repeats the same reflective lookup.
			StringBuilder builder = new StringBuilder("Packagename from intent: ").append(intentPackage)
					.append(", current context packagename: ");
			String currentPackage;
			try {
				byte classIndex = (byte) (encodedStrings[38] - 1);
				byte classKey = encodedStrings[38];
				Class<?> reflectedClass = Class.forName(decodeString(classIndex, classKey, (byte) (classKey + 1)));
				byte methodKey = (byte) -encodedStrings[4];
				currentPackage = (String) reflectedClass
						.getMethod(decodeString(methodKey, (byte) (methodKey & 3), encodedStrings[38]), (Class<?>[]) null)
						.invoke(context, (Object[]) null);
			} catch (Throwable throwable) {
				Throwable cause = throwable.getCause();
				if (cause != null) {
					throw cause;
				}
				throw throwable;
			}
			Logger.logDebug(TAG, builder.append(currentPackage).toString());
		} catch (Throwable throwable) {
			// sneakyThrow rethrows checked throwables unchanged without a throws clause, so
			// callers get the original exception type.
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * Compares all eleven flags by their string form and reports a change if any one differs.
	 */
	private static boolean hasChanges(Setting currentSettings, Setting newSettings) {
		boolean changed = true;
		if (String.valueOf(currentSettings.isWic()).equals(String.valueOf(newSettings.isWic()))
				&& String.valueOf(currentSettings.isWicInContacts()).equals(String.valueOf(newSettings.isWicInContacts()))
				&& String.valueOf(currentSettings.isCompletedCall()).equals(String.valueOf(newSettings.isCompletedCall()))
				&& String.valueOf(currentSettings.isCompletedCallInContacts()).equals(String.valueOf(newSettings.isCompletedCallInContacts()))
				&& String.valueOf(currentSettings.isLocationEnabled()).equals(String.valueOf(newSettings.isLocationEnabled()))
				&& String.valueOf(currentSettings.isMissedCall()).equals(String.valueOf(newSettings.isMissedCall()))
				&& String.valueOf(currentSettings.isMissedCallInContacts()).equals(String.valueOf(newSettings.isMissedCallInContacts()))
				&& String.valueOf(currentSettings.isRedial()).equals(String.valueOf(newSettings.isRedial()))
				&& String.valueOf(currentSettings.isRedialInContacts()).equals(String.valueOf(newSettings.isRedialInContacts()))
				&& String.valueOf(currentSettings.isUnknownCaller()).equals(String.valueOf(newSettings.isUnknownCaller()))
				&& String.valueOf(currentSettings.isTutorialsEnabled()).equals(String.valueOf(newSettings.isTutorialsEnabled()))) {
			changed = false;
		}
		Logger.logDebug(TAG, "Changes detected = " + changed);
		return changed;
	}

	// Decodes an obfuscated string from encodedStrings
	private static String decodeString(short indexSeed, int valueSeed, short lengthSeed) {
		// Length is lengthSeed*9+14, so lengthSeed 0 gives 14 characters. The first byte is
		// valueSeed*6+97, and each later one subtracts the next table byte and 8 from the previous
		// value.
		int length = lengthSeed * 9 + 14;
		byte[] data = encodedStrings;
		int index = indexSeed + 4;
		int value = valueSeed * 6 + 97;
		byte[] decoded = new byte[length];
		int position = -1;
		int last = length - 1;
		if (data == null) {
			value = value + -last - 8;
		}
		while (true) {
			position++;
			index++;
			decoded[position] = (byte) value;
			if (position == last) {
				// The hibyte constructor with 0 makes each char the unsigned low eight bits of its
				// byte.
				return new String(decoded, 0);
			}
			value = value + -data[index] - 8;
		}
	}

	private static void initEncodedStrings() {
		// Filled by the static initializer before TAG is assigned, so every decodeString call sees
		// a populated table.
		encodedStrings = new byte[]{120, -26, 3, -75, -21, 2, -22, -5, -2, -3, 46, -61, -20, -7, -14, 7, -17, -14, 62, -29, -52, -7,
				-14, 7, -27, -4, -6, -23, 28, -25, -10, -16, 2, -14, -6, 15, -27, -20, 0};
		encodedSeed = 125;
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as an unchecked type at call sites, so the cast lets checked throwables
		// escape. The RuntimeException return type only allows "throw sneakyThrow(...)" to satisfy
		// flow analysis.
		throw (T) thrown;
	}

}
