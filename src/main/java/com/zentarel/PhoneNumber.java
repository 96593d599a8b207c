/*
 * Holds one phone entry, an optional type and the number text, and converts it to and from a JSON
 * object with the keys "type" and "number". Each key is read separately, so a missing one leaves
 * type null or number empty rather than failing.
 */
package com.zentarel;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumber implements Serializable  {
	private String type = null;
	private String number = "";
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	
	@Override
	public String toString(){
		return "Phone [type=" + type + ", number=" + number + "]";
	}
	
	/**
	 * ContactItem.fromJson calls this once per element of its "phones" array.
	 */
	public static PhoneNumber fromJson(JSONObject jsonObject) {
		PhoneNumber phone = new PhoneNumber();
		try {
			phone.type = jsonObject.getString("type");
		} catch (JSONException e1) {
		}
		try {
			phone.number = jsonObject.getString("number");
		} catch (JSONException e) {
		}
		return phone;
	}
	
	public static JSONObject toJson(PhoneNumber p) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type",p.getType());
		} catch (JSONException e1) {
		}
		try {
			jsonObject.put("number",p.getNumber());
		} catch (JSONException e) {
		}
		return jsonObject;
	}
}
