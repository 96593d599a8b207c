/*
 * Holds a typed address that is read from and written to JSON under the keys "type" and "address".
 * When a key is missing, fromJson leaves type as null and address as the empty string.
 */
package com.zentarel;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Url2 implements Serializable {

	public String getType() {
		return type;
	}

	public String getAddress() { return address; }

	public void setUrl(String address) { this.address = address; }

	private String type = null;

	private String address = "";

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("Url [");
		sb.append("type="+ type);
		sb.append(", address=");
		sb.append(address);
		sb.append("]");

		return sb.toString();
	}

	/**
	 * A null jsonObject is not checked for before the getString calls.
	 */
	public static Url2 fromJson(JSONObject jsonObject) {

		Url2 url = new Url2();

		try {
			url.type = jsonObject.getString("type");
		} catch(JSONException e) {}
		try {
			url.address = jsonObject.getString("address");
		} catch(JSONException e) {}

		return url;
	}

	public static JSONObject toJson(Url2 url) {

		JSONObject jsonObject = new JSONObject();

		try {
			// org.json's put with a null value removes the key, so a null type is left out of the
			// output.
			jsonObject.put("type", url.getType());
		} catch(JSONException e) {}
		try {
			jsonObject.put("address", url.getAddress());
		} catch(JSONException e) {}

		return jsonObject;
	}
}
