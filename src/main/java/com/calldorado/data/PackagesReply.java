/*
 * Holds the two optional parts of the reply and converts them to and from JSON through
 * ScreenPriorityReply and PackageList, so fromJson and serialize round-trip a reply.
 */
package com.calldorado.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the apps with the SDK tell each other (PACEMAKER): the screen priorities and the package
 * list, {"screen-priority":{…},"package-list":{…}}.
 */
public class PackagesReply {
	private ScreenPriorityReply screenPriorityReply;
	private PackageList packageList;

	public static PackagesReply fromJson(JSONObject json) {
		PackagesReply reply = new PackagesReply();
		JSONObject priorities = json.optJSONObject("screen-priority");
		// A missing or non-object part leaves its field null, so callers must check both getters
		// for null.
		if (priorities != null) {
			reply.screenPriorityReply = ScreenPriorityReply.fromJson(priorities);
		}
		JSONObject packages = json.optJSONObject("package-list");
		if (packages != null) {
			reply.packageList = PackageList.fromJson(packages);
		}
		return reply;
	}

	public static JSONObject serialize(PackagesReply reply) {
		JSONObject json = new JSONObject();
		try {
			// Null parts are left out, so a reply read without a key is written back without it.
			if (reply.screenPriorityReply != null) {
				json.put("screen-priority", ScreenPriorityReply.toJson(reply.screenPriorityReply));
			}
			if (reply.packageList != null) {
				json.put("package-list", PackageList.toJson(reply.packageList));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public ScreenPriorityReply getScreenPriorityReply() {
		return screenPriorityReply;
	}

	public void setReply(ScreenPriorityReply reply) {
		screenPriorityReply = reply;
	}

	public PackageList getPackageList() {
		return packageList;
	}

	public void setPackageList(PackageList packageList) {
		this.packageList = packageList;
	}
}
