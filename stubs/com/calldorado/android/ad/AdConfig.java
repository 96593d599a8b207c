package com.calldorado.android.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.calldorado.data.AdZoneList;
import com.calldorado.data.Zone;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in for the SDK's ad configuration (ad serving is not rebuilt here): the ad zones and
 * their waterfalls as the debug screens edit them, kept in the preferences "calldorado.banners";
 * what another screen stores there (the waterfall editor) becomes its zones.
 */
public class AdConfig implements SharedPreferences.OnSharedPreferenceChangeListener {
	private final SharedPreferences prefs;
	private AdZoneList zones;

	public AdConfig(Context context) {
		prefs = context.getSharedPreferences("calldorado.banners", Context.MODE_PRIVATE);
		prefs.registerOnSharedPreferenceChangeListener(this);
		onSharedPreferenceChanged(prefs, "adZones");
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (!"adZones".equals(key)) {
			return;
		}
		try {
			zones = AdZoneList.fromJson(new JSONArray(prefs.getString("adZones", "[]")));
		} catch (JSONException e) {
			zones = new AdZoneList();
		}
	}

	public AdZoneList getZones() {
		return zones;
	}

	/** Empties the waterfall of the zone, of every zone for "". */
	public void clear(String zoneName) {
		for (Zone zone : zones) {
			if (zoneName.isEmpty() || zone.getName().equals(zoneName)) {
				zone.getItems().clear();
			}
		}
		save();
	}

	public void save() {
		prefs.edit().putString("adZones", AdZoneList.toJsonString(null, zones)).commit();
	}
}
