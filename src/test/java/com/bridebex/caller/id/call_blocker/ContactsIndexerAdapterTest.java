/*
 * Tests ContactsIndexerAdapter on its own, built straight from CallLogItem rows with a no-op
 * callback. The first test checks that names are grouped under initial-letter headers that fast
 * scrolling can jump to, and the second that the filter matches a later word of a name. The filter
 * runs asynchronously, so the search test polls the main looper until the row count changes.
 */
package com.bridebex.caller.id.call_blocker;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.bridebex.caller.id.call_blocker.call_log.CallLogItem;
import com.bridebex.caller.id.call_blocker.contact_block.ContactsIndexerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsIndexerAdapterTest {

	/**
	 * Each item's number gets its index appended, so the first is "+45123450".
	 */
	private ContactsIndexerAdapter adapter(String... names) {
		ArrayList<CallLogItem> items = new ArrayList<>();
		for (int i = 0; i < names.length; i++) {
			items.add(new CallLogItem(names[i], 2, "+4512345" + i));
		}
		return new ContactsIndexerAdapter(RuntimeEnvironment.getApplication(), items, () -> { });
	}

	@Test
	public void fastScrollLandsOnEachSectionHeader() {
		ContactsIndexerAdapter adapter = adapter("Ann", "Bea", "Bob", "Carl");

		// One section per distinct first letter, in order, and each section's position holds the
		// header row whose item is that letter.
		assertEquals(Arrays.asList("A", "B", "C"), Arrays.asList(adapter.getSections()));
		for (int section = 0; section < 3; section++) {
			int position = adapter.getPositionForSection(section);
			assertEquals(adapter.getSections()[section], adapter.getItem(position));
			assertEquals(section, adapter.getSectionForPosition(position));
		}
		// The rows are [A, Ann, B, Bea, Bob, C, Carl], so position 4 is Bob, in section 1.
		assertEquals(1, adapter.getSectionForPosition(4));
	}

	@Test
	public void searchFindsALaterWordOfTheNameWhateverItsCase() throws Exception {
		ContactsIndexerAdapter adapter = adapter("Ann Lee", "John Smith");

		adapter.getFilter().filter("smi");
		// Before filtering, the two names give four rows, two headers and two contacts; the loop
		// waits up to about two seconds for that count to change.
		for (int i = 0; i < 100 && adapter.getCount() == 4; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		// Lowercase "smi" matches the second word, and the result holds the contact alone, with no
		// header row.
		assertEquals(1, adapter.getCount());
		assertEquals("John Smith", ((CallLogItem) adapter.getItem(0)).getName());
	}
}
