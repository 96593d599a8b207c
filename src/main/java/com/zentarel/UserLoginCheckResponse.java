/*
 * Reads the reply to a "user-login" check, keeping only "ret"; the command name matches the one
 * UserLoginCheckRequest sends.
 */
package com.zentarel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginCheckResponse extends ApiResponse {

    private int returnCode;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }


    public static UserLoginCheckResponse parse(String jsonString) {

        JSONObject jsonCommand = extractCommand(jsonString, "user-login");
        // Stays 0 when "ret" cannot be read.
        int returnCode = 0;

        try {
            returnCode = jsonCommand.getInt("ret");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UserLoginCheckResponse res = new UserLoginCheckResponse();

        res.setReturnCode(returnCode);

        return res;
    }
}
