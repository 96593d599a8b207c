package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the replacement server (stand-in, see ReplacementServer): the app's own commands over
 * accounts, profiles and contact backups kept in memory. Return codes are the app's ResultCode
 * values: 0 okay, 100 no search result, 502 unknown user id, 503 user logged out, 505 unknown
 * alias, 507 alias taken, 509 reset failed, 511 wrong password, 700 missing data; the login check
 * answers 5555 when the alias is free.
 */
class AppCommands {
	/** Records per contactr page. */
	static final int PAGE_SIZE = 50;

	private static class Account {
		String usid;
		String alias;
		String type;
		String password;
		boolean loggedIn;
		final JSONObject profile = new JSONObject();
		final LinkedHashSet<String> contacts = new LinkedHashSet<>();
	}

	private final Map<String, Account> byUsid = new HashMap<>();
	private final Map<String, Account> byAlias = new HashMap<>();

	void register(ReplacementServer server) {
		server.addCommand("user-login", this::login);
		server.addCommand("user-create", this::create);
		server.addCommand("user-get", signedIn(this::get));
		server.addCommand("user-update", signedIn(this::update));
		server.addCommand("user-logout", signedIn(this::logout));
		server.addCommand("user-password", signedIn(this::password));
		server.addCommand("user-delete", signedIn(this::delete));
		server.addCommand("user-reset", this::reset);
		server.addCommand("search", this::search);
		server.addCommand("contactb", signedIn(this::backup));
		server.addCommand("contactr", signedIn(this::restore));
	}

	/** A command for the logged-in account of the body's usid. */
	private interface AccountCommand {
		JSONObject run(Account account, JSONObject body) throws JSONException;
	}

	/** Runs the command for the body's usid when that account is logged in; else 502 (unknown) or 503 (logged out). */
	private ReplacementServer.Command signedIn(AccountCommand command) {
		return body -> {
			synchronized (this) {
				Account account = byUsid.get(body.optString("usid"));
				if (account == null || !account.loggedIn) {
					return ret(account == null ? 502 : 503);
				}
				return command.run(account, body);
			}
		};
	}

	private static JSONObject ret(int code) throws JSONException {
		return new JSONObject().put("ret", code);
	}

	private synchronized JSONObject login(JSONObject body) throws JSONException {
		Account account = byAlias.get(body.optString("alias"));
		if (body.optBoolean("check")) {
			return ret(account == null ? 5555 : 0);
		}
		if (account == null) {
			return ret(505);
		}
		if (account.password != null && !account.password.equals(body.optString("password", null))) {
			return ret(511);
		}
		account.loggedIn = true;
		return ret(0).put("usid", account.usid)
				.put("contactbackupcount", account.contacts.size())
				.put("profilecompleted", !account.profile.optString("first-name").isEmpty()
						&& !account.profile.optString("last-name").isEmpty());
	}

	private synchronized JSONObject create(JSONObject body) throws JSONException {
		String alias = body.optString("alias");
		if (alias.isEmpty()) {
			return ret(505);
		}
		if (byAlias.containsKey(alias)) {
			return ret(507);
		}
		Account account = new Account();
		account.usid = UUID.randomUUID().toString();
		account.alias = alias;
		account.type = body.optString("type", "normal");
		account.password = body.optString("password", null);
		account.loggedIn = true;
		byUsid.put(account.usid, account);
		byAlias.put(alias, account);
		return ret(0).put("usid", account.usid);
	}

	private JSONObject get(Account account, JSONObject body) throws JSONException {
		JSONObject reply = new JSONObject(account.profile.toString());
		return reply.put("ret", 0).put("usid", account.usid).put("type", account.type);
	}

