package com.bridebex.caller.id.call_blocker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bridebex.caller.id.call_blocker.blocked_callers.BlockedCallersAdapter;
import com.bridebex.caller.id.call_blocker.call_log.CallLogItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BlockedCallersAdapterTest {

	private static void filter(BlockedCallersAdapter adapter, String text) throws InterruptedException {
		int before = adapter.getCount();
		adapter.getFilter().filter(text);
		for (int i = 0; i < 100 && adapter.getCount() == before; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void searchAfterAnUnblockDoesNotBringTheRowBack() throws Exception {
		CallLogItem prefix = new CallLogItem(null, 3, "0900");
		CallLogItem anna = new CallLogItem("Anna", 3, "(+45) 12 34 56 78");
		BlockedCallersAdapter adapter = new BlockedCallersAdapter(RuntimeEnvironment.getApplication(),
				new ArrayList<>(Arrays.asList(prefix, anna)), new ArrayList<CallLogItem>(), item -> { });

		// "0900" can't be parsed as a number, so the search strips known country codes by hand
		filter(adapter, "1234");
		assertEquals(1, adapter.getCount());
		assertEquals(anna, adapter.getItem(0));

		adapter.setMyBlockList(new ArrayList<>(Arrays.asList(prefix)));
		adapter.setLists(BlockedCallersAdapter.LIST_TYPE_ALL);
		filter(adapter, "");
		assertEquals(2, adapter.getCount());
		assertEquals(prefix, adapter.getItem(1));
	}
}
