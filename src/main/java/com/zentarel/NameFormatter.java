package com.zentarel;

/**
 * Tidies a contact's display name for a list: null becomes "", surrounding spaces are cut and runs
 * of white space become one space.
 */
public class NameFormatter {

	public static String format(String name) {
		if (name == null) {
			return "";
		}
		return name.trim().replaceAll("\\s+", " ");
	}
}
