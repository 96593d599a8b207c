package com.zentarel;

import java.io.Serializable;

/**
 * A date of a contact (birthday, anniversary, other or custom). The type holds a SpecialDateType
 * code as a decimal string; the label is used by custom events only.
 */
public class ContactEvent implements Serializable {

	private String type;
	private String date;
	private String label;

	public ContactEvent(String type, String date, String label) {
		this.type = type;
		this.date = date;
		this.label = label;
	}

	public String getType() {
		return type;
	}

	public String getDate() {
		return date;
	}

	public String getLabel() {
		return label;
	}
}
