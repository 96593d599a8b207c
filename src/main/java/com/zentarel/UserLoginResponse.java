/*
 * Parses the reply to "user-login" into a user id, a return code, a contact backup count and a
 * profile-completed flag. Each key is read in its own try block with its own default, so one
 * missing key does not stop the others from being read. The count and the flag are kept as
 * strings, exactly as the server sends them.
 */
package com.zentarel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Server response subclass which
 * represents server login response.
 */

public class UserLoginResponse extends ApiResponse {

    private String contactBackupCount;
    private String profileCompleted;

    public String getContactBackupCount() {
        return contactBackupCount;
    }

    public void setContactBackupCount(String contactBackupCount) {
        this.contactBackupCount = contactBackupCount;
    }

    public String getProfileCompleted() {
        return profileCompleted;
    }

    public void setProfileCompleted(String profileCompleted) {
        this.profileCompleted = profileCompleted;
    }

    private int returnCode;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }


    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String usid) {this.userId = usid;}


    public static UserLoginResponse parse(String jsonString) {

        JSONObject jsonCommand = extractCommand(jsonString, "user-login");
        // Defaults: id "", code 0, count "0" and flag "false". Each is kept when its key cannot be
        // read, so a reply with only "usid" and "ret" still reports zero backups and an incomplete
        // profile.
        String usid = "";
        int returnCode = 0;

        String contactbackupCount = "0";
        String profileCompleted = "false";
        try {
            usid = jsonCommand.getString("usid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            returnCode = jsonCommand.getInt("ret");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // A numeric JSON value is also accepted here, because getString converts it to its
            // string form.
            contactbackupCount = jsonCommand.getString("contactbackupcount");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            profileCompleted = jsonCommand.getString("profilecompleted");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Built only after all reads, from the locals, so it always holds either the server's
        // values or the defaults above.
        UserLoginResponse res = new UserLoginResponse();


        res.setUserId(usid);
        res.setReturnCode(returnCode);
        res.setContactBackupCount(contactbackupCount);
        res.setProfileCompleted(profileCompleted);

        return res;
    }

    @Override
    public String toString() {

        // Includes only the id and the code; the backup count and profile flag are left out.
        return "LoginResponse { " +
                "usid = '" + userId + "', " +
                "returnValue =" + returnCode +
                "}";
    }
}
