/*
 * Builds the "user-update" command from a User. "usid" is always sent, each string field is sent
 * only when it is non-null, and the two flags "public" and "phone-verified" are always sent. The
 * keys match those UserGetResponse reads, except that "type" is never sent, so a User read by
 * user-get can be sent back field for field.
 */
package com.zentarel;

import com.bridebex.caller.id.communication.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUpdateRequest extends ApiRequest {

    /**
     * The constructor replaces this default User with its argument, so toJson always reads the
     * caller's object.
     */
    private User user = new User();


    public UserUpdateRequest(User user) {
        this.user = user;
    }

    public static JSONObject toJson(UserUpdateRequest request) {

        JSONObject body;

        try {
            body = new JSONObject();
            // Sent even when null, in which case org.json leaves the key out.
            body.put("usid", request.user.getUserId());

            // Null checks keep unset fields out of the body, so the request carries only the
            // fields that have values.
            if(request.user.getFirstName() != null) {
                body.put("first-name", request.user.getFirstName());
            }
            if(request.user.getLastName() != null) {
                body.put("last-name", request.user.getLastName());
            }
            if(request.user.getNickName() != null) {
                body.put("nick-name", request.user.getNickName());
            }
            if(request.user.getStreet() != null) {
                body.put("street", request.user.getStreet());
            }
            if(request.user.getCity() != null) {
                body.put("city", request.user.getCity());
            }
            if(request.user.getZip() != null) {
                body.put("zip", request.user.getZip());
            }
            if(request.user.getState() != null) {
                body.put("state", request.user.getState());
            }
            // Primitive flags have no null state, so the value from isPublicProfile is sent every
            // time.
            body.put("public", request.user.isPublicProfile());
            if(request.user.getPhone() != null) {
                body.put("phone", request.user.getPhone());
            }
            // Always sent, like "public", so the caller's User decides the phone-verified state on
            // every update.
            body.put("phone-verified", request.user.isPhoneVerified());
            if(request.user.getBirthday() != null) {
               body.put("birthday", request.user.getBirthday());
            }
            if(request.user.getGender() != null) {
                body.put("gender", request.user.getGender());
            }
            if(request.user.getBusinessName() != null) {
                body.put("business-name", request.user.getBusinessName());
            }
            if(request.user.getBusinessCategory() != null) {
                body.put("business-category", request.user.getBusinessCategory());
            }

            // Returns null if any put above fails, or if the wrapping fails.
            return wrapCommand(body, "user-update");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
