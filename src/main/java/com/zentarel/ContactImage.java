package com.zentarel;

/**
 * One restored contact as the restore list shows it: the contact, the name and line shown for it,
 * its photo, and the phone's contact that it matched, if any.
 */
public class ContactImage {

	public Contact2 contact;
	public String name;
	public String photo;
	public String detail;
	public ContactLookup provider;
	private boolean found;

	public void setFound(boolean found) {
		this.found = found;
	}

	/**
	 * True when the contact is already on the phone.
	 */
	public boolean isComplete() {
		return found;
	}

	public String getDetail() {
		return detail;
	}

	public boolean hasExistingLookup() {
		return provider != null && provider.getLookupKey() != null;
	}

	/**
	 * The phone's contact this one replaces.
	 */
	public ContactLookup getLookupKey() {
		return provider;
	}
}
