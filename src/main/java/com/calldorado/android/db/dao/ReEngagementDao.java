/*
 * A SQLite helper that keeps one instance per application context and holds two tables. Events are
 * written from an EventModel and read back by column position. Banners are inserted by
 * ReEngagementBanner.Builder.build and can be deleted all at once.
 */
package com.calldorado.android.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calldorado.data.ReEngagement;

import java.util.ArrayList;

/** The SDK's small database: recorded events and the re-engagement banners. */
public class ReEngagementDao extends SQLiteOpenHelper {

	private static ReEngagementDao instance;
	private final Context context;

	private ReEngagementDao(Context context) {
		// The database is at version 1 and onUpgrade does nothing, so the tables are only made by
		// onCreate on a fresh database.
		super(context, "calldorado_reengagement.db", null, 1);
		this.context = context;
	}

	public static synchronized ReEngagementDao getInstance(Context context) {
		// The instance is rebuilt whenever the caller's application context is a different object
		// from the one held, so it never keeps an activity context.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new ReEngagementDao(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// getEvents reads columns by index, so this order is binding: id 0, screen_type 1,
		// in_contacts 2, business 3, answered 4, event_type 5, date 6, status 7, number 8.
		db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, screen_type TEXT, in_contacts INTEGER,"
				+ " business INTEGER, answered INTEGER, event_type TEXT, date TEXT, status TEXT, number TEXT)");
		db.execSQL("CREATE TABLE reengagements (id INTEGER PRIMARY KEY AUTOINCREMENT, reid TEXT, name TEXT, url TEXT,"
				+ " message TEXT, start INTEGER, end INTEGER, image BLOB, image_id INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long insertEvent(EventModel event) {
		ContentValues values = new ContentValues();
		values.put("screen_type", event.screenType.name());
		// The flags are stored as 1 or 0, and getEvents treats only 1 as true.
		values.put("in_contacts", event.inContacts ? 1 : 0);
		values.put("business", event.business ? 1 : 0);
		values.put("answered", event.answered ? 1 : 0);
		values.put("event_type", event.eventType.name());
		values.put("date", event.date);
		values.put("status", event.status);
		values.put("number", event.number);
		// insert returns the new row id, or -1 when the insert fails.
		return getWritableDatabase().insert("events", null, values);
	}

	/** The recorded events of one type, oldest first. */
	public ArrayList<EventModel> getEvents(EventModel.EventType type) {
		ArrayList<EventModel> events = new ArrayList<>();
		// AUTOINCREMENT ids only grow, so ordering by id gives insertion order.
		Cursor cursor = getReadableDatabase().query("events", null, "event_type = ?", new String[]{type.name()},
				null, null, "id");
		try {
			while (cursor.moveToNext()) {
				// Column 5 is not read because the query already filtered on type. valueOf throws
				// on an unknown screen_type name.
				events.add(new EventModel(EventModel.ScreenType.valueOf(cursor.getString(1)), cursor.getInt(2) == 1,
						cursor.getInt(3) == 1, cursor.getInt(4) == 1, type, cursor.getString(6), cursor.getString(7),
						cursor.getString(8)));
			}
		} finally {
			// The cursor is closed in finally, so it is released even when valueOf throws midway.
			cursor.close();
		}
		return events;
	}

	public long insertReEngagement(ReEngagement reEngagement) {
		ContentValues values = new ContentValues();
		values.put("reid", reEngagement.getReid());
		values.put("name", reEngagement.getName());
		values.put("url", reEngagement.getUrl());
		values.put("message", reEngagement.getMessage());
		// start and end are epoch milliseconds. A banner built without dates stores 0 and
		// Long.MAX_VALUE here.
		values.put("start", reEngagement.getStart());
		values.put("end", reEngagement.getEnd());
		values.put("image", reEngagement.getImage());
		values.put("image_id", reEngagement.getImageId());
		return getWritableDatabase().insert("reengagements", null, values);
	}

	/** Deletes every banner and tells how many there were. */
	public int removeAllReEngagements() {
		// The where clause "1" matches every row, and passing it makes delete return the number of
		// rows removed.
		return getWritableDatabase().delete("reengagements", "1", null);
	}
}
