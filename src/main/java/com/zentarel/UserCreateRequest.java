/*
 * Builds the "user-create" command that registers an account from an alias, an optional password
 * and a type, nested by wrapCommand under "command".
 */
package com.zentarel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCreateRequest extends ApiRequest {

    private String alias = null;
    private String password = null;
    private String type = null;


    public UserCreateRequest(String alias, String password, String type) {
        this.alias = alias;
        this.password = password;
        this.type = type;
    }

    /**
     * Leaves the password null, and org.json drops any key put with a null value, so requests
     * built this way send no "password" key.
     */
    public UserCreateRequest(String alias, String type) {
        this.alias = alias;
        this.type = type;
    }

    public static JSONObject toJson(UserCreateRequest request) {

        JSONObject body;

        try {
            body = new JSONObject();
            body.put("alias", request.alias);
            body.put("password", request.password);
            body.put("type", request.type);

            return wrapCommand(body, "user-create");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
