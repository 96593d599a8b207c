/*
 * Builds the "user-login" command from an alias, a type, a "check" flag and an optional password.
 * The body goes through wrapCommand, which logs only the command name, so the password never
 * reaches the debug log.
 */
package com.zentarel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginRequest extends ApiRequest {

    private String alias = null;
    private String password = null;
    private String type = null;
    private boolean check = false;

    public UserLoginRequest(String alias, String password, boolean check, String type) {
        this.alias = alias;
        this.password = password;
        this.check = check;
        this.type = type;
    }

    /**
     * Leaves the password null; org.json drops a key put with a null value, so this form sends no
     * "password" key.
     */
    public UserLoginRequest(String alias, boolean check, String type) {
        this.alias = alias;
        this.check = check;
        this.type = type;
    }

    public static JSONObject toJson(UserLoginRequest request) {

        JSONObject body;

        try {
            body = new JSONObject();
            body.put("alias", request.alias);
            body.put("password", request.password);
            body.put("type", request.type);
            // The flag is sent on every call, whether it is true or false.
            body.put("check", request.check);

            return wrapCommand(body, "user-login");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
