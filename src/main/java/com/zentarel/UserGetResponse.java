/*
 * Turns the reply to "user-get" into a User and a return code. Every profile key, and "ret", is
 * read in its own try block, and failures are dropped without a trace. A missing or mistyped key
 * therefore leaves only that User field unset, and the result and its User are always returned.
 */
package com.zentarel;

import android.util.Log;

import com.bridebex.caller.id.communication.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserGetResponse extends ApiResponse {

    private User user;
    private int returnCode;

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public static UserGetResponse parse(String jsonString) {


        // extractCommand gives null when the reply is not JSON or lacks command.user-get.
        JSONObject json = extractCommand(jsonString, "user-get");

        UserGetResponse res = new UserGetResponse();

        // Created up front so each key below can fill one field even if others are absent.
        User user = new User();

        try {
            user.setUserId(json.getString("usid"));
        } catch (JSONException ignored) {}

        try {
            user.setFirstName(json.getString("first-name"));
        } catch (JSONException ignored) {}

        try {
            user.setLastName(json.getString("last-name"));
        } catch (JSONException ignored) {}

        try {
            user.setNickName(json.getString("nick-name"));
        } catch (JSONException ignored) {}

        try {
            user.setStreet(json.getString("street"));
        } catch (JSONException ignored) {}

        try {
            user.setZip(json.getString("zip"));
        } catch (JSONException ignored) {}

        try {
            user.setCity(json.getString("city"));
        } catch (JSONException ignored) {}

        try {
            user.setState(json.getString("state"));
        } catch (JSONException ignored) {}

        try {
            // The server key "public" fills the public-profile flag.
            user.setPublicProfile(json.getBoolean("public"));
        } catch (JSONException ignored) {}

        try {
            user.setPhone(json.getString("phone"));
        } catch (JSONException ignored) {}

        try {
            user.setPhoneVerified(json.getBoolean("phone-verified"));
            // Runs only after setPhoneVerified succeeded, and reads the same key a second time
            // just for the log line.
            Log.d("verified", "fromJson: phone verified" + json.getBoolean("phone-verified"));
        } catch (JSONException ignored) {}

        try {
            user.setBirthday(json.getString("birthday"));
        } catch (JSONException ignored) {}

        try {
            user.setGender(json.getString("gender"));
        } catch (JSONException ignored) {}

        try {
            user.setBusinessName(json.getString("business-name"));
        } catch (JSONException ignored) {}

        try {
            user.setBusinessCategory(json.getString("business-category"));
        } catch (JSONException ignored) {}

        try {
            user.setType(json.getString("type"));
        } catch (JSONException ignored) {}

        // Read last; if absent or not an int the return code stays 0, the value ResultCode gives
        // ResultTypeOkay.
        try {
            res.setReturnCode(json.getInt("ret"));
        } catch (JSONException ignored) {}

        // The User is attached even when every read failed, so getUser never returns null after
        // parse.
        res.setUser(user);

        return res;
    }
}
