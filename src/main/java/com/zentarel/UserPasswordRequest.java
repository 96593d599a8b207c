/*
 * Builds the "user-password" command that changes a password. It sends the user id, the old
 * password as "old-password" and the new one as "password". Only the command name is logged by
 * wrapCommand.
 */
package com.zentarel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPasswordRequest extends ApiRequest {

    private String userId = null;
    private String oldPassword = null;
    private String password = null;


    /**
     * The third argument is the new password, stored as the field sent under "password".
     */
    public UserPasswordRequest(String userId, String oldPassword, String newPassword) {
        this.userId = userId;
        this.oldPassword = oldPassword;
        this.password = newPassword;
    }

    public static JSONObject toJson(UserPasswordRequest request) {

        JSONObject body;

        try {
            body = new JSONObject();
            body.put("old-password", request.oldPassword);
            body.put("usid", request.userId);
            body.put("password", request.password);

            return wrapCommand(body, "user-password");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
