package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Part of the replacement server (stand-in, see ReplacementServer): the caller-ID SDK's server
 * under the path {@link #PATH}. Its packets are the tunnel's (form field "data" = Base64 of IV +
 * AES of {"command":{"&lt;name&gt;":{…}}}, the reply ciphered the same way) with the SDK's own
 * cipher (ClientConfig's cipher mode and key). Commands, state in memory:
 * <ul>
 * <li>"config": registers the install. Return codes: 14 no account id or one that was never
 * opened ({@link ReplacementServer#openSdkAccount}), 13 the package belongs to
 * another account, 16 a client id this server never gave (tampering); else 0 with the client id
 * (a new one for "0"), the activation delay in days and where to send the stats (this server's
 * {@link StatsIntake}).</li>
 * <li>"search" ("phone"): the app's number search over profiles and backed-up contacts, plus the
 * contacts entered by hand and the spam reports; 100 when nothing matches, 700 without a number.</li>
 * <li>"contact-manual" ("contact-manual-data": {"name","phone"}), "spam-add" ("spam": [{"number",
 * "status"}]), "review": stored; 700 when the data is missing.</li>
 * </ul>
 */
class SdkCommands {
	static final String PATH = "/sdk";
	static final String DEFAULT_TRANSFORMATION = "AES/CBC/PKCS5Padding";
	static final String DEFAULT_KEY = "cdo-sdk-cipher16";

	private final ReplacementServer server;
	private final String transformation = DEFAULT_TRANSFORMATION;
	private final String key = DEFAULT_KEY;

	private final Set<String> accounts = new HashSet<>();
	private final Map<String, String> accountOfPackage = new HashMap<>();
	private final Set<String> clientIds = new HashSet<>();
	private final List<JSONObject> manualContacts = new ArrayList<>();
	private final Map<String, String> spamReports = new HashMap<>();
	private int reviews;

	SdkCommands(ReplacementServer server) {
		this.server = server;
	}

	void register() {
		server.addContext(PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			JSONObject request;
			try {
				String data = ReplacementServer.readForm(exchange).get("data");
				request = new JSONObject(new String(ReplacementServer.cipher(transformation, key, Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(data)), "UTF-8"));
			} catch (Exception e) {
				ReplacementServer.respond(exchange, 400, "bad request: " + e);
				return;
			}
			JSONObject commands = request.getJSONObject("command");
			JSONObject replies = new JSONObject();
			Iterator<String> names = commands.keys();
			while (names.hasNext()) {
				String name = names.next();
				replies.put(name, run(name, commands.getJSONObject(name)));
			}
			String reply = new JSONObject().put("command", replies).toString();
			ReplacementServer.respond(exchange, 200, Base64.getEncoder().encodeToString(ReplacementServer.cipher(transformation, key, Cipher.ENCRYPT_MODE, reply.getBytes("UTF-8"))));
		} catch (Exception e) {
			ReplacementServer.respond(exchange, 500, "server error: " + e);
		}
	}

	private JSONObject run(String name, JSONObject body) throws JSONException {
		switch (name) {
			case "config":
				return config(body);
			case "search":
				return search(body);
			case "contact-manual":
				return contactManual(body);
			case "spam-add":
				return spamAdd(body);
			case "review":
				return review();
			default:
				return ret(500);
		}
	}

	synchronized void openAccount(String accountId) {
		accounts.add(accountId);
	}

	private static JSONObject ret(int code) throws JSONException {
		return new JSONObject().put("ret", code);
	}

	private synchronized JSONObject config(JSONObject body) throws JSONException {
		String account = body.optString("acid");
		String pkg = body.optString("package");
		String clid = body.optString("clid", "0");
		if (!accounts.contains(account)) {
			return ret(14);
		}
		String owner = accountOfPackage.get(pkg);
		if (owner != null && !owner.equals(account)) {
			return ret(13);
		}
		if (!"0".equals(clid) && !clientIds.contains(clid)) {
			return ret(16);
		}
		accountOfPackage.put(pkg, account);
		if ("0".equals(clid)) {
			clid = UUID.randomUUID().toString();
			clientIds.add(clid);
		}
		return ret(0).put("clid", clid).put("activation-days", 0).put("stats-url", server.getStatsAddress());
	}

	private JSONObject search(JSONObject body) throws JSONException {
		String phone = body.optString("phone");
		if (phone.replaceAll("[^0-9]", "").isEmpty()) {
			return ret(700);
		}
		ReplacementServer.Command appSearch = server.getCommand("search");
		JSONObject reply = appSearch != null ? appSearch.run(new JSONObject().put("phone", phone)) : ret(100);
		JSONArray items = reply.optJSONArray("items") != null ? reply.getJSONArray("items") : new JSONArray();
		synchronized (this) {
			for (JSONObject contact : manualContacts) {
				if (AppCommands.sameNumber(phone, contact.optString("phone"))) {
					items.put(new JSONObject().put("id", "manual-" + contact.optString("phone")).put("type", "private")
							.put("name", contact.optString("name"))
							.put("phones", new JSONArray().put(new JSONObject().put("type", "private").put("number", contact.optString("phone")))));
				}
			}
			for (Map.Entry<String, String> report : spamReports.entrySet()) {
				if (AppCommands.sameNumber(phone, report.getKey())) {
					items.put(new JSONObject().put("id", "spam-" + report.getKey()).put("type", "spam").put("spam", true)
							.put("name", report.getValue())
							.put("phones", new JSONArray().put(new JSONObject().put("type", "spam").put("number", report.getKey()))));
				}
			}
		}
		if (items.length() == 0) {
			return ret(100);
		}
		return ret(0).put("use-scrap", false).put("items", items);
	}

	private synchronized JSONObject contactManual(JSONObject body) throws JSONException {
		JSONObject contact;
		try {
			contact = new JSONObject(body.optString("contact-manual-data"));
		} catch (JSONException e) {
			return ret(700);
		}
		if (contact.optString("phone").replaceAll("[^0-9]", "").isEmpty()) {
			return ret(700);
		}
		manualContacts.add(contact);
		return ret(0);
	}

	private synchronized JSONObject spamAdd(JSONObject body) throws JSONException {
		JSONArray reports;
		try {
			reports = new JSONArray(body.optString("spam", "[]"));
		} catch (JSONException e) {
			return ret(700);
		}
		int added = 0;
		for (int i = 0; i < reports.length(); i++) {
			JSONObject report = reports.getJSONObject(i);
			if (!report.optString("number").replaceAll("[^0-9]", "").isEmpty()) {
				spamReports.put(report.optString("number"), report.optString("status", "spam"));
				added++;
			}
		}
		return ret(added == 0 ? 700 : 0);
	}

	private synchronized JSONObject review() throws JSONException {
		reviews++;
		return ret(0).put("reviews", reviews);
	}
}
