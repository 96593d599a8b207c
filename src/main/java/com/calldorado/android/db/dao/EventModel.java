/*
 * An immutable record of one recorded event. ReEngagementDao.insertEvent reads its package-private
 * fields directly and stores the enums by name and the flags as 1 or 0. getEvents then rebuilds
 * the record from a row.
 */
package com.calldorado.android.db.dao;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** One event the SDK records: a call or a spam report, from which screen, when, for which number. */
public class EventModel {

	/**
	 * The Locale.US pattern makes the formatted text the same on every device locale, for example
	 * "2015-03-07 14:05:09".
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	/**
	 * Rows store name(), and getEvents reads it back with valueOf, so renaming or removing a
	 * constant makes older rows unreadable.
	 */
	public enum ScreenType {
		SEARCH, COMPLETED, MISSED, REDIAL, AUTOSUGGEST, UNKNOWN
	}

	public enum EventType {
		PHONECALL, SPAM
	}

	/**
	 * These fields are package-private so that the DAO can read them without getters.
	 */
	final ScreenType screenType;
	final boolean inContacts;
	final boolean business;
	final boolean answered;
	final EventType eventType;
	final String date;
	final String status;
	final String number;

	public EventModel(ScreenType screenType, boolean inContacts, boolean business, boolean answered,
			EventType eventType, String date, String status, String number) {
		this.screenType = screenType;
		this.inContacts = inContacts;
		this.business = business;
		this.answered = answered;
		this.eventType = eventType;
		this.date = date;
		this.status = status;
		this.number = number;
	}

	public EventType getEventType() {
		return eventType;
	}

	public String getDate() {
		return date;
	}

	public String getStatus() {
		return status;
	}

	public String getNumber() {
		return number;
	}
}
