/*
 * Builds the "contactr" command that asks the server for a user's stored contacts, sending the
 * user id as "usid" and the contact id as "contactid" inside the wrapCommand envelope.
 */
package com.zentarel;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactRetrieveRequest extends ApiRequest {

    public String contactId = null;
    public String userId;

    public ContactRetrieveRequest(String userId, String contactId) {

        this.contactId = contactId;
        this.userId = userId;
    }

    public static JSONObject toJson(ContactRetrieveRequest request) {

        JSONObject body;

        try {
            body = new JSONObject();
            body.put("usid", request.userId);
            body.put("contactid", request.contactId);
            // Returns null only when a put or the wrapping fails.
            return wrapCommand(body, "contactr");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

}
