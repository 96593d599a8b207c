/*
 * Reads and writes the two keys of the purchase-sync reply so the reply can be stored and
 * restored.
 */
package com.calldorado.data;

import java.io.Serializable;

import org.json.JSONObject;

/** The server's purchase-sync reply: the sync id ("0" = nothing to sync) and the product bought. */
public class SyncReply implements Serializable {
	private String id = "0";
	private String sku;

	public static SyncReply fromJson(JSONObject json) {
		SyncReply reply = new SyncReply();
		reply.id = json.optString("id", "0");
		// An absent "sku" gives null.
		reply.sku = json.optString("sku", null);
		return reply;
	}

	public static JSONObject toJson(SyncReply reply) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", reply.id);
			// With a null sku, put removes the key instead of storing a value, so a reply without
			// a product is written without "sku" and reads back as null.
			json.put("sku", reply.sku);
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getId() {
		return id;
	}

	public String getSku() {
		return sku;
	}
}
