/*
 * Parses the reply to the "contactr" command into a return code, an end-of-data flag, a contact
 * id, a total count and a JSON array of data. Each key is read in its own try block, so a missing
 * or mistyped key leaves only that field at its default while the others are still filled.
 */
package com.zentarel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactRetrieveResponse extends ApiResponse {

    private String contactId;
    /**
     * Holds the count exactly as the server's string, not parsed to a number.
     */
    private String totalCount;
    /**
     * Stays false when "dataend" is absent or not a boolean.
     */
    private boolean dataEnd;
    /**
     * Stays null when "data" is absent or is not an array.
     */
    private JSONArray data;

    public boolean getDataEnd() {
        return dataEnd;
    }

    public void setDataEnd(boolean dataEnd) {
        this.dataEnd = dataEnd;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {this.contactId = contactId;}


    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String total_count) {
        this.totalCount = total_count;
    }

    public JSONArray getData() {
        return data;
    }

    public void setData(JSONArray data) {
        this.data = data;
    }

    /**
     * Stays 0 when "ret" is missing, which is the code ResultCode gives ResultTypeOkay.
     */
    private int returnCode;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public static ContactRetrieveResponse parse(String jsonString) {

        JSONObject jsonCommand = extractCommand(jsonString, "contactr");
        // Created before any key is read so each later try block can fill its own field
        // independently.
        ContactRetrieveResponse res = new ContactRetrieveResponse();

        try {
            res.setReturnCode(jsonCommand.getInt("ret"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            res.setDataEnd(jsonCommand.getBoolean("dataend"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            res.setContactId(jsonCommand.getString("contactid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            res.setTotalCount(jsonCommand.getString("totalcount"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            res.setData(jsonCommand.getJSONArray("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }
}
