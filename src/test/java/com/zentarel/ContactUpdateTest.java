package com.zentarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.MainActivity;
import com.bridebex.caller.id.testutil.PhoneProviders;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.bridebex.caller.id.update_contact.ContactUpdateResultActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.util.Base64;

import server.ServerRule;
import server.TaskAnswer;

/**
 * Updating the phone's contacts from the caller-ID search (mode 2), from the update screen as
 * MainActivity opens it, against the replacement server and the phone's contacts provider.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactUpdateTest {
	@Rule
	public ServerRule server = new ServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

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
		String usid = TaskAnswer.createUser(app, server, "cy@example.org");
		String record = Base64.getEncoder().encodeToString(("ctype=entry;ctype=person;first=Robert;last=Ray;"
				+ "ctype=mobile_private;data=" + URLEncoder.encode("+44 20 7946 0002", "UTF-8") + ";"
				+ "ctype=phone_private;data=" + URLEncoder.encode("+44 20 7946 0003", "UTF-8") + ";"
				+ "ctype=email_business;data=bob%40work.example;").getBytes("UTF-8"));
		TaskAnswer saved = new TaskAnswer();
		new PingTask(app, saved).execute(ContactBackupRequest.toJson(new ContactBackupRequest(usid, new JSONArray().put(record))));
		saved.await(server);
		PhoneProviders.addContact(app, "Bob", null, "+44 20 7946 0002");

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().onItemSelected(3);
		shadowOf(Looper.getMainLooper()).idle();
		main.get().findViewById(R.id.contactUpdateButtonLayout).performClick();
		Intent intent = server.awaitStarted(main.get(), ContactUpdateResultActivity.class);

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
		Cursor home = app.getContentResolver().query(Data.CONTENT_URI, new String[]{Phone.TYPE},
				Data.MIMETYPE + " = ? AND " + Phone.NUMBER + " = ?", new String[]{Phone.CONTENT_ITEM_TYPE, "+44 20 7946 0003"}, null);
		assertTrue(home.moveToFirst());
		assertEquals(Phone.TYPE_HOME, home.getInt(0));
		home.close();
	}

	@Test
	public void aMatchWithoutPhonesShowsNoNumber() throws Exception {
		// a search item with a name and no phones, as the server may send it
		assertEquals("", new ContactDisplay(ContactItem.fromJson(new JSONObject().put("name", "Bob Ray"))).getPhoneNumber());
	}
}
