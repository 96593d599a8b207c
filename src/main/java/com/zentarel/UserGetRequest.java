/*
 * Builds the "user-get" command that fetches a profile, sending the one constructor argument as
 * "usid".
 */
package com.zentarel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserGetRequest extends ApiRequest {

    private String userId = null;


    /**
     * The argument is stored and sent as the user id.
     */
    public UserGetRequest(String alias) {
        this.userId = alias;
    }

    public static JSONObject toJson(UserGetRequest request) {

        JSONObject body;

        try {
            body = new JSONObject();
            body.put("usid", request.userId);

            return wrapCommand(body, "user-get");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
