/*
 * Stand-in for the phone's contacts provider (authority "com.android.contacts", ContactsContract),
 * which the test host lacks. It keeps raw contacts, their data rows and groups in SQLite; every
 * raw contact is its own contact (no merging of duplicates). It serves the URIs the app uses:
 * contacts (by id, by lookup key, and a contact's photo), raw_contacts, data (with its phones,
 * emails and postals subsets), phone_lookup (numbers matched the way the platform compares them)
 * and groups. A contact's display name is its name row's display name, else its nickname,
 * company, first number or first e-mail; a name row inserted without a display name gets one built
 * from its parts.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsProvider extends ContentProvider {

	private static final int CONTACTS = 1;
	private static final int CONTACT_ID = 2;
	private static final int CONTACT_PHOTO = 3;
	private static final int CONTACT_LOOKUP = 4;
	private static final int CONTACT_LOOKUP_ID = 5;
	private static final int RAW_CONTACTS = 6;
	private static final int RAW_CONTACT_ID = 7;
	private static final int DATA = 8;
	private static final int DATA_ID = 9;
	private static final int PHONES = 10;
	private static final int EMAILS = 11;
	private static final int POSTALS = 12;
	private static final int PHONE_LOOKUP = 13;
	private static final int GROUPS = 14;
	private static final int GROUP_ID = 15;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		String a = ContactsContract.AUTHORITY;
		MATCHER.addURI(a, "contacts", CONTACTS);
		MATCHER.addURI(a, "contacts/#", CONTACT_ID);
		MATCHER.addURI(a, "contacts/#/photo", CONTACT_PHOTO);
		MATCHER.addURI(a, "contacts/lookup/*", CONTACT_LOOKUP);
		MATCHER.addURI(a, "contacts/lookup/*/#", CONTACT_LOOKUP_ID);
		MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(a, "raw_contacts/#", RAW_CONTACT_ID);
		MATCHER.addURI(a, "data", DATA);
		MATCHER.addURI(a, "data/#", DATA_ID);
		MATCHER.addURI(a, "data/phones", PHONES);
		MATCHER.addURI(a, "data/emails", EMAILS);
		MATCHER.addURI(a, "data/postals", POSTALS);
		MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
		MATCHER.addURI(a, "groups", GROUPS);
		MATCHER.addURI(a, "groups/#", GROUP_ID);
	}

	/**
	 * Where the display name comes from, in order.
	 */
	private static final String[] NAME_SOURCES = {StructuredName.CONTENT_ITEM_TYPE, Nickname.CONTENT_ITEM_TYPE,
			Organization.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE};

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "phone_contacts.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				StringBuilder dataColumns = new StringBuilder();
				for (int i = 1; i <= 14; i++) {
					dataColumns.append(", data").append(i).append(" TEXT");
				}
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT, starred INTEGER DEFAULT 0)");
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
						+ " account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0, starred INTEGER DEFAULT 0)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
						+ " mimetype TEXT NOT NULL, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0,"
						+ " data_version INTEGER DEFAULT 0" + dataColumns + ", data15 BLOB)");
				db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, notes TEXT,"
						+ " system_id TEXT, account_name TEXT, account_type TEXT, group_visible INTEGER DEFAULT 0,"
						+ " deleted INTEGER DEFAULT 0)");
				StringBuilder name = new StringBuilder("COALESCE(");
				for (int i = 0; i < NAME_SOURCES.length; i++) {
					name.append(i == 0 ? "" : ", ").append("(SELECT d.data1 FROM data d JOIN raw_contacts r")
							.append(" ON d.raw_contact_id = r._id WHERE r.contact_id = c._id AND d.mimetype = '")
							.append(NAME_SOURCES[i]).append("' AND d.data1 <> '' ORDER BY d._id LIMIT 1)");
				}
				name.append(")");
				// display_name_alt repeats the display-name expression, so it never holds the
				// family-name-first order that the platform's alternative name gives;
				// in_visible_group is fixed at 1 for every contact here, whatever the groups say.
				db.execSQL("CREATE VIEW view_contacts AS SELECT c._id AS _id, c.lookup AS lookup, " + name
						+ " AS display_name, " + name + " AS display_name_alt, c.starred AS starred,"
						+ " CAST(EXISTS (SELECT 1 FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id WHERE"
						+ " r.contact_id = c._id AND d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS INTEGER) AS has_phone_number,"
						+ " (SELECT d._id FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id WHERE"
						+ " r.contact_id = c._id AND d.mimetype = '" + Photo.CONTENT_ITEM_TYPE + "' LIMIT 1) AS photo_id,"
						+ " 1 AS in_visible_group FROM contacts c");
				db.execSQL("CREATE VIEW view_data AS SELECT d.*, r.contact_id AS contact_id, r.account_name AS account_name,"
						+ " r.account_type AS account_type, vc.lookup AS lookup, vc.display_name AS display_name,"
						+ " vc.has_phone_number AS has_phone_number, vc.photo_id AS photo_id FROM data d"
						+ " JOIN raw_contacts r ON d.raw_contact_id = r._id JOIN view_contacts vc ON vc._id = r.contact_id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		// the values of the URI's own condition, ahead of the caller's
		String[] leading = {};
		switch (match(uri)) {
			case CONTACTS:
				builder.setTables("view_contacts");
				break;
			case CONTACT_ID:
				builder.setTables("view_contacts");
				builder.appendWhere("_id = ?");
				leading = new String[]{String.valueOf(ContentUris.parseId(uri))};
				break;
			case CONTACT_LOOKUP:
			// A lookup URI that also carries a contact id is matched on its lookup key alone, and
			// the id segment is never read, whereas the platform also uses that id to find the
			// contact.
			case CONTACT_LOOKUP_ID:
				builder.setTables("view_contacts");
				builder.appendWhere("lookup = ?");
				leading = new String[]{uri.getPathSegments().get(2)};
				break;
			case CONTACT_PHOTO:
				builder.setTables("view_data");
				builder.appendWhere("contact_id = ? AND mimetype = ?");
				leading = new String[]{String.valueOf(Long.parseLong(uri.getPathSegments().get(1))), Photo.CONTENT_ITEM_TYPE};
				break;
			case RAW_CONTACTS:
				builder.setTables("raw_contacts");
				break;
			case RAW_CONTACT_ID:
				builder.setTables("raw_contacts");
				builder.appendWhere("_id = ?");
				leading = new String[]{String.valueOf(ContentUris.parseId(uri))};
				break;
			case DATA:
				builder.setTables("view_data");
				break;
			case DATA_ID:
				builder.setTables("view_data");
				builder.appendWhere("_id = ?");
				leading = new String[]{String.valueOf(ContentUris.parseId(uri))};
				break;
			case PHONES:
			case EMAILS:
			case POSTALS:
				builder.setTables("view_data");
				builder.appendWhere("mimetype = ?");
				leading = new String[]{subsetType(uri)};
				break;
			case PHONE_LOOKUP: {
				List<String> ids = phonesMatching(db, uri.getLastPathSegment());
				builder.setTables("(SELECT contact_id AS _id, lookup, display_name, has_phone_number, photo_id,"
						+ " data1 AS number, data2 AS type, data3 AS label, _id AS data_id FROM view_data WHERE _id IN ("
						+ TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + "))");
				leading = ids.toArray(new String[0]);
				break;
			}
			case GROUPS:
				builder.setTables("groups");
				break;
			default:
				builder.setTables("groups");
				builder.appendWhere("_id = ?");
				leading = new String[]{String.valueOf(ContentUris.parseId(uri))};
				break;
		}
		Cursor cursor = builder.query(db, projection, selection, TableProvider.args(leading, selectionArgs), null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/**
	 * The data ids of the phone rows whose number the platform counts as equal to this one.
	 */
	private static List<String> phonesMatching(SQLiteDatabase db, String number) {
		List<String> ids = new ArrayList<>();
		Cursor c = db.rawQuery("SELECT _id, data1 FROM data WHERE mimetype = ?", new String[]{Phone.CONTENT_ITEM_TYPE});
		try {
			while (c.moveToNext()) {
				if (PhoneNumberUtils.compare(number, c.getString(1))) {
					ids.add(c.getString(0));
				}
			}
		} finally {
			c.close();
		}
		return ids;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Uri result;
		switch (match(uri)) {
			case RAW_CONTACTS: {
				ContentValues contact = new ContentValues();
				contact.putNull("lookup");
				long contactId = db.insert("contacts", null, contact);
				contact.put("lookup", "c" + contactId);
				db.update("contacts", contact, "_id = ?", new String[]{String.valueOf(contactId)});
				values = new ContentValues(values);
				values.put(ContactsContract.RawContacts.CONTACT_ID, contactId);
				result = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, db.insert("raw_contacts", null, values));
				break;
			}
			case DATA: {
				values = new ContentValues(values);
				// A name row that comes with only a display name keeps its prefix, given, middle,
				// family and suffix fields empty, unlike the platform, which splits such a name
				// into its parts.
				if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))
						&& TextUtils.isEmpty(values.getAsString(StructuredName.DISPLAY_NAME))) {
					values.put(StructuredName.DISPLAY_NAME, joinName(values));
				}
				result = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, db.insert("data", null, values));
				break;
			}
			case GROUPS:
				result = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, db.insert("groups", null, values));
				break;
			default:
				throw new UnsupportedOperationException("Insert not supported on " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return result;
	}

	/**
	 * A name row's display name from its parts: prefix, given, middle, family name, suffix.
	 */
	private static String joinName(ContentValues values) {
		String[] parts = {StructuredName.PREFIX, StructuredName.GIVEN_NAME, StructuredName.MIDDLE_NAME,
				StructuredName.FAMILY_NAME, StructuredName.SUFFIX};
		List<String> present = new ArrayList<>();
		for (String part : parts) {
			String value = values.getAsString(part);
			if (!TextUtils.isEmpty(value)) {
				present.add(value);
			}
		}
		return TextUtils.join(" ", present);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table;
		switch (match(uri)) {
			case RAW_CONTACTS:
			case RAW_CONTACT_ID:
				table = "raw_contacts";
				break;
			case DATA:
				table = "data";
				// the selection may name the columns data rows take from their contact (contact_id, …)
				selection = selection == null ? null : "_id IN (SELECT _id FROM view_data WHERE " + selection + ")";
				break;
			case DATA_ID:
				table = "data";
				break;
			case GROUPS:
			case GROUP_ID:
				table = "groups";
				break;
			// Contact URIs cannot be updated here, unlike the platform, which accepts updates of a
			// contact's starred and similar columns; changing a raw contact's starred leaves the
			// contacts table's own starred, the one view_contacts reads, as it was.
			default:
				throw new UnsupportedOperationException("Update not supported on " + uri);
		}
		// data_version keeps its default of 0 through updates here, whereas the platform raises it
		// each time a data row changes.
		int count = helper.getWritableDatabase().update(table, values, withId(uri, selection), withIdArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int count;
		db.beginTransaction();
		try {
			switch (match(uri)) {
				case CONTACT_ID:
				case CONTACT_LOOKUP:
				case CONTACT_LOOKUP_ID:
				case CONTACTS: {
					Cursor c = query(uri, new String[]{"_id"}, selection, selectionArgs, null);
					List<String> ids = new ArrayList<>();
					while (c.moveToNext()) {
						ids.add(c.getString(0));
					}
					c.close();
					String in = "(" + TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ")";
					String[] args = ids.toArray(new String[0]);
					// Rows go at once, data, then raw contacts, then contacts, unlike the
					// platform, which for an ordinary caller marks raw contacts deleted and leaves
					// their removal to the sync adapter.
					db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id IN " + in + ")", args);
					db.delete("raw_contacts", "contact_id IN " + in, args);
					count = db.delete("contacts", "_id IN " + in, args);
					break;
				}
				case RAW_CONTACTS:
				case RAW_CONTACT_ID: {
					String where = withId(uri, selection);
					String[] args = withIdArgs(uri, selectionArgs);
					String chosen = "SELECT _id FROM raw_contacts" + (where == null ? "" : " WHERE " + where);
					// As for contacts, raw contacts and their data are removed here rather than
					// marked deleted as on the platform.
					db.delete("data", "raw_contact_id IN (" + chosen + ")", args);
					count = db.delete("raw_contacts", where, args);
					db.delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts)", null);
					break;
				}
				case DATA:
				case DATA_ID:
					count = db.delete("data", withId(uri, selection), withIdArgs(uri, selectionArgs));
					break;
				case GROUPS:
				case GROUP_ID:
					// Groups are removed outright, where the platform marks a group deleted for an
					// ordinary caller.
					count = db.delete("groups", withId(uri, selection), withIdArgs(uri, selectionArgs));
					break;
				default:
					throw new UnsupportedOperationException("Delete not supported on " + uri);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (match(uri)) {
			case CONTACTS:
				return ContactsContract.Contacts.CONTENT_TYPE;
			case RAW_CONTACTS:
				return ContactsContract.RawContacts.CONTENT_TYPE;
			case RAW_CONTACT_ID:
				return ContactsContract.RawContacts.CONTENT_ITEM_TYPE;
			case PHONES:
			case EMAILS:
			case POSTALS:
				return "vnd.android.cursor.dir/" + subsetType(uri).substring("vnd.android.cursor.item/".length());
			case GROUPS:
				return ContactsContract.Groups.CONTENT_TYPE;
			default:
				// Every other match, including data, data rows, contact photos, phone_lookup and
				// groups/#, answers the single-contact type here; the platform gives a data row
				// its mimetype and a group Groups.CONTENT_ITEM_TYPE.
				return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
		}
	}

	private static int match(Uri uri) {
		int match = MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return match;
	}

	private static String subsetType(Uri uri) {
		switch (match(uri)) {
			case PHONES:
				return Phone.CONTENT_ITEM_TYPE;
			case EMAILS:
				return Email.CONTENT_ITEM_TYPE;
			default:
				return StructuredPostal.CONTENT_ITEM_TYPE;
		}
	}

	private static String withId(Uri uri, String selection) {
		int match = match(uri);
		if (match != RAW_CONTACT_ID && match != DATA_ID && match != GROUP_ID) {
			return selection;
		}
		return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
	}

	/** The selection's arguments, for a URI that names a row led by its id (see withId). */
	private static String[] withIdArgs(Uri uri, String[] selectionArgs) {
		return withId(uri, null) == null ? selectionArgs : TableProvider.args(new String[]{String.valueOf(ContentUris.parseId(uri))}, selectionArgs);
	}
}
