/*
 * Stand-in for the phone's SMS provider (authority "sms", Telephony.Sms), which the test host
 * lacks: the sms table in SQLite, served for query, insert, update and delete; "inbox" and "sent"
 * are the messages of type 1 and 2.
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
import android.provider.Telephony;

public class SmsProvider extends ContentProvider {

	public static final String AUTHORITY = "sms";

	private static final int ALL = 1;
	private static final int ONE = 2;
	private static final int INBOX = 3;
	private static final int SENT = 4;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(AUTHORITY, null, ALL);
		MATCHER.addURI(AUTHORITY, "#", ONE);
		MATCHER.addURI(AUTHORITY, "inbox", INBOX);
		MATCHER.addURI(AUTHORITY, "sent", SENT);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "phone_sms.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
						+ " person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER, read INTEGER DEFAULT 0,"
						+ " status INTEGER DEFAULT -1, type INTEGER, subject TEXT, body TEXT, service_center TEXT,"
						+ " seen INTEGER DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("sms");
		Cursor cursor = builder.query(helper.getReadableDatabase(), projection, where(uri, selection), selectionArgs,
				null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = match(uri);
		values = new ContentValues(values);
		if (match == INBOX || match == SENT) {
			values.put(Telephony.Sms.TYPE, match == INBOX ? Telephony.Sms.MESSAGE_TYPE_INBOX : Telephony.Sms.MESSAGE_TYPE_SENT);
		}
		if (!values.containsKey(Telephony.Sms.DATE)) {
			values.put(Telephony.Sms.DATE, System.currentTimeMillis());
		}
		long id = helper.getWritableDatabase().insert("sms", null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update("sms", values, where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete("sms", where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return match(uri) == ONE ? "vnd.android.cursor.item/sms" : "vnd.android.cursor.dir/sms";
	}

	private static int match(Uri uri) {
		int match = MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return match;
	}

	private static String where(Uri uri, String selection) {
		String fixed;
		switch (match(uri)) {
			case ONE:
				fixed = "_id = " + ContentUris.parseId(uri);
				break;
			case INBOX:
				fixed = "type = " + Telephony.Sms.MESSAGE_TYPE_INBOX;
				break;
			case SENT:
				fixed = "type = " + Telephony.Sms.MESSAGE_TYPE_SENT;
				break;
			default:
				return selection;
		}
		return selection == null ? fixed : fixed + " AND (" + selection + ")";
	}
}
