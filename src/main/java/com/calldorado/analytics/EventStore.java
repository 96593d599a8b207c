/*
 * Keeps stat events in an SQLite table until they have been sent. insert adds a row, fetchBatch
 * reads the oldest rows into a StatsBatch that remembers each row id, and delete removes exactly
 * those rows once a send has worked. One helper per application context is shared, and each public
 * method is synchronized on it, so an insert, a read and a delete never run at the same time.
 */
package com.calldorado.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calldorado.android.ui.debugDialogItems.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

/** The stat events waiting to be sent, in an SQLite table. */
public class EventStore extends SQLiteOpenHelper {
	private static final String TABLE = "stat_events";
	private static EventStore instance;
	private final Context context;

	private EventStore(Context context) {
		super(context, "cdo_stats.db", null, 1);
		this.context = context;
	}

	/**
	 * The application context is compared by identity, and a different one builds a new helper.
	 * When getApplicationContext gives null, the given context is used instead.
	 */
	public static synchronized EventStore getInstance(Context context) {
		Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != application) {
			instance = new EventStore(application);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT NOT NULL, ts INTEGER, adunit TEXT, ver TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized long insert(StatEvent event) {
		ContentValues values = new ContentValues();
		values.put("event", event.event);
		values.put("ts", event.timestamp);
		values.put("adunit", event.adUnitId);
		values.put("ver", event.versionCode);
		return getWritableDatabase().insert(TABLE, null, values);
	}

	/** The oldest events, at most rowLimit of them and no more than maxBytes of text. */
	public synchronized StatsBatch fetchBatch(long maxBytes, int rowLimit) {
		StatsBatch batch = new StatsBatch();
		long bytes = 0;
		Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"_id", "event", "ts", "adunit", "ver"},
				null, null, null, null, "_id", String.valueOf(rowLimit));
		try {
			while (cursor.moveToNext()) {
				StatEvent event = new StatEvent(cursor.getString(1), cursor.getLong(2), cursor.getString(3), cursor.getString(4));
				event.rowId = cursor.getLong(0);
				// Each event is costed as its name length plus 64. With maxBytes 200 and
				// 50-character names, the totals run 114, 228, so only the first event is kept. An
				// event whose cost alone exceeds maxBytes leaves the batch empty.
				bytes += event.event.length() + 64;
				if (bytes > maxBytes) {
					break;
				}
				batch.events.add(event);
			}
		} finally {
			cursor.close();
		}
		return batch;
	}

	public synchronized void delete(StatsBatch batch) {
		SQLiteDatabase db = getWritableDatabase();
		for (StatEvent event : batch.events) {
			// Rows are deleted one by one by id, so events inserted after the fetch stay stored.
			db.delete(TABLE, "_id = ?", new String[]{String.valueOf(event.rowId)});
		}
	}

	/** Each stored event name with its count. */
	public synchronized List<KeyValuePair> getEvents() {
		List<KeyValuePair> events = new ArrayList<>();
		Cursor cursor = getReadableDatabase().rawQuery("SELECT event, COUNT(*) FROM " + TABLE + " GROUP BY event ORDER BY event", null);
		try {
			while (cursor.moveToNext()) {
				events.add(new KeyValuePair(cursor.getString(0), String.valueOf(cursor.getInt(1))));
			}
		} finally {
			cursor.close();
		}
		return events;
	}
}
