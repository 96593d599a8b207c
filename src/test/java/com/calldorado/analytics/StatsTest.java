/*
 * Tests the SDK's stats path against ServerRule's local server. StatsReceiver queues a job and
 * alarms, StatsCommunicationService stores events in EventStore and dispatches them in batches,
 * and pings go to the same server. The @Before step clears JobIntentService's static enqueuer map,
 * points the stats URL at the server, fixes the available memory and creates the service. Each
 * test then calls onHandleWork directly instead of going through the job scheduler. store and
 * dispatch build the two intents the service handles.
 */
package com.calldorado.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ServerRule;

/** The SDK's stats: events stored, sent in batches to the stats server, the pings. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {
	@Rule
	public ServerRule server = new ServerRule();

	private final Context context = RuntimeEnvironment.getApplication();
	private ClientConfig config;
	private StatsCommunicationService service;

	@Before
	public void pointStatsAtTheServer() throws Exception {
		// JobIntentService keeps the job enqueuer of the first context (an earlier test's) for good
		java.lang.reflect.Field enqueuers = android.support.v4.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
		enqueuers.setAccessible(true);
		((java.util.Map<?, ?>) enqueuers.get(null)).clear();
		config = CalldoradoApplication.getInstance(context).getClientConfig();
		config.setStatsUrl(server.server.getStatsAddress());
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// Fixes the memory the ActivityManager shadow reports at 64 * 1024 * 1024 = 67,108,864
		// bytes, so the tests do not depend on its default.
		memory.availMem = 64L * 1024 * 1024;
		shadowOf(context.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		// The service is only built and created, not started; onHandleWork is called on it
		// directly below.
		service = Robolectric.buildService(StatsCommunicationService.class).create().get();
	}

	/** As the job scheduler hands the work of StatsReceiver's intent to the service. */
	private void store(String event) {
		Intent intent = new Intent();
		intent.putExtra("com.calldorado.stats.receiver.extra.event_string", event);
		// A fixed timestamp, so stored events do not depend on the clock.
		intent.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP", 1234L);
		intent.setAction("com.calldorado.stats.action.insert_stat_event");
		service.onHandleWork(intent);
	}

	private void dispatch() {
		service.onHandleWork(new Intent("com.calldorado.stats.action.dispatch_stat_event"));
	}

	@Test
	public void anEventQueuesTheJobAndTheAlarms() {
		StatsReceiver.sendCallStarted(context);

		// sendCallStarted is expected to schedule a job for StatsCommunicationService and to set
		// three alarms. get(0) takes the first pending job.
		JobInfo job = context.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
		assertEquals(StatsCommunicationService.class.getName(), job.getService().getClassName());
		assertEquals(3, shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
	}

	@Test
	public void storedEventsGoInOneBatchAndLeaveTheStoreOnlyOn200() {
		store("call_started");
		store("call_ended");
		// Both events are in the store before any dispatch. The store is read with the same
		// arguments throughout these tests.
		assertEquals(2, EventStore.getInstance(context).fetchBatch(Long.MAX_VALUE, 100).size());

		// A path the server does not serve. The failed send must leave both events stored, so an
		// event leaves the store only after a 200 reply.
		config.setStatsUrl(server.server.getAddress() + "/stats/missing");
		dispatch();
		assertEquals(2, EventStore.getInstance(context).fetchBatch(Long.MAX_VALUE, 100).size());

		config.setStatsUrl(server.server.getStatsAddress());
		// A row limit of 1 makes each dispatch send one event, oldest first. The first dispatch
		// sends call_started, the second sends call_ended, and then the store is empty.
		config.setStatsRowLimit(1);
		dispatch();
		assertEquals(1, server.server.stats.getEvents().size());
		assertEquals("call_started", server.server.stats.getEvents().get(0).optString("event"));
		dispatch();
		assertEquals("call_ended", server.server.stats.getEvents().get(1).optString("event"));
		assertTrue(EventStore.getInstance(context).fetchBatch(Long.MAX_VALUE, 100).isEmpty());
	}

	@Test
	public void pingsReachTheServer() {
		service.onHandleWork(new Intent("com.calldorado.stats.action.ping_event"));
		service.onHandleWork(new Intent("com.calldorado.stats.action.inactive_ping_event"));

		// Each ping intent is expected to record one ping on the server, in the order sent.
		assertEquals("[active, inactive]", server.server.stats.getPings().toString());
	}

	@Test
	public void nothingIsStoredOrSentWhileStatsAreOff() {
		store("call_started");
		// Stats are turned off after the first event is stored and before the second, so only
		// call_started is in the store.
		config.setStatsEnabled(false);
		store("call_ended");
		dispatch();
		service.onHandleWork(new Intent("com.calldorado.stats.action.ping_event"));

		assertTrue(server.server.stats.getEvents().isEmpty());
		assertTrue(server.server.stats.getPings().isEmpty());
		// The one stored event stays. With stats off, the dispatch and the ping reach the server
		// with nothing, and nothing is removed.
		assertEquals(1, EventStore.getInstance(context).fetchBatch(Long.MAX_VALUE, 100).size());
		assertFalse(EventStore.getInstance(context).getEvents().isEmpty());
	}
}
