/*
 * Keeps the branding attributes as a JSON object read from private shared preferences, plus a
 * custom icon string, in one instance per application context. The two reply methods each do half
 * a job. apply replaces the attributes in memory and writes nothing. store writes a reply's
 * attributes and leaves memory unchanged, so a later update is needed to read them back.
 * setCustomIcon does both at once.
 */
package com.calldorado.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.calldorado.data.ReturnCodeReply;
import com.zentarel.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/** The branding of the SDK's screens: the server's attributes and the host's custom icon. */
public class XMLAttributes {

	private static XMLAttributes instance;

	private final Context context;
	private final SharedPreferences prefs;
	private JSONObject attributes = new JSONObject();
	private String customIcon;

	private XMLAttributes(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("calldorado.attributes", Context.MODE_PRIVATE);
		update("init");
	}

	public static synchronized XMLAttributes getInstance(Context context) {
		// The instance is rebuilt whenever the application context is a different object, compared
		// by identity.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new XMLAttributes(context.getApplicationContext());
		}
		return instance;
	}

	/** Reloads the stored attributes. */
	public void update(String from) {
		Logger.logDebug("XMLAttributes", "update from " + from);
		try {
			// A missing key reads as "{}", giving an empty object, and stored text that fails to
			// parse also falls back to an empty object.
			attributes = new JSONObject(prefs.getString("attributes", "{}"));
		} catch (JSONException e) {
			attributes = new JSONObject();
		}
		customIcon = prefs.getString("customIcon", null);
	}

	public String getCustomIcon() {
		return customIcon;
	}

	public void setCustomIcon(String icon) {
		customIcon = icon;
		prefs.edit().putString("customIcon", icon).commit();
	}

	/** The attribute's value, or null. */
	public String get(String name) {
		// A key that is present but holds a number or boolean comes back as its string form.
		return attributes.optString(name, null);
	}

	public void apply(ReturnCodeReply reply) {
		attributes = reply.getAttributes();
	}

	public void store(ReturnCodeReply reply) {
		prefs.edit().putString("attributes", reply.getAttributes().toString()).commit();
	}
}
