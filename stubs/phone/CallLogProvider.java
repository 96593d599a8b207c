/*
 * Stand-in for the phone's call-log provider (authority "call_log", CallLog.Calls), which the test
 * host lacks: the calls table in SQLite, served for query, insert, update and delete.
 */
package phone;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.CallLog;

public class CallLogProvider extends TableProvider {

	private static final int CALLS = 1;
	private static final int CALL_ID = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
		MATCHER.addURI(CallLog.AUTHORITY, "calls/#", CALL_ID);
	}

	public CallLogProvider() {
		super("phone_calllog.db", "calls", "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
				+ " duration INTEGER DEFAULT 0, type INTEGER, new INTEGER DEFAULT 1, name TEXT, numbertype INTEGER,"
				+ " numberlabel TEXT, countryiso TEXT, is_read INTEGER DEFAULT 0, presentation INTEGER DEFAULT 1)",
				MATCHER, CallLog.Calls.CONTENT_URI);
	}

	@Override
	String condition(int match, Uri uri) {
		return match == CALL_ID ? "_id = ?" : null;
	}

	@Override
	String conditionArg(int match, Uri uri) {
		return String.valueOf(ContentUris.parseId(uri));
	}

	@Override
	public String getType(Uri uri) {
		return match(uri) == CALLS ? CallLog.Calls.CONTENT_TYPE : CallLog.Calls.CONTENT_ITEM_TYPE;
	}
}
