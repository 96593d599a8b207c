package com.calldorado.analytics;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/** Stored stat events sent in one request, and how the sending went. */
public class StatsBatch {

	public enum DispatchResult {
		SUCCESS, FAILURE
	}

	final ArrayList<StatEvent> events = new ArrayList<>();
	private DispatchResult dispatchResult;

	public boolean isEmpty() {
		return events.isEmpty();
	}

	public int size() {
		return events.size();
	}

	public boolean containsEvent(String event) {
		for (StatEvent statEvent : events) {
			if (statEvent.event.equals(event)) {
				return true;
			}
		}
		return false;
	}

	public DispatchResult getDispatchResult() {
		return dispatchResult;
	}

	public void setDispatchResult(DispatchResult dispatchResult) {
		this.dispatchResult = dispatchResult;
	}

	/** The events as a JSON array of {"event","ts","adunit","ver"}. */
	public String toJson() {
		JSONArray array = new JSONArray();
		try {
			for (StatEvent event : events) {
				array.put(event.toJson());
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return array.toString();
	}

	/** The form field that carries the events in the stats request. */
	public String toEventString() {
		try {
			return "events=" + URLEncoder.encode(toJson(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The row ids of the events. */
	@Override
	public String toString() {
		StringBuilder ids = new StringBuilder();
		for (StatEvent event : events) {
			ids.append(ids.length() == 0 ? "" : ",").append(event.rowId);
		}
		return "[" + ids + "]";
	}
}
