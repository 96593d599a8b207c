/*
 * Turns the phone's contacts into backup records and hands them out in fixed-size batches.
 * getCount loads every data row from DataProvider, groups the rows by contact id into contacts and
 * resets position to 0; getBatch encodes the contacts from position onward, and advance moves
 * position on by one batch. These three methods share contacts and position, so a caller runs
 * getCount (or lets the first getBatch do it), then alternates getBatch and advance until a batch
 * comes back empty. toRecord builds each record from one contact's rows, using kind to name type
 * codes and add to append URL-encoded pairs.
 */
package com.zentarel;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.util.Base64;

import org.json.JSONArray;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The phone's contacts to back up, handed out in batches of 200. Each contact goes to the server
 * as one record in the form that ContactRestorer reads back on a restore: Base64 of URL-encoded
 * name=value; pairs, opened by ctype=entry. (The server stores the records as they are; the
 * record form is the only contact form the app can read back.)
 */
public class ContactDataSource {

	/**
	 * Both the largest batch and the step advance takes: 450 contacts give batches of 200, 200 and
	 * 50, then an empty one.
	 */
	private static final int BATCH_SIZE = 200;

	// kinds by the platform's type codes (the index)
	private static final String[] PHONE_KINDS = {"phone_custom", "phone_private", "mobile_private", "phone_business",
			"fax_business", "fax_private", "pager_private", "phone_other", "phone_callback", "phone_car", "phone_company",
			"phone_isdn", "phone_main", "fax_other", "phone_radio", "phone_telex", "phone_tty", "mobile_business",
			"pager_business", "phone_assistant", "phone_mms"};
	private static final String[] EMAIL_KINDS = {"email_custom", "email_private", "email_business", "email_other", "email_mobile"};
	private static final String[] ADDRESS_TYPES = {"custom", "private", "business", "other"};
	private static final String[] ORGANIZATION_TYPES = {"custom", "business", "other"};
	private static final String[] EVENT_TYPES = {"custom", "anniversary", "other", "birthday"};
	private static final String[] MESSENGER_TYPES = {"custom", "private", "business", "other"};
	/**
	 * Indexed by the Im protocol code in data5; the platform's custom protocol code is -1, which
	 * falls outside the array, so kind returns the fallback custom.
	 */
	private static final String[] PROTOCOLS = {"aim", "msn", "yahoo", "skype", "qq", "gtalk", "icq", "jabber", "netmeeting"};
	private static final String[] SIP_TYPES = {"custom", "private", "business", "unknown"};

	private Context context;
	/**
	 * One list of data rows per contact; null until the first getCount, then replaced on every
	 * call.
	 */
	private List<List<BackupContact>> contacts;
	/**
	 * Index into contacts of the first contact of the current batch; only getCount sets it back to
	 * 0.
	 */
	private int position = 0;

	public ContactDataSource(Context context) {
		this.context = context;
	}

	/**
	 * Reads the phone's contacts afresh and starts again at the first batch. Returns the number
	 * of contacts, 0 when they can't be read.
	 */
	public int getCount() {
		// Insertion order keeps contacts in the order their first row arrived, so a batch holds
		// the same contacts each time getBatch is called between advances.
		LinkedHashMap<Integer, List<BackupContact>> byContact = new LinkedHashMap<Integer, List<BackupContact>>();
		try {
			for (BackupContact row : DataProvider.getInstance().loadEntries(context)) {
				List<BackupContact> rows = byContact.get(row.getContactId());
				if (rows == null) {
					rows = new ArrayList<BackupContact>();
					byContact.put(row.getContactId(), rows);
				}
				rows.add(row);
			}
		} catch (Exception e) {
			// A failure is logged, not thrown: the rows grouped up to then still become contacts,
			// which is none when loadEntries itself throws.
			Logger.logDebugWithThrowable("ContactDataSource", "getCount", e);
		}
		contacts = new ArrayList<List<BackupContact>>(byContact.values());
		position = 0;
		return contacts.size();
	}

	/**
	 * The records of the current batch; empty past the last one. It stays the same batch until
	 * advance is called.
	 */
	public JSONArray getBatch() {
		if (contacts == null) {
			getCount();
		}
		JSONArray batch = new JSONArray();
		// Stops at whichever comes first, the end of contacts or BATCH_SIZE records: at position
		// 400 with 450 contacts it encodes indices 400 to 449.
		for (int i = position; i < contacts.size() && i < position + BATCH_SIZE; i++) {
			batch.put(toRecord(contacts.get(i)));
		}
		return batch;
	}

	public void advance() {
		position += BATCH_SIZE;
	}

