package com.zentarel;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts of one restore page, with the page's contact id and total count.
 */
public class ContactList {

	private int contactId;
	private int totalCount;
	private List<Contact2> contacts = new ArrayList<Contact2>();

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * Empty records come in as null and are not kept.
	 */
	public void addContact(Contact2 contact) {
		if (contact != null) {
			contacts.add(contact);
		}
	}

	public List<Contact2> getContacts() {
		return contacts;
	}
}
