package com.calldorado.data;

import java.io.Serializable;

/** The screen priority of one app with the caller-ID SDK (the highest shows its screens). */
public class ScreenPriority implements Serializable {
	private final String packageName;
	private final int priority;

	public ScreenPriority(String packageName, int priority) {
		this.packageName = packageName;
		this.priority = priority;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getPriority() {
		return priority;
	}
}
