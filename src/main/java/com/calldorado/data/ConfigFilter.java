package com.calldorado.data;

import java.io.Serializable;
import java.util.ArrayList;

/** The numbers the server filters for this install, with the version they belong to. */
public class ConfigFilter implements Serializable {
	private int version;
	private ArrayList<String> numbers = new ArrayList<>();

	public int getVersion() {
		return version;
	}

	public void setNumbers(ArrayList<String> numbers) {
		this.numbers = numbers;
	}
}
