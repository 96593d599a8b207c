/*
 * Reads the reply to "user-password", keeping only the "ret" value.
 */
package com.zentarel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPasswordResponse extends ApiResponse {

    private int returnCode;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }


    public static UserPasswordResponse parse(String jsonString) {

        JSONObject jsonCommand = extractCommand(jsonString, "user-password");
        // Stays 0 if "ret" is absent or not an int, which fromCode maps to ResultTypeOkay.
        int returnCode = 0;


        try {
            returnCode = jsonCommand.getInt("ret");
        } catch (JSONException e) {
            e.printStackTrace();
        }



        UserPasswordResponse res = new UserPasswordResponse();

        res.setReturnCode(returnCode);

        return res;
    }
}
