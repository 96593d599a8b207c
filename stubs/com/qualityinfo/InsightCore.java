/*
 * init ignores both of its arguments. Its first call sets a random UUID as the GUID that
 * isInitialized checks, and later calls keep that GUID.
 */
package com.qualityinfo;

import android.content.Context;

/**
 * Stand-in for the P3 (InsightCore) network-measurement SDK, which can't be had here: it measures
 * nothing; it only keeps whether it was initialised and which of its services are switched on.
 */
public class InsightCore {
	private static String guid;
	private static boolean connectivityTest;
	private static boolean coverageMapper;
	private static boolean voiceService;
	private static boolean appUsageService;
	private static boolean trafficAnalyzer;

	public static void init(Context context, int configResource) {
		if (guid == null) {
			guid = java.util.UUID.randomUUID().toString();
		}
	}

	public static boolean isInitialized() {
		return guid != null;
	}

	public static String getGUID() {
		return guid;
	}

	public static boolean getConnectivityTestEnabled() {
		return connectivityTest;
	}

	public static void setConnectivityTestEnabled(boolean enabled) {
		connectivityTest = enabled;
	}

	public static boolean getCoverageMapperServiceEnabled() {
		return coverageMapper;
	}

	public static void setCoverageMapperServiceEnabled(boolean enabled) {
		coverageMapper = enabled;
	}

	public static boolean getVoiceServiceEnabled() {
		return voiceService;
	}

	public static void setVoiceServiceEnabled(boolean enabled) {
		voiceService = enabled;
	}

	public static boolean getAppUsageServiceEnabled() {
		return appUsageService;
	}

	public static void setAppUsageServiceEnabled(boolean enabled) {
		appUsageService = enabled;
	}

	public static boolean getTrafficAnalyzerEnabled() {
		return trafficAnalyzer;
	}

	public static void setTrafficAnalyzerEnabled(boolean enabled) {
		trafficAnalyzer = enabled;
	}
}
