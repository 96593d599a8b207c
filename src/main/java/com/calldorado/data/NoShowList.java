package com.calldorado.data;

import org.json.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;

/** Numbers the server says never to show an after-call screen for. */
public class NoShowList implements Serializable {
	private final ArrayList<String> numbers = new ArrayList<>();

	public static NoShowList fromJson(JSONArray array) {
		NoShowList list = new NoShowList();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.numbers.add(array.optString(i));
		}
		return list;
	}

	public ArrayList<String> getNumbers() {
		return numbers;
	}
}
