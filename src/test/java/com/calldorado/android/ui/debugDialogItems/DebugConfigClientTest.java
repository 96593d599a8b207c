/*
 * Round-trips the SDK config through the debug server held by ServerRule. The stored last reply is
 * sent and compared with what the server kept; then the config is fetched back, and a value from
 * it is checked as applied. Both calls report to one callback whose onFinish counter orders the
 * steps, so the fetch starts only after the send has finished.
 */
package com.calldorado.android.ui.debugDialogItems;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import server.ServerRule;

/** The debug config: the debug screen sends the SDK's config to the debug server and applies the one it fetches. */
@RunWith(RobolectricTestRunner.class)
public class DebugConfigClientTest {
	@org.junit.Rule
	public ServerRule server = new ServerRule();

	@Test
	public void theSentConfigComesBackAndIsApplied() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();
		String reply = "{\"command\":{\"config\":{\"ret\":0,\"clid\":\"client-7\",\"stats-row-limit\":7}}}";
		// The last reply is what sendConfig uploads. Its stats-row-limit of 7 is the value checked
		// after the fetch.
		config.setLastReply(reply);
		final AtomicInteger finished = new AtomicInteger();
		DebugConfigClient.DebugConfigCallback callback = new DebugConfigClient.DebugConfigCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				finished.incrementAndGet();
			}
		};

		DebugConfigClient.sendConfig(context, callback);
		server.await(() -> finished.get() == 1);
		// Both sides are reparsed, so key order and spacing in the stored string do not matter.
		assertEquals(new JSONObject(reply).toString(), new JSONObject(server.server.debugConfig.getConfig()).toString());

		DebugConfigClient.fetchConfig(context, callback);
		// The shared counter reaches 2 only when the second call finishes.
		server.await(() -> finished.get() == 2);
		assertEquals(7, config.getStatsRowLimit());
	}
}
