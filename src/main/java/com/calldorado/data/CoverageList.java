/*
 * Builds a list of ProviderCoverage entries from the coverage JSON text held in the client config.
 * Each array element supplies provider, coverage and duration, read one at a time so a missing or
 * mistyped field only leaves that setter uncalled while the entry is still added. Parse failures
 * are printed and swallowed, and the result is never null.
 */
package com.calldorado.data;

import android.content.Context;

import com.calldorado.android.CalldoradoApplication;
import com.zentarel.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoverageList extends ArrayList<ProviderCoverage> {
    private static final String TAG = "up";

    public static CoverageList load(Context context) {
        CoverageList coverageList = new CoverageList();
        JSONArray jsonCoverageList = null;
        // A null anywhere in the chain from application instance to coverage text skips parsing
        // and yields an empty list.
        if (!(CalldoradoApplication.getInstance(context) == null || CalldoradoApplication.getInstance(context).getClientConfig() == null || CalldoradoApplication.getInstance(context).getClientConfig().getCoverageJson() == null)) {
            try {
                // Text that is not a JSON array leaves jsonCoverageList null, which also yields an
                // empty list.
                jsonCoverageList = new JSONArray(CalldoradoApplication.getInstance(context).getClientConfig().getCoverageJson());
                Logger.logDebug(TAG, "jsonArray");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonCoverageList != null) {
            for (int i = 0; i < jsonCoverageList.length(); i++) {
                JSONObject coverageObj = null;
                try {
                    coverageObj = jsonCoverageList.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ProviderCoverage providerCoverage = new ProviderCoverage();
                try {
                    providerCoverage.setProvider(coverageObj.getString("provider"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    providerCoverage.setCoverage(coverageObj.getDouble("coverage"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    providerCoverage.setDuration(coverageObj.getInt("duration"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Added even when some of its fields were not set.
                coverageList.add(providerCoverage);
            }
        }
        return coverageList;
    }
}
