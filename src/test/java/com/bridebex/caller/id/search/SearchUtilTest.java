/*
 * Calls SearchUtil.search directly with Denmark as the country and checks the caller-screen intent
 * each search starts: first with a public profile on the test server, then with a phone contact,
 * then with no match at all. setUp registers the providers, grants contacts permission, builds a
 * plain Activity and picks the DK entry from the country list. search() waits for a started
 * activity, consumes it and asserts it targets the caller screen, and firstName() reads the name
 * out of that intent's search JSON.
 */
package com.bridebex.caller.id.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.bridebex.caller.id.communication.model.User;
import com.bridebex.caller.id.testutil.PhoneProviders;
import com.calldorado.android.ui.CallerIdActivity;
import com.zentarel.AccountTask;
import com.zentarel.CachedSearch;
import com.zentarel.DeviceUtils;
import com.zentarel.SearchResult;
import com.zentarel.UserUpdateRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ServerRule;
import server.TaskAnswer;

/**
 * The number search as both screens run it: the server first, then the phone's contacts, then
 * the no-result screen; found results go to the history.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchUtilTest {
	@Rule
	public ServerRule server = new ServerRule();

	private Activity activity;
	private SearchUtil searchUtil;
	private Country denmark;

	@Before
	public void setUp() throws Exception {
		PhoneProviders.register();
		activity = Robolectric.setupActivity(Activity.class);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		searchUtil = new SearchUtil(activity);
		for (Country country : SearchUtil.getCountries()) {
			// Matches the iso code without regard to case; if no entry matches, denmark stays
			// null.
			if ("DK".equalsIgnoreCase(country.isoCode)) {
				denmark = country;
			}
		}
	}

	/** Runs the exchange until the search opens a screen, and returns its intent. */
	private Intent search(String number) throws Exception {
		searchUtil.search(number, denmark, true, null, null);
		// Peeking does not consume the intent, and the next line does, so a second search in the
		// same test sees only its own intent.
		server.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CallerIdActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String firstName(Intent intent) throws Exception {
		return SearchResult.getFirstItem(SearchResult.fromJson(new JSONObject(intent.getStringExtra("search")))).getName();
	}

	@Test
	public void publicProfileOnTheServerIsShownAndKept() throws Exception {
		User user = new User();
		// Creates an account on the test server and updates its profile to public with this
		// number, waiting for the answer before searching so the server already knows the profile.
		user.setUserId(TaskAnswer.createUser(activity, server, "ann@example.org"));
		user.setFirstName("Ann");
		user.setLastName("Lee");
		user.setPhone("+4512345678");
		user.setPublicProfile(true);
		TaskAnswer updated = new TaskAnswer();
		new AccountTask(activity, updated, new UserUpdateRequest(user));
		updated.await(server);

		Intent shown = search("+4512345678");

		assertEquals(1, shown.getIntExtra("screen_type", 0));
		// A server result carries no contacts flag at all.
		assertFalse(shown.hasExtra("isInContacts"));
		assertEquals("Ann Lee", firstName(shown));
		// A new SearchUtil still finds the result in the history, so the cache is stored outside
		// the instance.
		assertEquals(1, new SearchUtil(activity).getCache().getCacheList().size());
	}

	@Test
	public void numberUnknownToTheServerIsLookedUpInContactsThenShownAsNoResult() throws Exception {
		PhoneProviders.addContact(activity, "Jane", "Doe", "+45 87 65 43 21");

		// The server has no profile for this number, so the search falls back to contacts and
		// marks the result as a contact.
		Intent contact = search("+4587654321");
		assertEquals(1, contact.getIntExtra("screen_type", 0));
		assertTrue(contact.getBooleanExtra("isInContacts", false));
		assertEquals("Jane Doe", firstName(contact));

		Intent none = search("+4511223344");
		assertEquals(6, none.getIntExtra("screen_type", 0));
		// Only the contact result was kept; the no-result search added nothing to the history.
		assertEquals(1, searchUtil.getCache().getCacheList().size());
	}

	/** The history and its filter compare this with the typed number, which keeps its trunk zero. */
	@Test
	public void aNationalNumberKeepsItsDigitsAsTheCachedLocalNumber() throws Exception {
		DeviceUtils.getAllCountries();
		SearchResult result = SearchResult.fromJson(new JSONObject("{\"ret\":0,\"items\":[{\"phones\":[{\"number\":\"0301234567\"}]}]}"));

		// The number keeps its leading trunk zero instead of being turned into an international
		// form.
		assertEquals("0301234567", new CachedSearch(result, activity).getLocalNumber());
	}
}
