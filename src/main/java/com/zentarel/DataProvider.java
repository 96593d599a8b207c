package com.zentarel;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts store as the backup, restore and block screens use it.
 */
public abstract class DataProvider {

	private static DataProvider instance = null;

	/**
	 * Lazily creates one AndroidContactStore and hands out the same instance on every later call.
	 */
	public static DataProvider getInstance() {
		if (instance == null) {
			instance = new AndroidContactStore();
		}
		return instance;
	}

	/**
	 * Writes the restored contact to the phone, in place of the phone's contact it matched. False
	 * when the phone did not take it.
	 */
	public abstract boolean register(Context context, ContactImage image);

	/**
	 * The contact that has this e-mail address, or null.
	 */
	public abstract ContactLookup findEntry(Context context, String value);

	/**
	 * The contact that has this phone number, or null.
	 */
	public abstract ContactLookup loadEntry(Context context, String number);

	/**
	 * One entry per phone number of every contact that has one, or null when there is none.
	 */
	public abstract List<ContactLookup> getEntries(Context context);

	/**
	 * Every data row of every contact, for a backup.
	 */
	public abstract ArrayList<BackupContact> loadEntries(Context context) throws Exception;
}
