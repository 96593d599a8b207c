/*
 * Part of the phone's provider stand-ins (stubs/phone): one SQLite table served for query, insert,
 * update and delete; a URI's own condition (its id, its folder) narrows the caller's selection.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

abstract class TableProvider extends ContentProvider {

	private final String database;
	private final String table;
	private final String schema;
	private final UriMatcher matcher;
	private final Uri contentUri;
	private SQLiteOpenHelper helper;

	TableProvider(String database, String table, String schema, UriMatcher matcher, Uri contentUri) {
		this.database = database;
		this.table = table;
		this.schema = schema;
		this.matcher = matcher;
		this.contentUri = contentUri;
	}

	/** The condition that the URI of this match sets on the rows ("_id = ?", …), or null for all rows. */
	abstract String condition(int match, Uri uri);

	/** The value of the condition's "?". */
	abstract String conditionArg(int match, Uri uri);

	/** The values that an insert on the URI of this match writes. */
	ContentValues inserted(int match, ContentValues values) {
		return values;
	}

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), database, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(schema);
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
		builder.setTables(table);
		Cursor cursor = builder.query(helper.getReadableDatabase(), projection, where(uri, selection), whereArgs(uri, selectionArgs),
				null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(table, null, inserted(match(uri), values));
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(contentUri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(table, values, where(uri, selection), whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(table, where(uri, selection), whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	int match(Uri uri) {
		int match = matcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return match;
	}

	private String where(Uri uri, String selection) {
		String fixed = condition(match(uri), uri);
		if (fixed == null) {
			return selection;
		}
		return selection == null ? fixed : fixed + " AND (" + selection + ")";
	}

	private String[] whereArgs(Uri uri, String[] selectionArgs) {
		int match = match(uri);
		return condition(match, uri) == null ? selectionArgs : args(new String[]{conditionArg(match, uri)}, selectionArgs);
	}

	/** The leading values, then the selection's arguments. */
	static String[] args(String[] leading, String[] selectionArgs) {
		List<String> args = new ArrayList<>(Arrays.asList(leading));
		args.addAll(Arrays.asList(selectionArgs == null ? new String[0] : selectionArgs));
		return args.isEmpty() && selectionArgs == null ? null : args.toArray(new String[0]);
	}
}
