/*
 * Wraps one parsed config reply and reads each setting from it on demand by key, keeping no copy
 * of any value apart from the debug-override flag. Each getter supplies its own default for an
 * absent key. String getters return null both for a missing key and for a JSON null. Boolean and
 * Integer getters either report absence as null or fold it into a fixed value. Primitive getters
 * always fold absence into a default. toString gives back the whole reply text.
 */
package com.calldorado.data;

import org.json.JSONObject;

/**
 * The caller-ID SDK's configuration as the server's config reply gives it (the reply's JSON, read
 * by key). "ret" is the return code: 0 apply; 11 invalid binary id; 13 package name used by
 * another account; 14 invalid account id; 15 invalid distributor id; 16 tampering detected; 99
 * the server's own "message".
 */
public class ConfigItem {

	/**
	 * Kept as handed in and read again on every getter call, so later reads see any change made to
	 * this object.
	 */
	private final JSONObject json;
	/**
	 * Starts from the reply's own "override-debug-config" key and can only be raised to true by
	 * prepare(), never lowered.
	 */
	private boolean overrideDebugConfig;

	public ConfigItem(JSONObject json) {
		this.json = json;
		// An absent key gives false.
		overrideDebugConfig = json.optBoolean("override-debug-config", false);
	}

	/** A config from the debug server: it replaces a local debug config. */
	public void prepare() {
		overrideDebugConfig = true;
	}

	public boolean isOverrideDebugConfig() {
		return overrideDebugConfig;
	}

	/**
	 * Builds a new NoShowList on each call; a missing or non-array "no-show" gives an empty list.
	 */
	public NoShowList getNoShowList() {
		return NoShowList.fromJson(json.optJSONArray("no-show"));
	}

	public Integer getRet() {
		// A reply without "ret" gives -1, which is none of the listed return codes.
		return json.has("ret") ? Integer.valueOf(json.optInt("ret")) : Integer.valueOf(-1);
	}

	public String getMessage() {
		// The isNull check makes a JSON null give null, the same as an absent key.
		return json.has("message") && !json.isNull("message") ? json.optString("message") : null;
	}

	public Boolean getReportEnabled() {
		// Null when absent, so callers can tell an unset flag from an explicit false.
		return json.has("report-enabled") ? Boolean.valueOf(json.optBoolean("report-enabled")) : null;
	}

	public boolean isStatsEnabled() {
		return json.optBoolean("stats-enabled", true);
	}

	public Integer getStatsRowLimit() {
		// 100 rows when the reply has no limit.
		return json.has("stats-row-limit") ? Integer.valueOf(json.optInt("stats-row-limit")) : Integer.valueOf(100);
	}

	public int getFilterVersion() {
		return json.optInt("filter-version", 0);
	}

	public String getClientId() {
		// Falls back to "0" for an absent or null key, unlike most string getters here, which
		// return null.
		return json.has("clid") && !json.isNull("clid") ? json.optString("clid") : "0";
	}

	public Integer getMinCallLengthSeconds() {
		// 10 when the reply has no "min-call-length".
		return json.has("min-call-length") ? Integer.valueOf(json.optInt("min-call-length")) : Integer.valueOf(10);
	}

	public Integer getBlockMode() {
		// Block mode 1 when absent.
		return json.has("block-mode") ? Integer.valueOf(json.optInt("block-mode")) : Integer.valueOf(1);
	}

	public long getServerResponseTimeout() {
		// 8000 when absent.
		return json.optLong("server-response-timeout", 8000);
	}

	public long getCallCompletedThreshold() {
		// 2000 when absent.
		return json.optLong("call-completed-threshold", 2000);
	}

	public String getStatsUrl() {
		return json.has("stats-url") && !json.isNull("stats-url") ? json.optString("stats-url") : null;
	}

	public boolean isBadgeEnabled() {
		return json.optBoolean("badge-enabled", true);
	}

