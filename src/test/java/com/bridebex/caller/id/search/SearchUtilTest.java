package com.bridebex.caller.id.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.bridebex.caller.id.communication.model.User;
import com.bridebex.caller.id.testutil.PhoneProviders;
import com.calldorado.android.ui.CallerIdActivity;
import com.zentarel.AccountTask;
import com.zentarel.ActionListener;
import com.zentarel.ApiResponse;
import com.zentarel.ResultCode;
import com.zentarel.SearchResult;
import com.zentarel.UserCreateRequest;
import com.zentarel.UserCreateResponse;
import com.zentarel.UserTask;
import com.zentarel.UserUpdateRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import server.ServerRule;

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
			if ("DK".equalsIgnoreCase(country.isoCode)) {
				denmark = country;
			}
		}
	}

	/** Runs the exchange until the search opens a screen, and returns its intent. */
	private Intent search(String number) throws Exception {
		searchUtil.search2(number, denmark, true, null, null);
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
		Answer created = new Answer();
		new UserTask(activity, created, new UserCreateRequest("ann@example.org", "secret1", "normal"));
		server.await(() -> created.dismissed);
		User user = new User();
		user.setUserId(((UserCreateResponse) created.response).getUserId());
		user.setFirstName("Ann");
		user.setLastName("Lee");
		user.setPhone("+4512345678");
		user.setPublicProfile(true);
		Answer updated = new Answer();
		new AccountTask(activity, updated, new UserUpdateRequest(user));
		server.await(() -> updated.dismissed);

		Intent shown = search("+4512345678");

		assertEquals(1, shown.getIntExtra("screen_type", 0));
		assertFalse(shown.hasExtra("isInContacts"));
		assertEquals("Ann Lee", firstName(shown));
		assertEquals(1, new SearchUtil(activity).getCache().getCacheList().size());
	}

	@Test
	public void numberUnknownToTheServerIsLookedUpInContactsThenShownAsNoResult() throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.GIVEN_NAME, "Jane").withValue(StructuredName.FAMILY_NAME, "Doe").build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, "+45 87 65 43 21").withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

		Intent contact = search("+4587654321");
		assertEquals(1, contact.getIntExtra("screen_type", 0));
		assertTrue(contact.getBooleanExtra("isInContacts", false));
		assertEquals("Jane Doe", firstName(contact));

		Intent none = search("+4511223344");
		assertEquals(6, none.getIntExtra("screen_type", 0));
		assertEquals(1, searchUtil.getCache().getCacheList().size());
	}

	/** Records what a task answered. */
	private static class Answer implements ActionListener {
		ApiResponse response;
		boolean dismissed;

		@Override
		public void onResultSelected(ApiResponse response) {
			this.response = response;
		}

		@Override
		public void onOfferSelected(ResultCode resultCode) {
		}

		@Override
		public void onDismiss() {
			dismissed = true;
		}
	}
}
