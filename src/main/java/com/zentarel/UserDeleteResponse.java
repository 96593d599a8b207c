/*
 * Reads the reply to "user-delete", keeping only the "ret" value.
 */
package com.zentarel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDeleteResponse extends ApiResponse {

    private int returnCode;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }


    public static UserDeleteResponse parse(String jsonString) {

        JSONObject jsonCommand = extractCommand(jsonString, "user-delete");
        // Stays 0 if "ret" is absent or not an int, which fromCode maps to ResultTypeOkay.
        int returnCode = 0;


        try {
            returnCode = jsonCommand.getInt("ret");
        } catch (JSONException e) {
            e.printStackTrace();
        }



        UserDeleteResponse res = new UserDeleteResponse();

        res.setReturnCode(returnCode);

        return res;
    }
}
