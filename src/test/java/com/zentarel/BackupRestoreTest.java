/*
 * Runs contact backup and restore end to end. The ServerRule server answers the app's requests,
 * and PhoneProviders registers a contacts provider whose rows the app reads and writes. Setup
 * grants contact permissions, creates a server user and stores it as the signed-in user, so
 * MainActivity can show the backup screen. Tests wait through the server rule until a UI condition
 * holds. They then check the stored user's backup count, the server's saved copy or the provider's
 * rows. The SDK's permission handler keeps its host screen statically, so it is cleared after each
 * test.
 */
package com.zentarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.MainActivity;
import com.bridebex.caller.id.backup_contacts.RestoreActivity;
import com.bridebex.caller.id.communication.model.User;
import com.bridebex.caller.id.testutil.PhoneProviders;
import com.calldorado.permissions.CalldoradoPermissionHandler;

import org.junit.Before;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import phone.ContactsProvider;

import server.ServerRule;
import server.TaskAnswer;

/**
 * Backup and restore from the backup screen, as MainActivity opens it for a signed-in user, against
 * the replacement server and the phone's contacts provider.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
	@Rule
	public ServerRule server = new ServerRule();

	private Application app;
	private User user;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		PhoneProviders.register();
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
		user = new User();
		// The id the server assigns is used by the later backup and retrieve requests.
		user.setUserId(TaskAnswer.createUser(app, server, "ann@example.org"));
		CIApplication.getInstance(app).getSettings().setUser(user);
		// The user and the logged-in flag are stored before MainActivity is built.
		CIApplication.getInstance(app).getSettings().setLoggedInNew(true);
	}

	/** MainActivity with the backup screen open (drawer item 2). */
	private View openBackupScreen(MainActivity activity) {
		// Idling commits the fragment transaction, so the container holds the backup fragment.
		activity.onItemSelected(2);
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
	}

	/** The SDK keeps the screen that started it; the next test's app must not reach this one. */
	@After
	public void forgetTheHostScreen() {
		CalldoradoPermissionHandler.setActivity(null);
	}

	@Test
	public void backupSendsThePhonesContactsToTheServer() throws Exception {
		PhoneProviders.addContact(app, "Ann", "Lee", "+44 20 7946 0001");
		PhoneProviders.addContact(app, "Bob", "Ray", "+44 20 7946 0002");
		View screen = openBackupScreen(Robolectric.buildActivity(MainActivity.class).setup().get());
		View restore = screen.findViewById(R.id.restore);

		screen.findViewById(R.id.backup).performClick();
		// The restore button becoming enabled is the sign that the backup finished.
		server.await(restore::isEnabled);

		assertEquals(1, CIApplication.getInstance(app).getSettings().getUser().getBackupCount());
		TaskAnswer page = new TaskAnswer();
		// Retrieves the user's backup from offset "0". The expected contact id "2" and two data
		// entries match the two contacts added above.
		new VersionTask(app, page).execute(ContactRetrieveRequest.toJson(new ContactRetrieveRequest(user.getUserId(), "0")));
		page.await(server);
		ContactRetrieveResponse backup = (ContactRetrieveResponse) page.response;
		assertEquals("2", backup.getContactId());
		assertEquals(2, backup.getData().length());
	}

	@Test
	public void aBackupReplyWithoutReturnCodeIsNoSuccess() throws Exception {
		PhoneProviders.addContact(app, "Ann", "Lee", "+44 20 7946 0001");
		// The server answers the backup command with an empty object, which has no return code.
		server.server.addCommand("contactb", body -> new JSONObject());
		View screen = openBackupScreen(Robolectric.buildActivity(MainActivity.class).setup().get());

		screen.findViewById(R.id.backup).performClick();
		// Waits for the progress dialog to close; the count must then still be 0.
		server.await(() -> !ShadowDialog.getLatestDialog().isShowing());

		assertEquals(0, CIApplication.getInstance(app).getSettings().getUser().getBackupCount());
	}

	@Test
	public void restoreWritesTheChosenContactsToThePhone() throws Exception {
		PhoneProviders.addContact(app, "Ann", "Lee", "+44 20 7946 0001");
		PhoneProviders.addContact(app, "Bob", "Ray", "+44 20 7946 0002");
		ContactDataSource phone = new ContactDataSource(app);
		phone.getCount();
		TaskAnswer saved = new TaskAnswer();
		// Saves the phone's two contacts on the server directly, without the backup screen.
		new PingTask(app, saved).execute(ContactBackupRequest.toJson(new ContactBackupRequest(user.getUserId(), phone.getBatch())));
		saved.await(server);
		// Bob is lost from the phone; Ann is still there
		app.getContentResolver().delete(RawContacts.CONTENT_URI, RawContacts._ID + " = 2", null);
		// A stored count of 1 makes the user one who has a backup when the screen opens.
		user.setBackupCount(1);
		CIApplication.getInstance(app).getSettings().setUser(user);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		View screen = openBackupScreen(main.get());

		screen.findViewById(R.id.restore).performClick();
		// Waits until MainActivity starts RestoreActivity, and reuses its intent to build that
		// activity.
		Intent intent = server.awaitStarted(main.get(), RestoreActivity.class);
		ActivityController<RestoreActivity> restore = Robolectric.buildActivity(RestoreActivity.class, intent).setup();
		ListView list = restore.get().findViewById(R.id.restoreList);
		// Only the contact missing from the phone is offered.
		assertEquals(1, list.getCount());
		// A real row view is passed so the click selects that row for restore.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Toolbar toolbar = restore.get().findViewById(R.id.toolbar);
		// The toolbar's top-right action starts writing the selected contacts.
		toolbar.getMenu().findItem(R.id.menuTopRight).getActionView().performClick();
		server.await(() -> restore.get().isFinishing());

		// Finds Bob's phone row by MIME type and number; its display name must come back joined as
		// "Bob Ray".
		Cursor bob = app.getContentResolver().query(Data.CONTENT_URI, new String[]{Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME},
				Data.MIMETYPE + " = ? AND " + Phone.NUMBER + " = ?", new String[]{Phone.CONTENT_ITEM_TYPE, "+44 20 7946 0002"}, null);
		assertTrue(bob.moveToFirst());
		assertEquals("Bob Ray", bob.getString(1));
		bob.close();
		assertEquals(Activity.RESULT_OK, shadowOf(restore.get()).getResultCode());
	}

	@Test
	public void aContactThePhoneDoesNotTakeIsNoSuccess() throws Exception {
		ContactImage bob = new ContactImage();
		bob.contact = new Contact2();
		bob.name = "Bob Ray";
		// The static list is seeded directly, so RestoreActivity is built without an intent or
		// server.
		BackupRestoreFragment.restoreItems = new ArrayList<>();
		BackupRestoreFragment.restoreItems.add(new RestoreListItem(bob, false));
		// the phone's contacts provider fails the write, as on a full disk
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContactsProvider() {
			@Override
			public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
				throw new OperationApplicationException("disk full");
			}
		});
		ActivityController<RestoreActivity> restore = Robolectric.buildActivity(RestoreActivity.class).setup();
		ListView list = restore.get().findViewById(R.id.restoreList);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Toolbar toolbar = restore.get().findViewById(R.id.toolbar);
		toolbar.getMenu().findItem(R.id.menuTopRight).getActionView().performClick();
		server.await(() -> restore.get().isFinishing());

		// A failed write must not finish with RESULT_OK.
		assertNotEquals(Activity.RESULT_OK, shadowOf(restore.get()).getResultCode());
	}
}
