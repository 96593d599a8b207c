package com.bridebex.caller.id.notifications;

import java.util.ArrayList;
import java.util.Collections;

/**
 * ArrayList of notifications with counting of unseen items, linear lookups, bulk marking as seen
 * and a newest-first sort.
 */
public class NotificationList extends ArrayList<NotificationItem> {

	public int countUnseen() {
		int count = 0;
		for (NotificationItem i : this) {
			if (!i.isSeen()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns the first item whose header equals the key; the key must not be null.
	 */
	public NotificationItem findByHeader(String key) {
		for (NotificationItem i : this) {
			if (key.equals(i.getHeader())) {
				return i;
			}
		}
		return null;
	}

	/**
	 * Returns the first item with exactly this timestamp, or null when none matches.
	 */
	public NotificationItem findByTimestamp(long key) {
		for (NotificationItem i : this) {
			if (i.getTimestamp() == key) {
				return i;
			}
		}
		return null;
	}

	public void markAllSeen() {
		for (NotificationItem i : this) {
			i.setSeen(true);
		}
	}

	/**
	 * Collections.sort is stable, so items with equal timestamps keep their relative order.
	 */
	public void sortByTimestamp() {
		Collections.sort(this, NotificationItem.timestampComparator);
	}
}
