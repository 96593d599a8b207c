/*
 * Builds the "user-logout" command, sending the one constructor argument as "usid".
 */
package com.zentarel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLogoutRequest extends ApiRequest {

    private String userId = null;


    /**
     * The argument is stored and sent as the user id.
     */
    public UserLogoutRequest(String alias) {
        this.userId = alias;
    }

    public static JSONObject toJson(UserLogoutRequest request) {

        JSONObject body;

        try {
            body = new JSONObject();
            body.put("usid", request.userId);

            return wrapCommand(body, "user-logout");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