	public String getCoverageJson() {
		// Returned as text for the caller to parse; if the reply holds an array or object under
		// this key, optString gives its JSON text.
		return json.has("coverage") && !json.isNull("coverage") ? json.optString("coverage") : null;
	}

	public String getClientDefaults() {
		return json.has("client-defaults") && !json.isNull("client-defaults") ? json.optString("client-defaults") : null;
	}

	/**
	 * The server and client conditions for these four keys come back as raw text, and none is
	 * parsed here.
	 */
	public String getTutelaServerCondition() {
		return json.has("tutela-server-condition") && !json.isNull("tutela-server-condition") ? json.optString("tutela-server-condition") : null;
	}

	public String getTenjinServerCondition() {
		return json.has("tenjin-server-condition") && !json.isNull("tenjin-server-condition") ? json.optString("tenjin-server-condition") : null;
	}

	public String getP3ServerCondition() {
		return json.has("p3-server-condition") && !json.isNull("p3-server-condition") ? json.optString("p3-server-condition") : null;
	}

	public String getCuebiqServerCondition() {
		return json.has("cuebiq-server-condition") && !json.isNull("cuebiq-server-condition") ? json.optString("cuebiq-server-condition") : null;
	}

	public String getTutelaClientCondition() {
		return json.has("tutela-client-condition") && !json.isNull("tutela-client-condition") ? json.optString("tutela-client-condition") : null;
	}

	public String getTenjinClientCondition() {
		return json.has("tenjin-client-condition") && !json.isNull("tenjin-client-condition") ? json.optString("tenjin-client-condition") : null;
	}

	public String getP3ClientCondition() {
		return json.has("p3-client-condition") && !json.isNull("p3-client-condition") ? json.optString("p3-client-condition") : null;
	}

	public String getCuebiqClientCondition() {
		return json.has("cuebiq-client-condition") && !json.isNull("cuebiq-client-condition") ? json.optString("cuebiq-client-condition") : null;
	}

	public int getFanLayout() {
		return json.optInt("fan-layout", 0);
	}

	public int getFanZone() {
		return json.optInt("fan-zone", 0);
	}

	public int getCardType() {
		return json.optInt("card-type", 0);
	}

	public long getAdTimeout() {
		return json.optLong("ad-timeout", 0);
	}

	public boolean isAdRequestsPaused() {
		return json.optBoolean("ad-requests-paused", false);
	}

	public String getAdZones() {
		// The zone list stays text here, and any parsing is left to the caller.
		return json.has("ad-zones") && !json.isNull("ad-zones") ? json.optString("ad-zones") : null;
	}

	public boolean isEeaMode() {
		return json.optBoolean("eea-mode", false);
	}

	public String getEeaCountries() {
		return json.has("eea-countries") && !json.isNull("eea-countries") ? json.optString("eea-countries") : null;
	}

	public int getBackBlockDelay() {
		return json.optInt("back-block-delay", 0);
	}

	public String getActiveSubs() {
		return json.has("active-subs") && !json.isNull("active-subs") ? json.optString("active-subs") : null;
	}

	public boolean isTutelaEnabled() {
		return json.optBoolean("tutela-enabled", false);
	}

	public String getDefaultCountry() {
		return json.has("default-country") && !json.isNull("default-country") ? json.optString("default-country") : null;
	}

	public int getAftercallDailyLimit() {
		return json.optInt("aftercall-daily-limit", 0);
	}

	public String getOwnedItems() {
		return json.has("owned-items") && !json.isNull("owned-items") ? json.optString("owned-items") : null;
	}

	public int getOptinState() {
		// -1 when absent, so a missing opt-in state can be told apart from state 0.
		return json.optInt("optin", -1);
	}

	public Boolean isAftercallEnabled() {
		// True when absent, unlike "interstitial-enabled", which gives null.
		return json.has("aftercall-enabled") ? Boolean.valueOf(json.optBoolean("aftercall-enabled")) : Boolean.valueOf(true);
	}

