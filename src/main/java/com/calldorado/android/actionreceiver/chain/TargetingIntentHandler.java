/*
 * Updates the application's targeting data from a TARGETING broadcast on a valid handler, choosing
 * the branch by the int extra targeting_type. Type 0 stores an age and gender read from a JSON
 * object string, and type 1 stores a JSON array string of phone numbers. Any other value is
 * ignored, and non-TARGETING intents are passed down the chain.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;

import com.calldorado.android.CalldoradoApplication;
import com.zentarel.Logger;
import com.calldorado.data.TargetingInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetingIntentHandler extends IntentChainHandler {
    private static final String logTag = "lnY";

    public TargetingIntentHandler(Context context) {
        super(context);
    }

    @Override
    public final void handleIntent(Intent intent) {
        if (intent.getAction().equals("com.calldorado.android.intent.TARGETING") && isValid) {
            Logger.logDebug(logTag, " processing intent ...");
            currentIntent = intent;

            if (intent != null) {
                // An absent targeting_type defaults to 0, so an intent carrying only
                // targeting_info takes the first branch.
                switch (intent.getIntExtra("targeting_type", 0)) {
                    case 0:
                        if (intent.getStringExtra("targeting_info") != null) {
                            try {
                                JSONObject info = new JSONObject(intent.getStringExtra("targeting_info"));
                                // getString throws JSONException when age or gender is missing,
                                // which leaves the stored targeting info unchanged; for example,
                                // {"age":"30"} stores nothing.
                                String age = info.getString("age");
                                String gender = info.getString("gender");
                                TargetingInfo targetingInfo = new TargetingInfo(age, gender);
                                CalldoradoApplication.getInstance(context).getTargeting().setTargetingInfo(targetingInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    case 1:
                        if (intent.getStringExtra("targeting_phone_numbers") != null) {
                            JSONArray json = null;
                            try {
                                String tmp = intent.getStringExtra("targeting_phone_numbers");
                                // Parsing only checks that the text is a JSON array. The raw
                                // string tmp is stored, not the parsed array, and invalid text is
                                // printed and skipped.
                                json = new JSONArray(tmp);
                                Logger.logDebug(logTag, "Phone numbers now in calldorado " + json);
                                CalldoradoApplication.getInstance(context).getTargeting().setPhoneNumbers(tmp);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        // Unknown types are consumed without effect, and the intent is not passed
                        // to nextHandler.
                        break;
                }
            }

        } else if (nextHandler != null) {
            nextHandler.handleIntent(intent);
        }
    }
}
