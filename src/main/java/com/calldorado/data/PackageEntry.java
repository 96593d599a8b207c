package com.calldorado.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/** One app with the caller-ID SDK on this device, as the server's package list names it. */
public final class PackageEntry implements Serializable {
	String name;
	String clid;
	String apid;
	boolean pacemaker;
	long timestamp;

	public String getName() {
		return name;
	}

	public String getClid() {
		return clid;
	}

	public String getApid() {
		return apid;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/** The same keys that {@link PackageList#fromJson} reads. */
	public static JSONObject toJson(PackageEntry entry) {
		JSONObject json = new JSONObject();
		try {
			json.put("name", entry.name);
			json.put("clid", entry.clid);
			json.put("apid", entry.apid);
			json.put("pacemaker", entry.pacemaker);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
