/*
 * Builds the "contactb" command that sends a user's contacts to the server: the user id goes under
 * "usid" and the JSONArray under "data", and wrapCommand nests the body as
 * {"command":{"contactb":{...}}}.
 */
package com.zentarel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactBackupRequest extends ApiRequest {

    private String userId = null;
    private JSONArray data;

    public ContactBackupRequest(String userId, JSONArray data) {
        this.userId = userId;
        this.data = data;
    }

    /**
     * Returns null if a put fails; otherwise returns whatever wrapCommand gives, which is itself
     * null if wrapping fails.
     */
    public static JSONObject toJson(ContactBackupRequest request) {

        JSONObject body;

        try {
            body = new JSONObject();
            body.put("usid", request.userId);
            body.put("data",  request.data);


            return wrapCommand(body, "contactb");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
