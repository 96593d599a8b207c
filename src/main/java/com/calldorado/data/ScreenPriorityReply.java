/*
 * Parses one reply into an id, a creation text and an ordered list of ScreenPriority entries, and
 * writes the same keys back, so a stored reply reads the same after a round trip. The creation
 * time is kept as text and parsed only when getCreatedDate is called.
 */
package com.calldorado.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The server's screen priorities of the apps with the SDK on this device:
 * {"spid":…,"created":"yyyy:MM:dd:HH:mm:ss","priorities":[{"package":…,"priority":n}…]}.
 */
public class ScreenPriorityReply implements Serializable {
	private String id = "0";
	private String created = "0";
	private final ArrayList<ScreenPriority> priorities = new ArrayList<>();

	public static ScreenPriorityReply fromJson(JSONObject json) {
		ScreenPriorityReply reply = new ScreenPriorityReply();
		// Both default to "0" when the key is absent.
		reply.id = json.optString("spid", "0");
		reply.created = json.optString("created", "0");
		JSONArray array = json.optJSONArray("priorities");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject entry = array.optJSONObject(i);
			// Entries that are not objects are skipped; a missing priority reads as 0 and a
			// missing package as empty text.
			if (entry != null) {
				reply.priorities.add(new ScreenPriority(entry.optString("package"), entry.optInt("priority")));
			}
		}
		return reply;
	}

	public static JSONObject toJson(ScreenPriorityReply reply) {
		JSONObject json = new JSONObject();
		try {
			json.put("spid", reply.id).put("created", reply.created);
			JSONArray array = new JSONArray();
			for (ScreenPriority priority : reply.priorities) {
				array.put(new JSONObject().put("package", priority.getPackageName()).put("priority", priority.getPriority()));
			}
			json.put("priorities", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getId() {
		return id;
	}

	/** The creation time; the epoch when it is unset or unreadable. */
	public Date getCreatedDate() {
		try {
			// The pattern is year, month, day, hour, minute and second joined by colons, read in
			// the device's default time zone; the default "0" does not match it, so an unset time
			// gives the epoch.
			return new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss").parse(created);
		} catch (ParseException e) {
			return new Date(0);
		}
	}

	public List<ScreenPriority> getScreenPriorities() {
		// The live list, in JSON order.
		return priorities;
	}
}
