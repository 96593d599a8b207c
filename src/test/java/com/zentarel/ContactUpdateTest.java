package com.zentarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.MainActivity;
import com.bridebex.caller.id.testutil.PhoneProviders;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.bridebex.caller.id.update_contact.ContactUpdateResultActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;

import server.ServerRule;

/**
 * Updating the phone's contacts from the caller-ID search (mode 2), from the update screen as
 * MainActivity opens it, against the replacement server and the phone's contacts provider.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactUpdateTest {
	@Rule
	public ServerRule server = new ServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/** What a task answered. */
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

	/** The SDK keeps the screen that started it; the next test's app must not reach this one. */
	@After
	public void forgetTheHostScreen() {
		CalldoradoPermissionHandler.setActivity(null);
	}

	@Test
	public void matchedDetailsAreAddedToThePhonesContact() throws Exception {
		PhoneProviders.register();
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
		// the server knows the number from someone's backup, with a work e-mail
		Answer created = new Answer();
		new UserTask(app, created, new UserCreateRequest("cy@example.org", "secret1", "normal"));
		server.await(() -> created.dismissed);
		String record = Base64.getEncoder().encodeToString(("ctype=entry;ctype=person;first=Robert;last=Ray;"
				+ "ctype=mobile_private;data=" + URLEncoder.encode("+44 20 7946 0002", "UTF-8") + ";"
				+ "ctype=email_business;data=bob%40work.example;").getBytes("UTF-8"));
		Answer saved = new Answer();
		new PingTask(app, saved).execute(ContactBackupRequest.toJson(new ContactBackupRequest(
				((UserCreateResponse) created.response).getUserId(), new JSONArray().put(record))));
		server.await(() -> saved.dismissed);
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_NAME, null).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.GIVEN_NAME, "Bob").build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, "+44 20 7946 0002")
				.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		app.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().onItemSelected(3);
		shadowOf(Looper.getMainLooper()).idle();
		main.get().findViewById(R.id.contactUpdateButtonLayout).performClick();
		Intent intent = awaitStarted(main.get(), ContactUpdateResultActivity.class);

		// rows: the contact, its details now, the found ones, its name with the found details (chosen);
		// choosing the found ones takes their name too
		ActivityController<ContactUpdateResultActivity> result = Robolectric.buildActivity(ContactUpdateResultActivity.class, intent).setup();
		RecyclerView rows = result.get().findViewById(R.id.contactUpdateRecyclerView);
		assertEquals(4, rows.getAdapter().getItemCount());
		rows.findViewHolderForAdapterPosition(2).itemView.performClick();
		Toolbar toolbar = result.get().findViewById(R.id.toolbar);
		toolbar.getMenu().findItem(R.id.menuTopRight).getActionView().performClick();
		server.await(() -> result.get().isFinishing());

		assertEquals(Activity.RESULT_OK, shadowOf(result.get()).getResultCode());
		Cursor email = app.getContentResolver().query(Data.CONTENT_URI, new String[]{Email.ADDRESS, Email.TYPE, ContactsContract.Contacts.DISPLAY_NAME},
				Data.MIMETYPE + " = ?", new String[]{Email.CONTENT_ITEM_TYPE}, null);
		assertTrue(email.moveToFirst());
		assertEquals("bob@work.example", email.getString(0));
		assertEquals(Email.TYPE_WORK, email.getInt(1));
		assertEquals("Robert Ray", email.getString(2));
		email.close();
	}

	/** The intent the activity started for a result of this screen, once it has started it. */
	private Intent awaitStarted(Activity activity, Class<?> screen) throws Exception {
		Intent[] started = new Intent[1];
		server.await(() -> {
			ShadowActivity.IntentForResult next;
			while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
				if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(screen.getName())) {
					started[0] = next.intent;
				}
			}
			return started[0] != null;
		});
		return started[0];
	}
}
