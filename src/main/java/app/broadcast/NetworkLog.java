package app.broadcast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** The log of the ad networks' callbacks, stored as the JSON text of {@link #toString()}. */
public class NetworkLog extends ArrayList<NetworkModel> {

	/** The log the text holds; an empty one for null or unreadable text. */
	public static NetworkLog fromString(String text) {
		NetworkLog log = new NetworkLog();
		if (text == null) {
			return log;
		}
		try {
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				JSONObject entry = array.getJSONObject(i);
				log.add(new NetworkModel(entry.optString("id"), entry.optString("callbackType"),
						entry.optString("networkInfo"), entry.optString("additionalInfo"), entry.optLong("timestamp")));
			}
		} catch (JSONException e) {
			return new NetworkLog();
		}
		return log;
	}

	/** One line per callback, for a mail. */
	public String toLogString() {
		StringBuilder text = new StringBuilder();
		for (NetworkModel model : this) {
			text.append(model.toVerboseString()).append('\n');
		}
		return text.toString();
	}

	@Override
	public String toString() {
		JSONArray array = new JSONArray();
		for (NetworkModel model : this) {
			try {
				array.put(new JSONObject().put("id", model.getId()).put("callbackType", model.getCallbackType())
						.put("networkInfo", model.getNetworkInfo()).put("additionalInfo", model.getAdditionalInfo())
						.put("timestamp", model.getTimestamp()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return array.toString();
	}
}
