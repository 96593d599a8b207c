package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Part of the replacement server (stand-in, see ReplacementServer): the caller-ID SDK's debug
 * config under {@link #PATH}. POST keeps the JSON config sent (an SDK reply,
 * {"command":{"config":{…}}}); GET answers the one kept ({"command":{}} before any).
 */
public class DebugConfigEndpoint implements HttpHandler {
	public static final String PATH = "/api/rootObject";

	private volatile String config = "{\"command\":{}}";

	void register(ReplacementServer server) {
		server.addContext(PATH, this);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if ("POST".equals(exchange.getRequestMethod())) {
			String body = ReplacementServer.readBody(exchange);
			try {
				new JSONObject(body).getJSONObject("command");
			} catch (JSONException e) {
				ReplacementServer.respond(exchange, 400, "{\"error\":\"not a config\"}");
				return;
			}
			config = body;
			ReplacementServer.respond(exchange, 200, "{}");
		} else {
			ReplacementServer.respond(exchange, 200, config);
		}
	}

	/** The config kept. */
	public String getConfig() {
		return config;
	}
}
