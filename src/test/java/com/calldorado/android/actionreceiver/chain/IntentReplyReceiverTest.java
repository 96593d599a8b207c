/*
 * Feeds one parsed config reply to IntentReplyReceiver and checks where each part lands in shared
 * state. The client id and spam list go into the ClientConfig singleton, the banner list becomes a
 * re-engagement entry, and the "kill-staging" string turns staging on. The reply is written as
 * JSON and turned into a reply list by JsonParser. processReply then gets that list with null for
 * its other two arguments.
 */
package com.calldorado.android.actionreceiver.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.db.dao.ReEngagementDao;
import com.calldorado.util.JsonParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The parts a config reply carries besides the config, as the reply receiver applies them. */
@RunWith(RobolectricTestRunner.class)
public class IntentReplyReceiverTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aConfigReplyStoresItsSpamListAndBannersAndTogglesStaging() throws Exception {
		JSONObject reply = new JSONObject("{\"command\":{\"config\":{\"ret\":0,\"clid\":\"c1\","
				+ "\"spam-list\":[\"+4930999999\"],"
				+ "\"banner\":{\"ret\":0,\"reid\":\"r1\",\"banner\":[{\"name\":\"Offer\",\"url\":\"https://a.example\",\"message\":\"Hi\"}]},"
				+ "\"strings\":[\"kill-staging\"]}}}");
		new IntentReplyReceiver(context).processReply(null, JsonParser.parseReplyList(context, reply), null);

		ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();
		assertEquals("c1", config.getClientId());
		assertEquals(Arrays.asList("+4930999999"), config.getSpamList());
		assertTrue(config.isStaging());
		// Expects removeAllReEngagements to report 1, the single entry in the reply's banner list,
		// so the banner reached the re-engagement store.
		assertEquals(1, ReEngagementDao.getInstance(context).removeAllReEngagements());
	}
}
