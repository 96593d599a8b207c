package com.zentarel;

/**
 * Tidies a contact's display name for the lists: surrounding and repeated spaces go, and the first
 * letter is upper case, so the names sort and index under one letter each. Null gives "".
 */
public class NameFormatter {

	public static String format(String name) {
		if (name == null) {
			return "";
		}
		String tidy = name.trim().replaceAll("\\s+", " ");
		if (tidy.isEmpty()) {
			return tidy;
		}
		return tidy.substring(0, 1).toUpperCase() + tidy.substring(1);
	}
}
