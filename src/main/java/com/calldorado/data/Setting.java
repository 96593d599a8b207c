/*
 * Holds eleven fixed flags for when the caller-ID screens show and converts them to and from a
 * comma-separated "key=value" text, so the choices can be stored as one string. fromString reads
 * the fields by position in the order toString writes them, and isDisabled combines the display
 * flags.
 */
package com.calldorado.data;

import java.io.Serializable;

/**
 * The user's caller-ID choices: when the in-call overlay (WIC) and the after-call screens show.
 * "redial" is the screen after an unanswered outgoing call (no answer).
 */
public class Setting implements Serializable {

	private final boolean wic;
	private final boolean wicInContacts;
	private final boolean redial;
	private final boolean redialInContacts;
	private final boolean missedCall;
	private final boolean missedCallInContacts;
	private final boolean completedCall;
	private final boolean completedCallInContacts;
	private final boolean unknownCaller;
	private final boolean locationEnabled;
	private final boolean tutorialsEnabled;

	public Setting(boolean wic, boolean wicInContacts, boolean redial, boolean redialInContacts,
			boolean missedCall, boolean missedCallInContacts, boolean completedCall,
			boolean completedCallInContacts, boolean unknownCaller, boolean locationEnabled,
			boolean tutorialsEnabled) {
		this.wic = wic;
		this.wicInContacts = wicInContacts;
		this.redial = redial;
		this.redialInContacts = redialInContacts;
		this.missedCall = missedCall;
		this.missedCallInContacts = missedCallInContacts;
		this.completedCall = completedCall;
		this.completedCallInContacts = completedCallInContacts;
		this.unknownCaller = unknownCaller;
		this.locationEnabled = locationEnabled;
		this.tutorialsEnabled = tutorialsEnabled;
	}

	/** Reads the form written by {@link #toString()}; null or a malformed text gives null. */
	public static Setting fromString(String text) {
		if (text == null) {
			return null;
		}
		// Splitting on commas must give exactly 11 parts; ten or twelve parts give null rather
		// than a partial Setting.
		String[] parts = text.split(",");
		if (parts.length != 11) {
			return null;
		}
		boolean[] v = new boolean[11];
		for (int i = 0; i < 11; i++) {
			// Only the text after the first '=' is read and the key is ignored, so position alone
			// decides which flag a value sets; a part with no '=' is read whole, because indexOf
			// gives -1 and adding 1 gives 0. Anything but "true" in any letter case reads as
			// false, so "redial=yes" gives redial false.
			v[i] = Boolean.parseBoolean(parts[i].substring(parts[i].indexOf('=') + 1).trim());
		}
		return new Setting(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10]);
	}

	public boolean isWic() {
		return wic;
	}

	public boolean isWicInContacts() {
		return wicInContacts;
	}

	public boolean isRedial() {
		return redial;
	}

	public boolean isRedialInContacts() {
		return redialInContacts;
	}

	public boolean isMissedCall() {
		return missedCall;
	}

	public boolean isMissedCallInContacts() {
		return missedCallInContacts;
	}

	public boolean isCompletedCall() {
		return completedCall;
	}

	public boolean isCompletedCallInContacts() {
		return completedCallInContacts;
	}

	public boolean isUnknownCaller() {
		return unknownCaller;
	}

	public boolean isLocationEnabled() {
		return locationEnabled;
	}

	public boolean isTutorialsEnabled() {
		return tutorialsEnabled;
	}

	/** True when no overlay and no after-call screen is to be shown at all. */
	public boolean isDisabled() {
		// Location and tutorials are left out, so a setting with only those two on still counts as
		// disabled.
		return !wic && !wicInContacts && !redial && !redialInContacts && !missedCall
				&& !missedCallInContacts && !completedCall && !completedCallInContacts && !unknownCaller;
	}

	@Override
	public String toString() {
		// Any change to the order or count of fields here must be matched in fromString, which
		// reads by position and expects 11.
		return "wic=" + wic + ",wic_in_contacts=" + wicInContacts + ",redial=" + redial
				+ ",redial_in_contacts=" + redialInContacts + ",missed_call=" + missedCall
				+ ",missed_call_in_contacts=" + missedCallInContacts + ",completed_call=" + completedCall
				+ ",completed_call_in_contacts=" + completedCallInContacts + ",unknown_caller=" + unknownCaller
				+ ",location_enabled=" + locationEnabled + ",tutorials_enabled=" + tutorialsEnabled;
	}
}
