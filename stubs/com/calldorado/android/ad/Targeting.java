package com.calldorado.android.ad;

import com.calldorado.data.TargetingInfo;

/**
 * Stand-in for the SDK's ad targeting (ad serving is not rebuilt here): it keeps what the host
 * gives (age and gender, the user's numbers) for ads that are never requested.
 */
public class Targeting {
	private TargetingInfo targetingInfo;
	private String phoneNumbers;

	public void setTargetingInfo(TargetingInfo targetingInfo) {
		this.targetingInfo = targetingInfo;
	}

	public TargetingInfo getTargetingInfo() {
		return targetingInfo;
	}

	public void setPhoneNumbers(String phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}
}
