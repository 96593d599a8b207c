package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement server (stand-in, see ReplacementServer): the caller-ID SDK's stats
 * intake under {@link #PATH}. A form POST with the install's fields ("clid", "apid", "pkg", …) and
 * either "events" (a JSON array of {"event","ts","adunit","ver"}) or "ping" ("active" /
 * "inactive"). Stored in memory; 200 when taken, 400 for a request without either, 405 for
 * anything but POST.
 */
public class StatsIntake implements HttpHandler {
	public static final String PATH = "/stats/r/Report.ashx";

	private final List<JSONObject> events = new ArrayList<>();
	private final List<String> pings = new ArrayList<>();

	void register(ReplacementServer server) {
		server.addContext(PATH, this);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			ReplacementServer.respond(exchange, 405, "POST only");
			return;
		}
		Map<String, String> form = ReplacementServer.readForm(exchange);
		try {
			if (form.containsKey("events")) {
				JSONArray array = new JSONArray(form.get("events"));
				synchronized (this) {
					for (int i = 0; i < array.length(); i++) {
						events.add(array.getJSONObject(i).put("clid", form.get("clid")));
					}
				}
			} else if (form.containsKey("ping")) {
				synchronized (this) {
					pings.add(form.get("ping"));
				}
			} else {
				ReplacementServer.respond(exchange, 400, "no events");
				return;
			}
		} catch (JSONException e) {
			ReplacementServer.respond(exchange, 400, "bad events: " + e.getMessage());
			return;
		}
		ReplacementServer.respond(exchange, 200, "OK");
	}

	/** The events taken so far. */
	public synchronized List<JSONObject> getEvents() {
		return new ArrayList<>(events);
	}

	/** The pings taken so far ("active" / "inactive"). */
	public synchronized List<String> getPings() {
		return new ArrayList<>(pings);
	}
}
