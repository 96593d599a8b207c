/*
 * Reads the server's reply to the "contactb" command and keeps only its numeric "ret" value, which
 * callers can turn into a ResultCode with fromCode.
 */
package com.zentarel;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactBackupResponse extends ApiResponse {

    private int returnCode;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }


    public static ContactBackupResponse parse(String jsonString) {

        // extractCommand gives null when the string is not JSON or has no command.contactb object.
        JSONObject jsonCommand = extractCommand(jsonString, "contactb");
        // Stays ResultTypeCommunicationError if "ret" is absent or not numeric, so such a reply is
        // no success.
        int returnCode = ResultCode.ResultTypeCommunicationError.getCode();


        try {
            returnCode = jsonCommand.getInt("ret");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The result is always created, even when reading "ret" failed, so callers get an object
        // carrying the default code rather than null.
        ContactBackupResponse res = new ContactBackupResponse();

        res.setReturnCode(returnCode);

        return res;
    }
}
