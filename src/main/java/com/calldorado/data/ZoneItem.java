/*
 * Pairs a provider's id, name and three flags from the zone JSON with request state: a status,
 * three info texts, a detail, a count and a source. That request state has getters but is never
 * written to JSON, so a copy made through toJson and fromJson starts again from the defaults.
 */
package com.calldorado.data;

import org.json.JSONObject;

import java.io.Serializable;

/** One ad provider in a zone's waterfall, with the state of its last request. */
public class ZoneItem implements Serializable {
	private final String id;
	private final String name;
	/**
	 * The defaults describe an item nothing has asked for yet: status NOT_REQUESTED and "-" for
	 * each info text.
	 */
	private String status = "NOT_REQUESTED";
	private String infoOne = "-";
	private String infoTwo = "-";
	private String infoThree = "-";
	private String detail;
	private int count;
	private String loadedFrom;
	private boolean nf;
	private boolean testAd;
	private boolean network;

	public ZoneItem(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/** {"id","name","nf","test","network"} */
	public static ZoneItem fromJson(JSONObject json) {
		ZoneItem item = new ZoneItem(json.optString("id"), json.optString("name"));
		// Absent flags read as false.
		item.nf = json.optBoolean("nf");
		item.testAd = json.optBoolean("test");
		item.network = json.optBoolean("network");
		return item;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// Writes the same five keys that fromJson reads.
			json.put("id", id).put("name", name).put("nf", nf).put("test", testAd).put("network", network);
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}

	public String getInfoOne() {
		return infoOne;
	}

	public String getInfoTwo() {
		return infoTwo;
	}

	public String getInfoThree() {
		return infoThree;
	}

	public String getDetail() {
		return detail;
	}

	public int getCount() {
		return count;
	}

	public String getLoadedFrom() {
		return loadedFrom;
	}

	public boolean isNf() {
		return nf;
	}

	public void setNf(boolean nf) {
		this.nf = nf;
	}

	public boolean isTestAd() {
		return testAd;
	}

	public void setTestAd(boolean testAd) {
		this.testAd = testAd;
	}

	public boolean isNetwork() {
		return network;
	}

	public void setNetwork(boolean network) {
		this.network = network;
	}

	@Override
	public String toString() {
		// Shows only the JSON keys, not the request state.
		return toJson().toString();
	}
}
