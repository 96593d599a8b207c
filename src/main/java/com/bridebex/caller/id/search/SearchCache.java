/*
 * Keeps the search history in memory together with a selected country ISO code and a clear-log
 * timestamp, and writes all three as one JSON string to the default SharedPreferences after each
 * change. The country and the timestamp are static, so every instance shares them and fromJson
 * overwrites them, while each instance has its own list. addSearch, setCountry, clearLog and any
 * in-range removeSearch end in save, which serializes through toJson; fromJson rebuilds an
 * instance from that JSON.
 */
package com.bridebex.caller.id.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bridebex.caller.id.search.Country;
import com.zentarel.CachedSearch;
import com.zentarel.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCache implements Serializable {
    /**
     * Holds an ISO code, not a Country object.
     */
    private static String country;
    /**
     * Epoch milliseconds of the last clearLog call; 0 until it is set or loaded.
     */
    private static long clearLogTimestamp;
    private ArrayList<CachedSearch> cacheList;
    /**
     * Needed by save to reach the default SharedPreferences.
     */
    private Context context;

    public SearchCache(Context context) {
        this.cacheList = new ArrayList<>();
        this.context = context;
    }

    /**
     * Caps the list at 100 entries. Below 99 the new entry goes to the front; at exactly 99 it is
     * appended as the 100th; from then on it overwrites index 99, so with 100 entries the element
     * at index 99 is lost before sorting.
     */
    public void addSearch(CachedSearch cachedSearch) {
        if (cacheList.size() < 99)
            cacheList.add(0, cachedSearch);
        else {
            Logger.logDebug("SearchCache", "replacing last element in search cache. cacheList.size() = "+cacheList.size());
            if (cacheList.size() == 99)
                cacheList.add(cachedSearch);
            else
                cacheList.set(99, cachedSearch);
        }

        //sort cache so that most recent search will be at index 0
        Collections.sort(cacheList, Collections.<CachedSearch>reverseOrder());
        save();
    }

    /**
     * Out-of-range indexes, including negative ones, are ignored, and nothing is saved.
     */
    public void removeSearch(int index) {

        Logger.logDebug("SearchCache", "removing previous search from cache. index = "+index);

        if (index >= 0 && cacheList.size() > index) {
            cacheList.remove(index);
            //sort cache so that most recent search will be at index 0
            Collections.sort(cacheList, Collections.<CachedSearch>reverseOrder());
            save();
        }
    }

    /**
     * Serializes the whole cache, static values included, under the key "searchCache"; apply
     * writes asynchronously.
     */
    private void save() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("searchCache", SearchCache.toJson(this).toString());
        editor.apply();
    }

    public ArrayList<CachedSearch> getCacheList() {
        return cacheList;
    }

    public String getCountry() {
        return country;
    }

    public static long getClearLogTimestamp() {
        return clearLogTimestamp;
    }

    /**
     * Each of the three keys is read on its own, so a missing or malformed one is logged and
     * skipped. A missing country or timestamp leaves the static value as it was, and array items
     * before a bad one are kept.
     */
    public static SearchCache fromJson(JSONObject json, Context context) {
        SearchCache searchCache = new SearchCache(context);
        try {
            country = json.getString("country");
        } catch (JSONException e) {
            Logger.logDebug("SearchCache", "JSONException at EA, e = " + e.getMessage());
        }

        try {
            clearLogTimestamp = json.getLong("clearLogTS");
        } catch (JSONException e) {
            Logger.logDebug("SearchCache", "JSONException at EB, e = " + e.getMessage());
        }

        try {
            JSONArray searchArray = json.getJSONArray("cachedSearchs");
            JSONObject itemJson;
            for (int i = 0; i < searchArray.length(); i++) {
                itemJson = searchArray.getJSONObject(i);
                searchCache.cacheList.add(CachedSearch.fromJson(itemJson));
            }
        } catch (JSONException e) {
            Logger.logDebug("SearchCache", "JSONException at EC, e = " + e.getMessage());
        }

        return searchCache;
    }

    /**
     * Returns null for a null cache. Android's JSONObject.put drops the key when the value is
     * null, so a null country is not written and fromJson later skips it.
     */
    public static JSONObject toJson(SearchCache searchCache) {
        if (searchCache == null)
            return null;

        JSONObject json = new JSONObject();
        JSONArray searchArray = new JSONArray();

        try {
            json.put("country", country);
        } catch (JSONException e) {
            Logger.logDebug("SearchCache", "JSONException at TS, e = " + e.getMessage());
        }

        try {
            json.put("clearLogTS", clearLogTimestamp);
        } catch (JSONException e) {
            Logger.logDebug("SearchCache", "JSONException at TS, e = " + e.getMessage());
        }

        for (CachedSearch item : searchCache.getCacheList())
            searchArray.put(CachedSearch.toJson(item));
        try {
            json.put("cachedSearchs", searchArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (CachedSearch cachedSearch: cacheList) {
            if (sb.length() > 1)
                sb.append(", ");
            sb.append(cachedSearch.toString());
        }
        sb.append("]");
        return sb.toString();
    }

    public void setCountry(Country country) {
        SearchCache.country = country.isoCode;
        save();
    }

    /**
     * Only records the time and saves; the entries in cacheList stay.
     */
    public void clearLog() {
        clearLogTimestamp = System.currentTimeMillis();
        save();
    }
}
