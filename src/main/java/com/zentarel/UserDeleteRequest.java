/*
 * Builds the "user-delete" command that removes an account, sending the one constructor argument
 * as "usid".
 */
package com.zentarel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDeleteRequest extends ApiRequest {

    private String userId = null;


    /**
     * The argument is stored and sent as the user id.
     */
    public UserDeleteRequest(String alias) {
        this.userId = alias;
    }

    public static JSONObject toJson(UserDeleteRequest request) {

        JSONObject body;

        try {
            body = new JSONObject();
            body.put("usid", request.userId);

            return wrapCommand(body, "user-delete");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
