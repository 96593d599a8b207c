package com.zentarel;

/**
 * A contact of the phone's contacts provider, as a lookup by number, e-mail or id finds it: the
 * row id, the contact id, the lookup key, the name and the number (or detail) that was matched.
 */
public class ContactLookup {

	private final int id;
	private final int contactId;
	private final String lookupKey;
	private final String name;
	private final String number;

	public ContactLookup(int id, int contactId, String name) {
		this(id, contactId, null, name, null);
	}

	public ContactLookup(int id, int contactId, String lookupKey, String name, String number) {
		this.id = id;
		this.contactId = contactId;
		this.lookupKey = lookupKey;
		this.name = name;
		this.number = number;
	}

	public int getId() {
		return id;
	}

	public int getContactId() {
		return contactId;
	}

	public String getLookupKey() {
		return lookupKey;
	}

	public String getName() {
		return name;
	}

	public boolean hasName() {
		return name != null && name.length() > 0;
	}

	public String getNumber() {
		return number;
	}

	@Override
	public String toString() {
		return "ContactLookup{id=" + id + ", name=" + name + ", number=" + number + "}";
	}
}