	private static String toRecord(List<BackupContact> rows) {
		StringBuilder record = new StringBuilder();
		// Every record opens with this pair, so a contact whose rows match no known mimetype still
		// yields the record ctype=entry; before encoding.
		add(record, "ctype", "entry");
		for (BackupContact row : rows) {
			String mimeType = row.getMimeType();
			if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
				// Each row appends its own ctype pair followed by its fields, so a record is a run
				// of such groups in the order the rows arrived.
				add(record, "ctype", "person");
				add(record, "prefix", row.getData4());
				add(record, "first", row.getData2());
				add(record, "middle", row.getData5());
				add(record, "last", row.getData3());
				add(record, "suffix", row.getData6());
				add(record, "pfirst", row.getData7());
				add(record, "pmiddle", row.getData8());
				add(record, "plast", row.getData9());
			} else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
				add(record, "ctype", kind(PHONE_KINDS, row.getData2(), "phone_unknown"));
				add(record, "label", row.getData3());
				add(record, "data", row.getData1());
			} else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
				add(record, "ctype", kind(EMAIL_KINDS, row.getData2(), "email_other"));
				add(record, "label", row.getData3());
				add(record, "data", row.getData1());
			} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
				add(record, "ctype", "address");
				add(record, "atype", kind(ADDRESS_TYPES, row.getData2(), "other"));
				add(record, "street", row.getData4());
				add(record, "city", row.getData7());
				add(record, "zip", row.getData9());
				add(record, "state", row.getData8());
				add(record, "country", row.getData10());
				add(record, "pbox", row.getData5());
				add(record, "neighborhood", row.getData6());
				add(record, "label", row.getData3());
			} else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
				add(record, "ctype", "organization");
				add(record, "otype", kind(ORGANIZATION_TYPES, row.getData2(), "other"));
				add(record, "company", row.getData1());
				add(record, "title", row.getData4());
				add(record, "label", row.getData3());
			} else if (Event.CONTENT_ITEM_TYPE.equals(mimeType)) {
				add(record, "ctype", "event");
				add(record, "etype", kind(EVENT_TYPES, row.getData2(), "other"));
				add(record, "label", row.getData3());
				add(record, "date", row.getData1());
			} else if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
				// Only the home type code gives url_private; any other code, or none, gives
				// url_other.
				add(record, "ctype", String.valueOf(Website.TYPE_HOME).equals(row.getData2()) ? "url_private" : "url_other");
				add(record, "data", row.getData1());
			} else if (Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
				add(record, "ctype", "messenger");
				add(record, "mtype", kind(MESSENGER_TYPES, row.getData2(), "other"));
				add(record, "ptype", kind(PROTOCOLS, row.getData5(), "custom"));
				add(record, "label", row.getData6());
				add(record, "plabel", row.getData3());
				add(record, "name", row.getData1());
			} else if (Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
				add(record, "ctype", "nickname");
				add(record, "ntype", String.valueOf(Nickname.TYPE_DEFAULT).equals(row.getData2()) ? "default" : "other");
				add(record, "label", row.getData3());
				add(record, "data", row.getData1());
			} else if (SipAddress.CONTENT_ITEM_TYPE.equals(mimeType)) {
				add(record, "ctype", "sipaddress");
				add(record, "stype", kind(SIP_TYPES, row.getData2(), "unknown"));
				add(record, "label", row.getData3());
				add(record, "data", row.getData1());
			} else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
				add(record, "ctype", "note");
				add(record, "data", row.getData1());
			} else if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimeType)) {
				add(record, "ctype", "group");
				add(record, "data", row.getData1());
			}
		}
		try {
			// NO_WRAP keeps each record on one line with no line breaks inside it.
			return Base64.encodeToString(record.toString().getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is not expected to be reached.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The name for a type code, or the fallback for a code that has none.
	 */
	private static String kind(String[] kinds, String code, String fallback) {
		try {
			// A null or non-numeric code throws NumberFormatException and a negative or too large
			// one ArrayIndexOutOfBoundsException, both caught below; e.g. "2" in PHONE_KINDS gives
			// mobile_private, while "25" gives the fallback.
			return kinds[Integer.parseInt(code)];
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/**
	 * Appends name=value; with both URL-encoded; a null value adds nothing.
	 */
	private static void add(StringBuilder record, String name, String value) {
		// Only null is skipped; an empty value still appends name=; to the record.
		if (value == null) {
			return;
		}
		try {
			// Encoding the value turns = and ; into %3D and %3B and spaces into +, so a value
			// cannot break the pair separators.
			record.append(name).append('=').append(URLEncoder.encode(value, "UTF-8")).append(';');
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
