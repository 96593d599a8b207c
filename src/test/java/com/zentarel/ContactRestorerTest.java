/*
 * Carries contact records between the server's encoded form and the phone's contacts data table.
 * restore wraps a record in a contactr reply, lets ContactRestorer parse it and hands the first
 * contact to DataProvider to write. row and rows read back what was written. The first test builds
 * a record by hand with record. The second inserts a contact directly, takes its record from
 * ContactDataSource, deletes every raw contact, restores the record and compares the data rows
 * before and after.
 */
package com.zentarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.bridebex.caller.id.testutil.PhoneProviders;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.TreeSet;

/**
 * The restore record rules: each field of a backed-up record lands in its own column of the
 * phone's contacts, and a contact backed up from the phone comes back with the same rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactRestorerTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		PhoneProviders.register();
	}

	/** A record as the server returns it: Base64 of URL-encoded name=value; pairs. */
	private static String record(String... pairs) throws Exception {
		StringBuilder text = new StringBuilder();
		// Reads the arguments as name and value pairs, so an odd count throws at pairs[i + 1].
		// Only values are URL-encoded, and repeated names are kept in order. For example,
		// ("ctype", "entry", "first", "A b") gives "ctype=entry;first=A+b;" before the Base64
		// step.
		for (int i = 0; i < pairs.length; i += 2) {
			text.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8")).append(';');
		}
		return Base64.getEncoder().encodeToString(text.toString().getBytes("UTF-8"));
	}

	/** Reads the record back as the restore does and writes it to the phone. */
	private void restore(String record) throws Exception {
		// The reply holds exactly one record in its data array, so get(0) below is the contact
		// that record describes. If parsing yields no contact, get(0) throws.
		JSONObject body = new JSONObject().put("ret", 0).put("dataend", true).put("contactid", "1")
				.put("totalcount", "1").put("data", new JSONArray().put(record));
		String reply = new JSONObject().put("command", new JSONObject().put("contactr", body)).toString();
		ContactImage image = new ContactImage();
		image.contact = new ContactRestorer(ContactRetrieveResponse.parse(reply)).parseContacts().getContacts().get(0);
		DataProvider.getInstance().register(app, image);
	}

	private ContentValues row(String mimeType) {
		// Copies only the first row with the type, so each assertion assumes the restore wrote a
		// single row of that kind.
		Cursor c = app.getContentResolver().query(Data.CONTENT_URI, null, Data.MIMETYPE + " = ?", new String[]{mimeType}, null);
		c.moveToFirst();
		ContentValues values = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(c, values);
		c.close();
		return values;
	}

	private long addGroup(String title) {
		ContentValues group = new ContentValues();
		group.put(Groups.TITLE, title);
		group.put(Groups.GROUP_VISIBLE, 1);
		// The new group's id is the last path segment of the URI the insert returns.
		return Long.parseLong(app.getContentResolver().insert(Groups.CONTENT_URI, group).getLastPathSegment());
	}

	@Test
	public void eachFieldLandsInItsColumn() throws Exception {
		// Groups exist before the restore, one of them untitled, so the membership must point to a
		// new group named by the record, not to one of these.
		addGroup("Family");
		addGroup(null);
		addGroup("Work");
		// Each ctype is followed by the fields of that kind. The assertions below pin the mapping.
		// For example, atype custom gives the postal TYPE_CUSTOM with label as its label,
		// phone_custom keeps label as Phone.LABEL, the business values of mtype and stype become
		// TYPE_WORK, and etype birthday becomes Event.TYPE_BIRTHDAY.
		restore(record("ctype", "entry",
				"ctype", "person", "prefix", "Dr", "first", "Ann", "middle", "Mary", "last", "Lee", "suffix", "Jr",
				"ctype", "address", "atype", "custom", "street", "1 High St", "city", "Leeds", "zip", "LS1",
				"state", "Yorkshire", "country", "UK", "pbox", "PO 9", "neighborhood", "Centre", "label", "Studio",
				"ctype", "phone_custom", "label", "Boat", "data", "+44 20 7946 0001",
				"ctype", "messenger", "mtype", "business", "ptype", "skype", "plabel", "Chat", "name", "ann.lee",
				"ctype", "organization", "otype", "business", "company", "Acme", "title", "Engineer",
				"ctype", "event", "etype", "birthday", "date", "1980-02-03",
				"ctype", "url_private", "data", "https://ann.example",
				"ctype", "sipaddress", "stype", "business", "data", "ann@sip.example",
				"ctype", "group", "data", "Friends"));

		ContentValues name = row(StructuredName.CONTENT_ITEM_TYPE);
		assertEquals("Dr", name.getAsString(StructuredName.PREFIX));
		assertEquals("Ann", name.getAsString(StructuredName.GIVEN_NAME));
		assertEquals("Mary", name.getAsString(StructuredName.MIDDLE_NAME));
		assertEquals("Lee", name.getAsString(StructuredName.FAMILY_NAME));
		assertEquals("Jr", name.getAsString(StructuredName.SUFFIX));

		// The record's zip, state and pbox land in POSTCODE, REGION and POBOX.
		ContentValues address = row(StructuredPostal.CONTENT_ITEM_TYPE);
		assertEquals(StructuredPostal.TYPE_CUSTOM, (int) address.getAsInteger(StructuredPostal.TYPE));
		assertEquals("1 High St", address.getAsString(StructuredPostal.STREET));
		assertEquals("Leeds", address.getAsString(StructuredPostal.CITY));
		assertEquals("LS1", address.getAsString(StructuredPostal.POSTCODE));
		assertEquals("Yorkshire", address.getAsString(StructuredPostal.REGION));
		assertEquals("UK", address.getAsString(StructuredPostal.COUNTRY));
		assertEquals("PO 9", address.getAsString(StructuredPostal.POBOX));
		assertEquals("Centre", address.getAsString(StructuredPostal.NEIGHBORHOOD));
		assertEquals("Studio", address.getAsString(StructuredPostal.LABEL));

		ContentValues phone = row(Phone.CONTENT_ITEM_TYPE);
		assertEquals(Phone.TYPE_CUSTOM, (int) phone.getAsInteger(Phone.TYPE));
		assertEquals("Boat", phone.getAsString(Phone.LABEL));
		assertEquals("+44 20 7946 0001", phone.getAsString(Phone.NUMBER));

		// The messenger's name becomes the IM handle in Im.DATA, and plabel becomes its label.
		ContentValues im = row(Im.CONTENT_ITEM_TYPE);
		assertEquals("ann.lee", im.getAsString(Im.DATA));
		assertEquals(Im.TYPE_WORK, (int) im.getAsInteger(Im.TYPE));
		assertEquals(Im.PROTOCOL_SKYPE, (int) im.getAsInteger(Im.PROTOCOL));
		assertEquals("Chat", im.getAsString(Im.LABEL));

		ContentValues organization = row(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
		assertEquals("Acme", organization.getAsString(ContactsContract.CommonDataKinds.Organization.COMPANY));
		assertEquals("Engineer", organization.getAsString(ContactsContract.CommonDataKinds.Organization.TITLE));

		assertEquals(Event.TYPE_BIRTHDAY, (int) row(Event.CONTENT_ITEM_TYPE).getAsInteger(Event.TYPE));
		assertEquals("1980-02-03", row(Event.CONTENT_ITEM_TYPE).getAsString(Event.START_DATE));
		assertEquals("https://ann.example", row(Website.CONTENT_ITEM_TYPE).getAsString(Website.URL));
		assertEquals("ann@sip.example", row(SipAddress.CONTENT_ITEM_TYPE).getAsString(SipAddress.SIP_ADDRESS));
		assertEquals(SipAddress.TYPE_WORK, (int) row(SipAddress.CONTENT_ITEM_TYPE).getAsInteger(SipAddress.TYPE));

		// a new group, not one of the others
		Cursor group = app.getContentResolver().query(Groups.CONTENT_URI, new String[]{Groups.TITLE, Groups.ACCOUNT_NAME}, Groups._ID + " = ?",
				new String[]{row(GroupMembership.CONTENT_ITEM_TYPE).getAsString(GroupMembership.GROUP_ROW_ID)}, null);
		// The membership row's GROUP_ROW_ID selects the group, so this finds the group the restore
		// linked the contact to.
		group.moveToFirst();
		assertEquals("Friends", group.getString(0));
		// a local group, as the contact is local
		assertNull(group.getString(1));
		group.close();
	}

	@Test
	public void backedUpContactComesBackWithTheSameRows() throws Exception {
		// The group is created first, so the membership row below can hold its real id.
		long friends = addGroup("Friends");
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		// This insert must stay at index 0, because add takes the raw contact id from operation 0.
		// A null account name makes it a local contact.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_NAME, null).build());
		add(ops, StructuredName.CONTENT_ITEM_TYPE, StructuredName.PREFIX, "Dr", StructuredName.GIVEN_NAME, "Ann",
				StructuredName.MIDDLE_NAME, "Mary", StructuredName.FAMILY_NAME, "Lee", StructuredName.SUFFIX, "Jr");
		add(ops, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "+44 20 7946 0001", Phone.TYPE, Phone.TYPE_CUSTOM, Phone.LABEL, "Boat");
		// A second phone with a built-in type and no label, next to the custom labelled one,
		// covers both ways a phone type is written.
		add(ops, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "+44 20 7946 0002", Phone.TYPE, Phone.TYPE_WORK_MOBILE);
		add(ops, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "ann@example.com", Email.TYPE, Email.TYPE_WORK);
		add(ops, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.TYPE, StructuredPostal.TYPE_HOME,
				StructuredPostal.STREET, "1 High St", StructuredPostal.CITY, "Leeds", StructuredPostal.POSTCODE, "LS1",
				StructuredPostal.REGION, "Yorkshire", StructuredPostal.COUNTRY, "UK", StructuredPostal.NEIGHBORHOOD, "Centre");
		add(ops, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
				ContactsContract.CommonDataKinds.Organization.COMPANY, "Acme",
				ContactsContract.CommonDataKinds.Organization.TITLE, "Engineer",
				ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
		add(ops, Event.CONTENT_ITEM_TYPE, Event.START_DATE, "1980-02-03", Event.TYPE, Event.TYPE_ANNIVERSARY);
		add(ops, Website.CONTENT_ITEM_TYPE, Website.URL, "https://ann.example", Website.TYPE, Website.TYPE_OTHER);
		add(ops, Im.CONTENT_ITEM_TYPE, Im.DATA, "ann.lee", Im.TYPE, Im.TYPE_HOME, Im.PROTOCOL, Im.PROTOCOL_JABBER);
		add(ops, Nickname.CONTENT_ITEM_TYPE, Nickname.NAME, "Annie", Nickname.TYPE, Nickname.TYPE_DEFAULT);
		add(ops, SipAddress.CONTENT_ITEM_TYPE, SipAddress.SIP_ADDRESS, "ann@sip.example", SipAddress.TYPE, SipAddress.TYPE_HOME);
		// The note contains ';' and '=', which are the record's own separators. The row comparison
		// below fails unless the backup escapes them.
		add(ops, Note.CONTENT_ITEM_TYPE, Note.NOTE, "Met in Leeds; likes tea = yes");
		add(ops, GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID, friends);
		app.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		// A snapshot of every data row before the backup.
		TreeSet<String> before = rows();

		ContactDataSource source = new ContactDataSource(app);
		// Exactly one contact is visible to the backup, so record 0 is the contact inserted above.
		assertEquals(1, source.getCount());
		String record = source.getBatch().getString(0);
		// Every raw contact is removed before the restore, so rows that match afterwards are
		// expected to come from the restore.
		app.getContentResolver().delete(RawContacts.CONTENT_URI, null, null);
		restore(record);

		// Only the mimetype and data1 to data10 are compared. Row ids, raw contact ids and the
		// order of rows may differ.
		assertEquals(before, rows());
	}

	/**
	 * The values alternate between a column name and its value, and a name slot that is not a
	 * String fails the cast. Every row takes its RAW_CONTACT_ID from the result of operation 0.
	 */
	private static void add(ArrayList<ContentProviderOperation> ops, String mimeType, Object... values) {
		ContentProviderOperation.Builder insert = ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0).withValue(Data.MIMETYPE, mimeType);
		for (int i = 0; i < values.length; i += 2) {
			insert.withValue((String) values[i], values[i + 1]);
		}
		ops.add(insert.build());
	}

	/** Every data row as its mimetype and data1..data10, an empty column as "". */
	private TreeSet<String> rows() {
		// A set ignores row order, and two identical rows count as one.
		TreeSet<String> rows = new TreeSet<>();
		Cursor c = app.getContentResolver().query(Data.CONTENT_URI, null, null, null, null);
		while (c.moveToNext()) {
			StringBuilder row = new StringBuilder(c.getString(c.getColumnIndex(Data.MIMETYPE)));
			for (int i = 1; i <= 10; i++) {
				String value = c.getString(c.getColumnIndex("data" + i));
				// A null column and an empty string both come out as "", so the comparison cannot
				// tell them apart.
				row.append('|').append(value == null ? "" : value);
			}
			rows.add(row.toString());
		}
		c.close();
		return rows;
	}
}