	private JSONObject update(Account account, JSONObject body) throws JSONException {
		Iterator<String> keys = body.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (!key.equals("usid")) {
				account.profile.put(key, body.get(key));
			}
		}
		return ret(0);
	}

	private JSONObject logout(Account account, JSONObject body) throws JSONException {
		account.loggedIn = false;
		return ret(0);
	}

	private JSONObject password(Account account, JSONObject body) throws JSONException {
		if (account.password == null || !account.password.equals(body.optString("old-password"))) {
			return ret(511);
		}
		String password = body.optString("password");
		if (password.isEmpty()) {
			return ret(700);
		}
		account.password = password;
		return ret(0);
	}

	private JSONObject delete(Account account, JSONObject body) throws JSONException {
		byUsid.remove(account.usid);
		byAlias.remove(account.alias);
		return ret(0);
	}

	/** A password reset goes out by e-mail, which this stand-in has none of: it only checks the alias. */
	private synchronized JSONObject reset(JSONObject body) throws JSONException {
		Account account = byAlias.get(body.optString("alias"));
		return ret(account == null || account.password == null ? 509 : 0);
	}

	private JSONObject backup(Account account, JSONObject body) throws JSONException {
		JSONArray data = body.optJSONArray("data");
		for (int i = 0; data != null && i < data.length(); i++) {
			account.contacts.add(data.getString(i));
		}
		return ret(0);
	}

	/**
	 * One page of the backup from the cursor "contactid": "contactid" answers the total and
	 * "totalcount" the next cursor, as the app's restore reads them.
	 */
	private JSONObject restore(Account account, JSONObject body) throws JSONException {
		int from;
		try {
			from = Integer.parseInt(body.optString("contactid", "0"));
		} catch (NumberFormatException e) {
			return ret(700);
		}
		List<String> all = new ArrayList<>(account.contacts);
		int to = Math.max(from, Math.min(all.size(), from + PAGE_SIZE));
		JSONArray data = new JSONArray();
		for (int i = from; i < to; i++) {
			data.put(all.get(i));
		}
		return ret(0).put("dataend", to >= all.size())
				.put("contactid", String.valueOf(all.size()))
				.put("totalcount", String.valueOf(to))
				.put("data", data);
	}

	/**
	 * Looks the number up in the public profiles and in every backed-up contact (mode 1, the
	 * number search, and mode 2, the contact update, read the same items).
	 */
	private synchronized JSONObject search(JSONObject body) throws JSONException {
		String phone = body.optString("phone");
		if (digits(phone).isEmpty()) {
			return ret(700);
		}
		JSONArray items = new JSONArray();
		for (Account account : byUsid.values()) {
			JSONObject p = account.profile;
			if (p.optBoolean("public") && sameNumber(phone, p.optString("phone"))) {
				items.put(profileItem(account));
			}
		}
		for (Account account : byUsid.values()) {
			for (String record : account.contacts) {
				JSONObject item = contactItem(record, phone);
				if (item != null) {
					items.put(item);
				}
			}
		}
		if (items.length() == 0) {
			return ret(100);
		}
		return ret(0).put("use-scrap", false).put("items", items);
	}

	private static JSONObject profileItem(Account account) throws JSONException {
		JSONObject p = account.profile;
		String business = p.optString("business-name");
		String name = business.isEmpty() ? (p.optString("first-name") + " " + p.optString("last-name")).trim() : business;
		JSONObject item = new JSONObject().put("id", account.usid)
				.put("type", business.isEmpty() ? "private" : "business")
				.put("name", name)
				.put("phones", new JSONArray().put(new JSONObject().put("type", "private").put("number", p.optString("phone"))));
		if (!p.optString("business-category").isEmpty()) {
			item.put("category", new JSONArray().put(p.optString("business-category")));
		}
		if (!p.optString("street").isEmpty() || !p.optString("city").isEmpty()) {
			item.put("addresses", new JSONArray().put(new JSONObject().put("street", p.optString("street"))
					.put("zip", p.optString("zip")).put("city", p.optString("city")).put("state", p.optString("state"))));
		}
		if ("normal".equals(account.type)) {
			item.put("emails", new JSONArray().put(new JSONObject().put("type", "private").put("email", account.alias)));
		}
		return item;
	}

	/**
	 * A backed-up record (Base64 of URL-encoded "name=value;" pairs, as the app's restore reads
	 * them) as a search item when one of its phone numbers matches, else null.
	 */
	private static JSONObject contactItem(String record, String phone) throws JSONException {
		String text;
		try {
			text = new String(Base64.getMimeDecoder().decode(record), "UTF-8");
		} catch (Exception e) {
			return null;
		}
		String kind = "";
		String first = "";
		String last = "";
		JSONArray phones = new JSONArray();
		JSONArray emails = new JSONArray();
		boolean match = false;
		for (String pair : text.split(";")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String name = decode(pair.substring(0, eq));
			String value = decode(pair.substring(eq + 1));
			if (name.equalsIgnoreCase("ctype")) {
				kind = value.toLowerCase();
			} else if (kind.equals("person") && name.equalsIgnoreCase("first")) {
				first = value;
			} else if (kind.equals("person") && name.equalsIgnoreCase("last")) {
				last = value;
			} else if (name.equalsIgnoreCase("data") && (kind.startsWith("phone_") || kind.startsWith("mobile_"))) {
				phones.put(new JSONObject().put("type", kind.startsWith("mobile_") ? "private-mobile" : kind.endsWith("business") ? "business" : "private")
						.put("number", value));
				match |= sameNumber(phone, value);
			} else if (name.equalsIgnoreCase("data") && kind.startsWith("email_")) {
				emails.put(new JSONObject().put("type", kind.substring(6)).put("email", value));
			}
		}
		if (!match) {
			return null;
		}
		return new JSONObject().put("id", Integer.toHexString(record.hashCode())).put("type", "private")
				.put("name", (first + " " + last).trim()).put("phones", phones).put("emails", emails);
	}

	private static String decode(String s) {
		try {
			return java.net.URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static String digits(String number) {
		return number == null ? "" : number.replaceAll("[^0-9]", "");
	}

	/**
	 * Same number when the digits, leading zeros (trunk prefix 0, international 00) left off, agree,
	 * one ending the other (country code), six at least: "040 5551234" is +49405551234.
	 */
	static boolean sameNumber(String a, String b) {
		String x = digits(a).replaceFirst("^0+", "");
		String y = digits(b).replaceFirst("^0+", "");
		if (x.length() < 6 || y.length() < 6) {
			return false;
		}
		return x.endsWith(y) || y.endsWith(x);
	}
}
