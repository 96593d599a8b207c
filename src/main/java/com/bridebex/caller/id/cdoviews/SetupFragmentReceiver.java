/*
 * Handles broadcasts that install the custom views and move stored blocks into Calldorado after an
 * app update. On a Calldorado search or phone-state action, it gives Calldorado a new
 * AftercallCustomView and a new WicActionFragment. On MY_PACKAGE_REPLACED, it sets the EULA and
 * privacy-policy conditions to true and logs the "calldorado" preferences. It then moves the
 * store's prefixes and numbers into Calldorado, guarded by a flag in the "blacklist" preferences.
 */
package com.bridebex.caller.id.cdoviews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.zentarel.Logger;
import com.zentarel.CallBlockerSettings;
import com.calldorado.Calldorado;
import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.call_blocker.call_log.CallLogItem;

import java.util.HashMap;
import java.util.Map;

public class SetupFragmentReceiver extends BroadcastReceiver
{

    private static final String tag = "SetupFragmentReceiver";

    /**
     * Set at the start of every onReceive; moveBlockedNumbers reads it, so calling that method
     * before onReceive has run leaves it null.
     */
    private CallBlockerSettings blockStore;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d(tag, "onReceive() 1");
        blockStore = CIApplication.getInstance(context).getCountryStore();
        if (intent.getAction().equals("com.calldorado.android.intent.SEARCH") || intent.getAction().equals("android.intent.action.PHONE_STATE"))
        {
            Log.d(tag, "onReceive() 2");
            // Each matching broadcast creates new view instances, so every registration starts
            // with no inflated layout.
            Calldorado.setAftercallCustomView(new AftercallCustomView(context));
            Calldorado.setWicCustomView(new WicActionFragment(context));

        }

        if ("android.intent.action.MY_PACKAGE_REPLACED".equals(intent.getAction()))
        {
            Log.d(tag, "onReceive: Package replaced");
            HashMap<Calldorado.Condition, Boolean> conditionMap = new HashMap<>();
            conditionMap.put(Calldorado.Condition.EULA, true);
            conditionMap.put(Calldorado.Condition.PRIVACY_POLICY, true);
            Calldorado.setConditions(context, conditionMap);
            SharedPreferences map1 = context.getSharedPreferences("calldorado", Context.MODE_PRIVATE);
            SharedPreferences map2 = context.getSharedPreferences("calldorado", Context.MODE_PRIVATE);
            for (Map.Entry<String, ?> entry : map1.getAll().entrySet())
            {
                Log.d("map values", entry.getKey() + ": " +
                        entry.getValue().toString());
            }
            for (Map.Entry<String, ?> entry : map2.getAll().entrySet())
            {
                Log.d("map values2", entry.getKey() + ": " +
                        entry.getValue().toString());
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences("blacklist", Context.MODE_PRIVATE);
            // The flag defaults to false, so the first package replacement runs the migration. The
            // flag is committed only after moveBlockedNumbers returns, so if that method throws,
            // the flag stays false and the migration runs again on the next replacement.
            boolean numbersHaveBeenMoved = sharedPreferences.getBoolean("spNumbersMovedToCalldorado", false);
            Logger.logDebug(tag, "numbersHaveBeenMoved: " + numbersHaveBeenMoved);
            if (!numbersHaveBeenMoved)
            {
                moveBlockedNumbers(context);
                sharedPreferences.edit().putBoolean("spNumbersMovedToCalldorado", true).commit();
            }
        }
    }

    public void moveBlockedNumbers(Context context)
    {
        // Only the keys of the prefix map are used. Each key is treated as a number, split into
        // prefix and base, and passed to blockPrefix; the map values are ignored.
        for (Map.Entry<String, String> entries : blockStore.getPrefixMap().entrySet())
        {

            CallLogItem callLogItem = new CallLogItem(null, 3, entries.getKey());
            Log.d(tag, "getNumbersAndPrefix: " + "CallLogItem: " + callLogItem.getNumber());
            String prefix = Calldorado.splitNumber(context, callLogItem.getNumber())[1];
            Log.d(tag, "getNumbersAndPrefix: " + "prefix: " + Calldorado.splitNumber(context, callLogItem.getNumber())[1]);
            String baseNumber = Calldorado.splitNumber(context, callLogItem.getNumber())[0];
            Log.d(tag, "getNumbersAndPrefix: " + "baseNumber: " + Calldorado.splitNumber(context, callLogItem.getNumber())[0]);
            Calldorado.blockPrefix(context, prefix, baseNumber);
        }

        // Number-map keys are phone numbers and values are names. All whitespace is removed before
        // splitting, so "+45 12 34" becomes "+451234", and the name is passed on to blockNumber.
        for (Map.Entry<String, String> entries : blockStore.getNumberMap().entrySet())
        {

            CallLogItem callLogItem = new CallLogItem(entries.getValue(), 3, entries.getKey());
            Log.d(tag, "getNumbersAndPrefix2: " + "CallLogItem: " + callLogItem.getNumber());
            Calldorado.blockNumber(context, Calldorado.splitNumber(context, callLogItem.getNumber().replaceAll("\\s+", ""))[1], Calldorado.splitNumber(context, callLogItem.getNumber().replaceAll("\\s+", ""))[0], callLogItem.getName());
        }
    }
}
