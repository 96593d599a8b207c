/*
 * Reads the server's JSON array of numbers into a list, one string per element in array order.
 */
package com.calldorado.data;

import org.json.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The server's list of spam numbers. */
public class ListReply implements Serializable {
	private final ArrayList<String> numbers = new ArrayList<>();

	public static ListReply fromJson(JSONArray array) {
		ListReply reply = new ListReply();
		for (int i = 0; array != null && i < array.length(); i++) {
			// Non-string elements are taken as their text, so 123 becomes "123"; a null array
			// gives an empty reply.
			reply.numbers.add(array.optString(i));
		}
		return reply;
	}

	/**
	 * Returns the live list, so changes made by a caller show in this reply.
	 */
	public List<String> getNumbers() {
		return numbers;
	}
}
