/*
 * Reads the reply to "user-reset", keeping only the "ret" value.
 */
package com.zentarel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserResetResponse extends ApiResponse {

    private int returnCode;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }


    public static UserResetResponse parse(String jsonString) {

        JSONObject jsonCommand = extractCommand(jsonString, "user-reset");
        // Stays 0 if "ret" is absent or not an int, which fromCode maps to ResultTypeOkay.
        int returnCode = 0;


        try {
            returnCode = jsonCommand.getInt("ret");
        } catch (JSONException e) {
            e.printStackTrace();
        }



        UserResetResponse res = new UserResetResponse();

        res.setReturnCode(returnCode);

        return res;
    }
}
