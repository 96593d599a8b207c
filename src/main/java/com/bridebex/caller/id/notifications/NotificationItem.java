/*
 * Holds one notification's seen, read and interaction flags, its header, content and timestamp,
 * and converts lists of them to and from JSON arrays. fromJsonString and toJsonArray use the same
 * six keys, so an array written by one can be read back by the other. timestampComparator gives
 * the newest-first order that NotificationList.sortByTimestamp and the adapter depend on. Reading
 * is lenient per field: a missing key leaves that field at its default instead of dropping the
 * item.
 */
package com.bridebex.caller.id.notifications;

import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationItem {

	// Orders notifications newest first
	public static Comparator<NotificationItem> timestampComparator = new Comparator() {
		@Override
		public int compare(Object first, Object second) {
			return compareItems((NotificationItem) first, (NotificationItem) second);
		}

		// Passes the second timestamp first to reverse the natural order: for 200 against 100,
		// compareTimestamps(100, 200) returns -1, so the item at 200 sorts first. Equal timestamps
		// return 0.
		public int compareItems(NotificationItem firstItem, NotificationItem secondItem) {
			long firstTimestamp = firstItem.getTimestamp();
			long secondTimestamp = secondItem.getTimestamp();
			int i = compareTimestamps(secondTimestamp, firstTimestamp);
			if (i == 0) {
				return compareTimestamps(secondTimestamp, firstTimestamp);
			}
			return i;
		}

		// Compares explicitly rather than casting a subtraction of longs to int, which could
		// overflow and flip the sign.
		private int compareTimestamps(long left, long right) {
			if (left < right) {
				return -1;
			}
			if (left > right) {
				return 1;
			}
			return 0;
		}
	};

	/**
	 * A null string yields an empty list. Malformed JSON prints the stack trace, leaves jsonArray
	 * null and also yields an empty list.
	 */
	public static NotificationList fromJsonString(String strJson) {
		JSONArray jsonArray = null;
		try {
			if (strJson == null) {
				jsonArray = new JSONArray();
			} else {
				jsonArray = new JSONArray(strJson);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		NotificationList res = new NotificationList();
		if (jsonArray == null) {
			return res;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			// Defaults stay in place when a key is absent: false for the flags, null for the texts
			// and 0 for the timestamp.
			boolean isMessageSeen = false, isMessageRead = false, interactionNotification = false;
			String headerMessage = null, contentMessage = null;
			long timestamp = 0l;
			// Each key has its own try, because JSONObject.get throws JSONException for a missing
			// key, and one absent field must not skip the rest of the item.
			try {
				isMessageSeen = (boolean) ((JSONObject) jsonArray.get(i)).get("isMessageSeen");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				isMessageRead = (boolean) ((JSONObject) jsonArray.get(i)).get("isMessageRead");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				interactionNotification = (boolean) ((JSONObject) jsonArray.get(i)).get("interactionNotification");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				headerMessage = (String) ((JSONObject) jsonArray.get(i)).get("headerMessage");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				contentMessage = (String) ((JSONObject) jsonArray.get(i)).get("contentMessage");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				timestamp = ((JSONObject) jsonArray.get(i)).getLong("timestamp");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			NotificationItem notificationItem = new NotificationItem(isMessageSeen, isMessageRead, interactionNotification, headerMessage, contentMessage, timestamp);
			res.add(notificationItem);
		}
		return res;
	}

	/**
	 * Writes one object per item, in list order, under the same keys fromJsonString reads.
	 */
	public static JSONArray toJsonArray(NotificationList list) {
		JSONArray jsonArray = new JSONArray();
		for (NotificationItem i : list) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("isMessageSeen", i.isSeen());
			} catch (JSONException e) {
			}
			try {
				jsonObject.put("isMessageRead", i.isRead());
			} catch (JSONException e) {
			}
			try {
				jsonObject.put("interactionNotification", i.isInteraction());
			} catch (JSONException e) {
			}
			try {
				jsonObject.put("headerMessage", i.getHeader());
			} catch (JSONException e) {
			}
			try {
				jsonObject.put("contentMessage", i.getContent());
			} catch (JSONException e) {
			}
			try {
				jsonObject.put("timestamp", i.getTimestamp());
			} catch (JSONException e) {
			}
			jsonArray.put(jsonObject);
		}
		return jsonArray;
	}

	/**
	 * The seen flag drives the unread dot and countUnseen, while read drives the row background.
	 */
	private boolean seen;
	private boolean read;
	private boolean interaction;
	private String header;
	private String content;
	private long timestamp;

	public NotificationItem(boolean seen, boolean read, boolean interaction, String header, String content, long timestamp) {
		this.seen = seen;
		this.read = read;
		this.interaction = interaction;
		this.header = header;
		this.content = content;
		this.timestamp = timestamp;
	}

	public String getContent() {
		return content;
	}

	public String getHeader() {
		return header;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean isInteraction() {
		return interaction;
	}

	public boolean isRead() {
		return read;
	}

	public boolean isSeen() {
		return seen;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public void setInteraction(boolean interaction) {
		this.interaction = interaction;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public void setSeen(boolean seen) {
		this.seen = seen;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

}
