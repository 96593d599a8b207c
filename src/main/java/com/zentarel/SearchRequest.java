/*
 * Builds the "search" command with the phone number to look up and a mode number, nested by
 * wrapCommand as {"command":{"search":{...}}}.
 */
package com.zentarel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contact or Number search request
 */

public class SearchRequest extends ApiRequest {

    String phone = ""; // phone number to be searched
    /**
     * The only constructor overwrites both this default and the phone default.
     */
    int mode = 1;


    public SearchRequest(String phone, int mode) {

        this.mode = mode;
        this.phone = phone;
    }

    public static JSONObject toJson(SearchRequest request) {

        JSONObject body;

        try {
            body = new JSONObject();
            body.put("phone", request.phone);
            body.put("mode", request.mode);

            return wrapCommand(body, "search");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
