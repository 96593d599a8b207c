package com.calldorado.android.ad;

/** Stand-in for the SDK's ad zone names (ad serving is not rebuilt here). */
public class AdZoneNames {

	/** The zone of the after-call screen. */
	public static String getMainZone() {
		return "aftercall_bottom";
	}

	/** The zone ads are loaded for now: always the after-call screen's here. */
	public static String getCurrentZone() {
		return getMainZone();
	}
}
