/*
 * Builds the "user-reset" command, which sends only an alias, with no user id or password.
 */
package com.zentarel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserResetRequest extends ApiRequest {

    private String alias = null;

    public UserResetRequest(String alias) {
        this.alias = alias;
    }

    public static JSONObject toJson(UserResetRequest request) {

        JSONObject body;

        try {
            body = new JSONObject();
            // The alias is the only key in the body.
            body.put("alias", request.alias);

            return wrapCommand(body, "user-reset");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
