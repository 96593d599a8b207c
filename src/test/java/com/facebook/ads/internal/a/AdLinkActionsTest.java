/*
 * Exercises the ad link action classes, using a client stub that records the first argument of
 * each report in call order. The first test builds install-state conditions from a state, a link
 * and package names. It expects the check to follow which packages the shadow package manager
 * holds, and to report the link only on a match. The second test opens a direct link and a link
 * carried in a query parameter, and collects the outcomes the listener receives.
 */
package com.facebook.ads.internal.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The ad link actions: install-state conditions, opening links, reporting them. */
@RunWith(RobolectricTestRunner.class)
public class AdLinkActionsTest {
	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the stub in call order and compared as a whole at the end of each test.
	 */
	private final List<String> reported = new ArrayList<>();
	private final com.facebook.ads.internal.m.c_2 client = new com.facebook.ads.internal.m.c_2() {
		@Override
		public void b(String link, Map<String, String> extraData) {
			reported.add(link);
		}
	};

	/**
	 * Package names go through the static helper as a JSON array; the returned condition answers
	 * with the fixed state, names and link.
	 */
	private e.a condition(final d state, final String link, String... packages) throws Exception {
		final Collection<String> names = e.a(new JSONArray(packages));
		return new e.a() {
			public d a() {
				return state;
			}

			public Collection<String> b() {
				return names;
			}

			public String c() {
				return link;
			}
		};
	}

	@Test
	public void aConditionMatchesTheInstallStateAndReportsItsLink() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.game";
		shadowOf(context.getPackageManager()).installPackage(installed);

		// One of the two listed packages is installed, so INSTALLED is expected to match.
		assertTrue(e.a(context, condition(d.INSTALLED, "https://ads.example/installed", "com.example.other", "com.example.game"), client));
		assertFalse(e.a(context, condition(d.NOT_INSTALLED, "https://ads.example/missing", "com.example.game"), client));
		assertTrue(e.a(context, condition(d.NOT_INSTALLED, "https://ads.example/missing", "com.example.other"), client));
		// NONE is expected not to match even though the package is installed.
		assertFalse(e.a(context, condition(d.NONE, "https://ads.example/none", "com.example.game"), client));
		// An empty package array is expected to give null.
		assertNull(e.a(new JSONArray()));

		// Only the two checks that returned true reported their links, in order.
		assertEquals("[https://ads.example/installed, https://ads.example/missing]", reported.toString());
	}

	@Test
	public void linksOpenAndTheOutcomeIsReported() {
		new k(context, client, "ad-1", Uri.parse("https://ads.example/direct")).b();
		assertEquals("https://ads.example/direct", shadowOf(context).getNextStartedActivity().getDataString());

		final List<a> outcomes = new ArrayList<>();
		l listener = new l() {
			@Override
			public void a(b action, a failure) {
				outcomes.add(failure);
			}
		};
		new i(context, client, "ad-2", Uri.parse("fbad://open?link=https%3A%2F%2Fads.example%2Fpage"),
				Collections.<String, String>emptyMap(), listener).e();
		Intent opened = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://ads.example/page", opened.getDataString());

		// With no link parameter and null extra data, the listener gets CANNOT_OPEN.
		new i(context, client, "ad-3", Uri.parse("fbad://open"), null, listener).e();

		// For the opened link the stub receives the ad id "ad-2"; the direct link and the failed
		// open add nothing.
		assertEquals("[ad-2]", reported.toString());
		assertEquals(2, outcomes.size());
		// A null failure marks the successful open.
		assertNull(outcomes.get(0));
		assertEquals(a.CANNOT_OPEN, outcomes.get(1));
	}
}
