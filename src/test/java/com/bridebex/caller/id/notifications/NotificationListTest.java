/*
 * Checks that NotificationItem converts a NotificationList to JSON and back with every field
 * intact, and that the list sorts by time and tracks which items are seen.
 */
package com.bridebex.caller.id.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {

	@Test
	public void jsonRoundTripKeepsEveryFieldAndSortsNewestFirst() {
		NotificationList list = new NotificationList();
		// The constructor flags go in the order seen, read, interaction, as the assertions on the
		// newest item show.
		list.add(new NotificationItem(true, false, false, "old", "first", 1700000000000L));
		list.add(new NotificationItem(false, true, true, "new", "second", 1800000000000L));

		// Writing to a JSON array string and parsing it back means every field has to survive both
		// directions.
		NotificationList back = NotificationItem.fromJsonString(NotificationItem.toJsonArray(list).toString());
		// Newest first: 1800000000000 sorts ahead of 1700000000000.
		back.sortByTimestamp();

		assertEquals(2, back.size());
		NotificationItem newest = back.get(0);
		assertEquals("new", newest.getHeader());
		assertEquals("second", newest.getContent());
		assertEquals(1800000000000L, newest.getTimestamp());
		assertFalse(newest.isSeen());
		assertTrue(newest.isRead());
		assertTrue(newest.isInteraction());
		assertEquals(1, back.countUnseen());
		back.markAllSeen();
		assertEquals(0, back.countUnseen());

		// the time 0 that a missing key gives, saved back, reads again
		list.get(0).setTimestamp(0L);
		assertEquals(0L, NotificationItem.fromJsonString(NotificationItem.toJsonArray(list).toString()).get(0).getTimestamp());
	}

	@Test
	public void unreadableJsonGivesAnEmptyList() {
		// Text that is not JSON and null both give an empty list instead of throwing.
		assertEquals(0, NotificationItem.fromJsonString("not json").size());
		assertEquals(0, NotificationItem.fromJsonString(null).size());
	}
}
