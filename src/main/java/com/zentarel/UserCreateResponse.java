/*
 * Reads the reply to "user-create" into a return code and the new user's id, taken from "ret" and
 * "usid".
 */
package com.zentarel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCreateResponse extends ApiResponse {

    private String userId;
    private int returnCode;

    public int getReturnCode() {
        return returnCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public void setUserId(String usedId) {
        this.userId = usedId;
    }


    public static UserCreateResponse parse(String jsonString) {

        JSONObject jsonCommand = extractCommand(jsonString, "user-create");
        // Stays 0 if "ret" cannot be read, the same code ResultCode gives ResultTypeOkay.
        int returnCode = 0;

        String usedId = "";
        // Both reads share one try block. If "ret" fails, "usid" is never read and the id stays
        // "". If only "usid" fails, the code already read is kept.
        try {
            returnCode = jsonCommand.getInt("ret");
            usedId = jsonCommand.getString("usid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UserCreateResponse res = new UserCreateResponse();

        res.setReturnCode(returnCode);
        res.setUserId(usedId);

        return res;
    }
}
