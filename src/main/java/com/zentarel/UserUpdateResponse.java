/*
 * Reads the reply to "user-update", keeping only the "ret" value.
 */
package com.zentarel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUpdateResponse extends ApiResponse {

    private int returnCode;

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public static UserUpdateResponse parse(String jsonString) {

        JSONObject json = extractCommand(jsonString, "user-update");
        // Stays 0 if "ret" is absent or not an int, which fromCode maps to ResultTypeOkay.
        int returnCode = 0;


        try {
            returnCode = json.getInt("ret");
        } catch (JSONException e) {
            e.printStackTrace();
        }



        // Always returned, even when reading "ret" failed, so callers get the default code rather
        // than null.
        UserUpdateResponse res = new UserUpdateResponse();

        res.setReturnCode(returnCode);

        return res;
    }
}
