/*
 * Parses the server's ad-zone JSON array into Zone objects that hold ZoneItem waterfalls, and
 * writes them back in the same shape so the list can be stored as text and read again. Lookups by
 * zone name walk the list in order.
 */
package com.calldorado.data;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** The ad zones with their waterfalls: [{"name":…,"items":[ZoneItem…]}…]. */
public class AdZoneList extends ArrayList<Zone> {

	/** The zones of the JSON; an empty list for null. */
	public static AdZoneList fromJson(JSONArray array) {
		AdZoneList zones = new AdZoneList();
		// A null array yields an empty list, and entries that are not JSON objects are skipped
		// rather than failing; a zone without "name" gets the empty string, and one without
		// "items" keeps an empty waterfall.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject zoneJson = array.optJSONObject(i);
			if (zoneJson == null) {
				continue;
			}
			Zone zone = new Zone(zoneJson.optString("name"));
			JSONArray items = zoneJson.optJSONArray("items");
			for (int j = 0; items != null && j < items.length(); j++) {
				// Items keep their JSON order, which is the waterfall order.
				zone.getItems().add(ZoneItem.fromJson(items.optJSONObject(j)));
			}
			zones.add(zone);
		}
		return zones;
	}

	public static String toJsonString(Context context, AdZoneList zones) {
		JSONArray array = new JSONArray();
		try {
			for (Zone zone : zones) {
				JSONArray items = new JSONArray();
				for (ZoneItem item : zone.getItems()) {
					items.put(item.toJson());
				}
				// Each zone becomes {"name","items"}, with items from ZoneItem.toJson, so only the
				// fields ZoneItem writes survive and its request state is dropped.
				array.put(new JSONObject().put("name", zone.getName()).put("items", items));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array.toString();
	}

	/** The zone of that name, or null. */
	public Zone getZone(String name) {
		// When two zones share a name, the first in the list wins.
		for (Zone zone : this) {
			if (zone.getName().equals(name)) {
				return zone;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return toJsonString(null, this);
	}
}
