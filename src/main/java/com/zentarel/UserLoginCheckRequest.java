/*
 * Builds a "user-login" command with only an alias and a type and with "check" fixed to true. It
 * uses the same command name as UserLoginRequest but never sends a password.
 */
package com.zentarel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginCheckRequest extends ApiRequest {

    private String alias = null;
    private String type = null;


    public UserLoginCheckRequest(String alias, String type) {
        this.alias = alias;
        this.type = type;
    }

    public static JSONObject toJson(UserLoginCheckRequest request) {

        JSONObject body;

        try {
            body = new JSONObject();
            body.put("alias", request.alias);
            body.put("type", request.type);
            // Always true here; UserLoginRequest lets the caller choose this flag.
            body.put("check", true);

            return wrapCommand(body, "user-login");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