	public Boolean isWicEnabled() {
		// True when absent.
		return json.has("wic-enabled") ? Boolean.valueOf(json.optBoolean("wic-enabled")) : Boolean.valueOf(true);
	}

	public boolean isLoadScreenEnabled() {
		return json.optBoolean("load-screen-enabled", false);
	}

	public String getTermsUrl() {
		return json.has("terms-url") && !json.isNull("terms-url") ? json.optString("terms-url") : null;
	}

	public String getPrivacyUrl() {
		return json.has("privacy-url") && !json.isNull("privacy-url") ? json.optString("privacy-url") : null;
	}

	public Boolean isInterstitialEnabled() {
		// Null when absent, so the caller decides the default.
		return json.has("interstitial-enabled") ? Boolean.valueOf(json.optBoolean("interstitial-enabled")) : null;
	}

	public Integer getActivationDelayDays() {
		// 0 days when absent.
		return json.has("activation-days") ? Integer.valueOf(json.optInt("activation-days")) : Integer.valueOf(0);
	}

	public long getPacemakerInterval() {
		return json.optLong("pacemaker-interval", 0);
	}

	public int getStatsDispatchHours() {
		return json.optInt("stats-dispatch-hours", 0);
	}

	public int getManualSearchLimit() {
		return json.optInt("manual-search-limit", 0);
	}

	public int getConfigVersion() {
		// Version 1 when the reply names none.
		return json.optInt("config-version", 1);
	}

	public int getOptinVersion() {
		return json.optInt("optin-version", 0);
	}

	public String getOptinUrl() {
		return json.has("optin-url") && !json.isNull("optin-url") ? json.optString("optin-url") : null;
	}

	public String getUpgradeUrl() {
		return json.has("upgrade-url") && !json.isNull("upgrade-url") ? json.optString("upgrade-url") : null;
	}

	public String getUpdateNotice() {
		return json.has("update-notice") && !json.isNull("update-notice") ? json.optString("update-notice") : null;
	}

	public int getAdLoadingMode() {
		return json.optInt("ad-loading-mode", 0);
	}

	public boolean isDebugLogging() {
		return json.optBoolean("debug-logging", false);
	}

	public boolean isP3Enabled() {
		return json.optBoolean("p3-enabled", false);
	}

	public String getP3Conditions() {
		return json.has("p3-conditions") && !json.isNull("p3-conditions") ? json.optString("p3-conditions") : null;
	}

	public boolean isCuebiqEnabled() {
		return json.optBoolean("cuebiq-enabled", false);
	}

	public String getCuebiqConditions() {
		return json.has("cuebiq-conditions") && !json.isNull("cuebiq-conditions") ? json.optString("cuebiq-conditions") : null;
	}

	public boolean isBlockHome() {
		return json.optBoolean("block-home", false);
	}

	public boolean isBlockBack() {
		return json.optBoolean("block-back", false);
	}

	public boolean isTenjinEnabled() {
		return json.optBoolean("tenjin-enabled", false);
	}

	public String getTenjinConditions() {
		return json.has("tenjin-conditions") && !json.isNull("tenjin-conditions") ? json.optString("tenjin-conditions") : null;
	}

	public String getTutelaConditions() {
		return json.has("tutela-conditions") && !json.isNull("tutela-conditions") ? json.optString("tutela-conditions") : null;
	}

	public int getWicDelay() {
		return json.optInt("wic-delay", 0);
	}

	public int getAftercallDelay() {
		return json.optInt("aftercall-delay", 0);
	}

	public String getAdProviders() {
		return json.has("ad-providers") && !json.isNull("ad-providers") ? json.optString("ad-providers") : null;
	}

	@Override
	public String toString() {
		// The whole reply, including keys that no getter reads.
		return json.toString();
	}
}
