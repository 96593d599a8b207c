package app.broadcast;

import android.content.Context;
import android.content.SharedPreferences;

import com.calldorado.data.ScreenPriorityReply;

import org.json.JSONException;
import org.json.JSONObject;

/** The stored screen priorities of the apps with the SDK and the last priority id passed on. */
public class ScreenPriorityStore {

	private final SharedPreferences prefs;

	public ScreenPriorityStore(Context context) {
		prefs = context.getSharedPreferences("calldorado.priority", Context.MODE_PRIVATE);
	}

	public ScreenPriorityReply getReply() {
		String json = prefs.getString("reply", null);
		try {
			return json == null ? null : ScreenPriorityReply.fromJson(new JSONObject(json));
		} catch (JSONException e) {
			return null;
		}
	}

	public void saveReply(ScreenPriorityReply reply) {
		prefs.edit().putString("reply", ScreenPriorityReply.toJson(reply).toString()).commit();
	}

	/** The priorities in force (their id names them), or null. */
	public ScreenPriorityReply getPriority() {
		return getReply();
	}

	public String getLastClid() {
		return prefs.getString("lastClid", null);
	}

	public void setLastClid(String clid) {
		prefs.edit().putString("lastClid", clid).commit();
	}
}
