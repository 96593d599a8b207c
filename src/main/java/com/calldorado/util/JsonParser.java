/*
 * Turns a server reply into a flat list of reply objects. parseReplyList goes through each command
 * under "command" and adds one object for it; a "config" command also gets its parts appended by
 * addParts, right after its ConfigItem. buildConfigJson gives the last stored reply, or an empty
 * command set, in the shape parseReplyList reads.
 */
package com.calldorado.util;

import android.content.Context;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ui.CardList.CardItem;
import com.calldorado.data.BannerResponse;
import com.calldorado.data.ConfigItem;
import com.calldorado.data.ConfigUpdate;
import com.calldorado.data.ListReply;
import com.calldorado.data.LoadResult;
import com.calldorado.data.PackageList;
import com.calldorado.data.ReceiverReply;
import com.calldorado.data.ReturnCodeReply;
import com.calldorado.data.ScreenPriorityReply;
import com.calldorado.data.SyncReply;
import com.zentarel.SearchResult;

import app.broadcast.ReturnCodeHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reads the SDK server's reply {"command":{"&lt;name&gt;":{…}}} into the objects the reply receiver
 * handles: the "config" command gives a ConfigItem and the parts its body carries ("package-list",
 * "screen-priority", "sync", "banner", "spam-list", "return-code", "cards", "receiver", "load",
 * "config-update", "strings"), "search" a search result, and every other command a return-code
 * holder.
 */
public class JsonParser {

	/**
	 * Objects come in the order the keys iterate, which org.json does not tie to the text's order;
	 * a missing "command" or a command body that is not an object throws JSONException.
	 */
	public static ArrayList<Object> parseReplyList(Context context, JSONObject json) throws JSONException {
		ArrayList<Object> replies = new ArrayList<>();
		JSONObject commands = json.getJSONObject("command");
		Iterator<String> names = commands.keys();
		while (names.hasNext()) {
			String name = names.next();
			JSONObject body = commands.getJSONObject(name);
			if (ChainUtils.CONFIG_COMMAND.equals(name)) {
				replies.add(new ConfigItem(body));
				addParts(body, replies);
			} else if ("search".equals(name)) {
				replies.add(SearchResult.fromJson(body));
			} else {
				// A body without "ret" gives -1 and one without "message" takes the command name,
				// e.g. {"spam-add":{}} becomes ReturnCodeHandler(-1, "spam-add").
				replies.add(new ReturnCodeHandler(body.optInt("ret", -1), body.optString("message", name)));
			}
		}
		return replies;
	}

	/**
	 * Parts follow the ConfigItem in this fixed order whatever their order in the JSON; a key that
	 * is present but of the wrong type (an object where an array is read, or the reverse) throws
	 * and ends the whole parse.
	 */
	private static void addParts(JSONObject body, ArrayList<Object> replies) throws JSONException {
		if (body.has("package-list")) {
			replies.add(PackageList.fromJson(body.getJSONObject("package-list")));
		}
		if (body.has("screen-priority")) {
			replies.add(ScreenPriorityReply.fromJson(body.getJSONObject("screen-priority")));
		}
		if (body.has("sync")) {
			replies.add(SyncReply.fromJson(body.getJSONObject("sync")));
		}
		if (body.has("banner")) {
			replies.add(BannerResponse.fromJson(body.getJSONObject("banner")));
		}
		if (body.has("spam-list")) {
			replies.add(ListReply.fromJson(body.getJSONArray("spam-list")));
		}
		if (body.has("return-code")) {
			replies.add(new ReturnCodeReply(body.getJSONObject("return-code")));
		}
		if (body.has("cards")) {
			replies.add(new CardItem(body.getJSONArray("cards")));
		}
		if (body.has("receiver")) {
			replies.add(new ReceiverReply(body.getJSONObject("receiver")));
		}
		if (body.has("load")) {
			replies.add(new LoadResult(body.getJSONObject("load")));
		}
		if (body.has("config-update")) {
			replies.add(new ConfigUpdate(body.getJSONObject("config-update")));
		}
		// Each entry is added as a bare String, so receivers tell them apart by type; an absent or
		// non-array "strings" adds nothing.
		JSONArray strings = body.optJSONArray("strings");
		for (int i = 0; strings != null && i < strings.length(); i++) {
			replies.add(strings.getString(i));
		}
	}

	/** The config in force, as the last server reply gave it (the debug pages send it on). */
	public static JSONObject buildConfigJson(Context context) throws JSONException {
		String reply = CalldoradoApplication.getInstance(context).getClientConfig().getLastReply();
		// With no stored reply, parseReplyList of this result gives an empty list.
		return new JSONObject(reply != null ? reply : "{\"command\":{}}");
	}
}
