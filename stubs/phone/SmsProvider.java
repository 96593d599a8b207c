/*
 * Stand-in for the phone's SMS provider (authority "sms", Telephony.Sms), which the test host
 * lacks: the sms table in SQLite, served for query, insert, update and delete; "inbox" and "sent"
 * are the messages of type 1 and 2.
 */
package phone;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.Telephony;

public class SmsProvider extends TableProvider {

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

	public SmsProvider() {
		super("phone_sms.db", "sms", "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
				+ " person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER, read INTEGER DEFAULT 0,"
				+ " status INTEGER DEFAULT -1, type INTEGER, subject TEXT, body TEXT, service_center TEXT,"
				+ " seen INTEGER DEFAULT 0)", MATCHER, Telephony.Sms.CONTENT_URI);
	}

	@Override
	ContentValues inserted(int match, ContentValues values) {
		values = new ContentValues(values);
		if (match == INBOX || match == SENT) {
			values.put(Telephony.Sms.TYPE, match == INBOX ? Telephony.Sms.MESSAGE_TYPE_INBOX : Telephony.Sms.MESSAGE_TYPE_SENT);
		}
		// Only the folder's type and the date are filled in; a message inserted without thread_id
		// keeps none, unlike the platform's SMS provider, which assigns the address's conversation
		// thread.
		if (!values.containsKey(Telephony.Sms.DATE)) {
			values.put(Telephony.Sms.DATE, System.currentTimeMillis());
		}
		return values;
	}

	@Override
	String condition(int match, Uri uri) {
		switch (match) {
			case ONE:
				return "_id = ?";
			case INBOX:
			case SENT:
				return "type = ?";
			default:
				return null;
		}
	}

	@Override
	String conditionArg(int match, Uri uri) {
		return String.valueOf(match == ONE ? ContentUris.parseId(uri)
				: match == INBOX ? Telephony.Sms.MESSAGE_TYPE_INBOX : Telephony.Sms.MESSAGE_TYPE_SENT);
	}

	@Override
	public String getType(Uri uri) {
		return match(uri) == ONE ? "vnd.android.cursor.item/sms" : "vnd.android.cursor.dir/sms";
	}
}
