/*
 * Holds one email entry, an optional type and the address text, and converts it to and from a JSON
 * object with the keys "type" and "email". Each key is read in its own try block, so a missing key
 * leaves type null or address empty instead of failing the whole entry.
 */
package com.zentarel;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailAddress implements Serializable {
	private String type = null;
	private String address = "";
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	
	@Override
	public String toString(){
		return "Email [type=" + type + ", address="+address+"]";
	}
	
	/**
	 * ContactItem.fromJson calls this once per element of its "emails" array.
	 */
	public static EmailAddress fromJson(JSONObject jsonObject) {
		EmailAddress email = new EmailAddress();
		try {
			email.type = jsonObject.getString("type");
		} catch (JSONException e1) {
		}
		try {
			email.address = jsonObject.getString("email");
		} catch (JSONException e) {
		}
		return email;
	}
	
	public static JSONObject toJson(EmailAddress email) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type",email.getType());
		} catch (JSONException e1) {
		}
		try {
			jsonObject.put("email",email.getAddress());
		} catch (JSONException e) {
		}
		
		return jsonObject;
	}
}
