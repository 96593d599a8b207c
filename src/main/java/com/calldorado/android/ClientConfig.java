/*
 * Stores the SDK's settings in the private SharedPreferences file named by PREFS_NAME, each value
 * under a fixed key. Typed helpers read the values and give a default when a key is absent. Every
 * setter goes through put, which removes the key on null and writes with apply. A few values (the
 * two search results, the config filter and the return-code handler) live only in volatile fields
 * and are gone when the process ends. The constructor passes the stored cipher mode and key to
 * CryptoUtils, and setCipher stores a new pair and passes it on at once.
 */
package com.calldorado.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.calldorado.data.ConfigFilter;
import com.calldorado.data.ListReply;
import com.calldorado.data.NoShowList;
import com.calldorado.data.PackageList;
import com.calldorado.android.ui.CardList.CardItem;
import com.calldorado.util.CryptoUtils;
import com.zentarel.Logger;
import com.zentarel.SearchResult;

import app.broadcast.ReturnCodeHandler;
import com.calldorado.data.Setting;
import com.calldorado.data.SyncReply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * The caller-ID SDK's stored settings (SharedPreferences "calldorado"): what the server's config
 * reply sets, what the host app sets through {@link com.calldorado.Calldorado}, and the SDK's own
 * state. Each value has one readable name.
 */
public class ClientConfig {

	/**
	 * Every instance that opens this file name in the same process sees the same values, whichever
	 * instance wrote them.
	 */
	public static final String PREFS_NAME = "calldorado";

	/** The traffic server the SDK's requests go to; a setting, so tests point it elsewhere. */
	public static final String DEFAULT_SERVER_URL = "https://traffic.calldorado.com";

	private final SharedPreferences prefs;
	/**
	 * These four are never written to the preferences file; volatile makes a value set on one
	 * thread visible to readers on another.
	 */
	private volatile ConfigFilter configFilter;
	private volatile ReturnCodeHandler returnCodeHandler;
	private volatile SearchResult serverSearch;
	private volatile SearchResult contactSearch;

	ClientConfig(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// prefs must be assigned before this line because both cipher getters read it. On a fresh
		// install, the built-in defaults reach CryptoUtils.
		CryptoUtils.init(getCipherMode(), getCipherKey());
	}

	/**
	 * Each of these helpers returns def only when the key is absent; a stored value is returned as
	 * it is, even an empty string.
	 */
	private boolean bool(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	private int integer(String key, int def) {
		return prefs.getInt(key, def);
	}

	private long number(String key, long def) {
		return prefs.getLong(key, def);
	}

	private float decimal(String key, float def) {
		return prefs.getFloat(key, def);
	}

	private String text(String key, String def) {
		return prefs.getString(key, def);
	}

	/**
	 * The getter must read with the same type the setter boxes, because SharedPreferences throws
	 * ClassCastException on a mismatch. For example, setCallCompletedThreshold(long) stores a Long
	 * that number reads, while setWicPosition stores an Integer that integer reads. A null value
	 * removes the key, so the getter's default comes back. Any type not listed, such as a Double,
	 * is stored as its toString text.
	 */
	private void put(String key, Object value) {
		SharedPreferences.Editor editor = prefs.edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, value.toString());
		}
		// apply updates memory at once and writes to disk in the background, so each put is a
		// separate edit.
		editor.apply();
	}

	// ---- identity and server ----

	/** The client id the server gave this install; "0" until the first config reply. */
	public String getClientId() {
		// The "0" default is also what isFirstRun tests, so no client id and a stored "0" look the
		// same.
		return text("clid", "0");
	}

	public void setClientId(String clientId) {
		// Passing null removes the key, and the install then reads as a first run again.
		put("clid", clientId);
	}

	/** The client id the install had when it was first configured. */
	public String getClientIdInit() {
		return text("clidInit", null);
	}

	public void setClientIdInit(String clientIdInit) {
		put("clidInit", clientIdInit);
	}

	public String getAccountId() {
		return text("acid", null);
	}

	public void setAccountId(String accountId) {
		put("acid", accountId);
	}

	public String getAppId() {
		return text("apid", null);
	}

	public void setAppId(String appId) {
		put("apid", appId);
	}

	public String getStoreId() {
		return text("storeId", null);
	}

	public void setStoreId(String storeId) {
		put("storeId", storeId);
	}

	public String getPackageName() {
		return text("packageName", null);
	}

	public void setPackageName(String packageName) {
		put("packageName", packageName);
	}

	public boolean isWsf() {
		return bool("wsf", false);
	}

	public void setWsf(boolean wsf) {
		put("wsf", wsf);
	}

	public String getAdvertisingId() {
		return text("adid", null);
	}

	public void setAdvertisingId(String advertisingId) {
		put("adid", advertisingId);
	}

	/** Counts the requests sent to the server. */
	public int getRequestSequence() {
		// Only stores the number it is given. Counting up means a read, an add and a write, and
		// that sequence is not atomic between threads.
		return integer("rseq", 0);
	}

	public void setRequestSequence(int requestSequence) {
		put("rseq", requestSequence);
	}

	public String getServerUrl() {
		// Storing null removes the key, so DEFAULT_SERVER_URL is used again.
		return text("serverUrl", DEFAULT_SERVER_URL);
	}

	public void setServerUrl(String serverUrl) {
		put("serverUrl", serverUrl);
	}

	public boolean isStaging() {
		return bool("staging", false);
	}

	public void setStaging(boolean staging) {
		put("staging", staging);
	}

	public boolean isServerSynced() {
		return bool("serverSynced", false);
	}

	public void setServerSynced(boolean serverSynced) {
		put("serverSynced", serverSynced);
	}

	/** True once a config reply with return code 0 has been applied (the server handshake). */
	public boolean getCfgSrvHandshake() {
		return bool("cfgSrvHandshake", false);
	}

	public void setCfgSrvHandshake(boolean handshake) {
		put("cfgSrvHandshake", handshake);
	}

	/** The raw JSON of the last reply. */
	public String getLastReply() {
		return text("lastReply", null);
	}

	public void setLastReply(String reply) {
		put("lastReply", reply);
	}

	/** Whether the last exchange with the server got a reply. */
	public boolean isCommOk() {
		return bool("commOk", false);
	}

	public void setCommOk(boolean ok) {
		put("commOk", ok);
	}

	public int getRetryCount() {
		return integer("retryCount", 0);
	}

	public void setRetryCount(int retryCount) {
		put("retryCount", retryCount);
	}

	// ---- start and activation ----

	/** True until the server has configured this install (no client id yet). */
	public boolean isFirstRun() {
		// Example: before any config reply, getClientId gives "0" and this returns true; after
		// setClientId("123") it returns false.
		return "0".equals(getClientId());
	}

	public boolean isInitialized() {
		return bool("initialized", false);
	}

	public void setInitialized(boolean initialized) {
		put("initialized", initialized);
	}

	/** The SDK is active from this date on; unset (Long.MAX_VALUE) until a config reply sets it. */
	public Date getCutoffDate() {
		// The Long.MAX_VALUE default gives a date far in the future, so any check of now against
		// it stays before the cutoff until a value is stored.
		return new Date(number("cutoffDate", Long.MAX_VALUE));
	}

	public void setCutoffDate(Date cutoffDate) {
		// A null date throws NullPointerException from getTime.
		put("cutoffDate", cutoffDate.getTime());
	}

	/** Days from the first config reply until the SDK becomes active. */
	public int getActivationDelayDays() {
		return integer("activationDelayDays", 0);
	}

	public void setActivationDelayDays(int days) {
		put("activationDelayDays", days);
	}

	public long getAppStartTime() {
		return number("appStartTime", 0);
	}

	public void setAppStartTime(long time) {
		put("appStartTime", time);
	}

	public long getInitReceiverTime() {
		return number("initReceiverTime", 0);
	}

	public void setInitReceiverTime(long time) {
		put("initReceiverTime", time);
	}

	public long getConfigReceivedTime() {
		return number("configReceivedTime", 0);
	}

	public void setConfigReceivedTime(long time) {
		put("configReceivedTime", time);
	}

	public String getInstallReferrer() {
		return text("installReferrer", null);
	}

	public void setInstallReferrer(String referrer) {
		put("installReferrer", referrer);
	}

	public long getReferrerRequestTime() {
		// When no time is stored, each call returns the current time, so an unset value looks like
		// a request made just now.
		return number("referrerRequestTime", System.currentTimeMillis());
	}

	public void setReferrerRequestTime(long time) {
		put("referrerRequestTime", time);
	}

	public long getReferrerDelay() {
		return number("referrerDelay", 0);
	}

	public void setReferrerDelay(long delay) {
		put("referrerDelay", delay);
	}

	public String getGoogleReferrerId() {
		// Reads the same key as getInstallReferrer; no separate value exists.
		return getInstallReferrer();
	}

	/** Set when the server asks to send the referral again with the next request. */
	public boolean isReferralRequested() {
		return bool("referralRequested", false);
	}

	public void setReferralRequested(boolean requested) {
		put("referralRequested", requested);
	}

	// ---- the user's choices (host app) ----

	public Setting getSettings() {
		// When nothing is stored, or Setting.fromString gives null, all eleven switches come back
		// true.
		Setting setting = Setting.fromString(text("setting", null));
		return setting != null ? setting
				: new Setting(true, true, true, true, true, true, true, true, true, true, true);
	}

	public void setSettings(Setting setting, String from) {
		Logger.logDebug("ClientConfig", "setSettings from " + from + ": " + setting);
		// The source is only logged. The stored text must be one that Setting.fromString reads
		// back, or getSettings falls back to all switches on.
		put("setting", setting.toString());
	}

	public int getSettingsChangeCount() {
		return integer("settingsChangeCount", 0);
	}

	public void setSettingsChangeCount(int count) {
		put("settingsChangeCount", count);
	}

	public boolean isCallerIdEnabled() {
		// Defaults to true, so caller ID counts as enabled until the host turns it off.
		return bool("callerIdEnabled", true);
	}

	public void setCallerIdEnabled(boolean enabled) {
		put("callerIdEnabled", enabled);
	}

	public boolean isCallerIdVisible() {
		return bool("callerIdVisible", true);
	}

	public void setCallerIdVisible(boolean visible) {
		put("callerIdVisible", visible);
	}

	public boolean isShowAds() {
		return bool("showAds", true);
	}

	public void setShowAds(boolean showAds) {
		put("showAds", showAds);
	}

	/** The legal conditions the host has accepted, comma separated (e.g. "EULA,PRIVACY_POLICY"). */
	public String getAcceptedConditions() {
		// The empty default makes isEeaTermsAccepted false until the host reports conditions.
		return text("acceptedConditions", "");
	}

	public void setAcceptedConditions(String conditions) {
		put("acceptedConditions", conditions);
	}

	public int getWicPosition() {
		return integer("wicPosition", 0);
	}

	public void setWicPosition(int position) {
		put("wicPosition", position);
	}

	/** Seconds the in-call window stays before it closes itself; 0: until closed. */
	public int getWicDisplayTime() {
		return integer("wicDisplayTime", 0);
	}

	public void setWicDisplayTime(int seconds) {
		put("wicDisplayTime", seconds);
	}

	public boolean isBannerState() {
		return bool("bannerState", false);
	}

	public void setBannerState(boolean state) {
		put("bannerState", state);
	}

	public int getScreenPriority() {
		return integer("screenPriority", 0);
	}

	public void setScreenPriority(int priority) {
		put("screenPriority", priority);
	}

	public int getToolbarColor() {
		return integer("toolbarColor", 0);
	}

	public int getAccentColor() {
		return integer("accentColor", 0);
	}

	public int getTextColor() {
		return integer("textColor", 0);
	}

	/** The host's colours for the SDK's screens. */
	public void setColors(int toolbarColor, int accentColor, int textColor) {
		// These are three separate edits, not one, and each is applied in order.
		put("toolbarColor", toolbarColor);
		put("accentColor", accentColor);
		put("textColor", textColor);
	}

	public boolean isQuickWicCard() {
		return bool("quickWicCard", false);
	}

	public void setQuickWicCard(boolean quickWicCard) {
		put("quickWicCard", quickWicCard);
	}

	public boolean isInFront() {
		return bool("inFront", false);
	}

	public void setInFront(boolean inFront) {
		put("inFront", inFront);
	}

	// ---- call blocking ----

	/** Block-list entries "prefix;number;name" (name may be the text "null"). */
	public ArrayList<String> getBlockedNumbers() {
		// The entries are stored as one text joined by newlines; list splits it back and putList
		// joins it.
		return list("blockedNumbers");
	}

	public void setBlockedNumbers(ArrayList<String> entries) {
		putList("blockedNumbers", entries);
	}

	/** Blocked number beginnings, entries "prefix;number". */
	public ArrayList<String> getBlockedPrefixes() {
		return list("blockedPrefixes");
	}

	public void setBlockedPrefixes(ArrayList<String> entries) {
		putList("blockedPrefixes", entries);
	}

	/**
	 * Returns a new list on each call, so changing it does not affect what is stored until the
	 * matching setter is called.
	 */
	private ArrayList<String> list(String key) {
		String joined = text(key, "");
		ArrayList<String> entries = new ArrayList<>();
		// "".split("\n") yields one empty string, so the empty case gives an empty list here
		// instead. An entry that itself contains a newline would come back as two entries.
		if (!joined.isEmpty()) {
			entries.addAll(Arrays.asList(joined.split("\n")));
		}
		return entries;
	}

	private void putList(String key, ArrayList<String> entries) {
		// An empty list stores "", which list reads back as an empty list.
		put(key, android.text.TextUtils.join("\n", entries));
	}

	public boolean isBlockHidden() {
		return bool("blockHidden", false);
	}

	public void setBlockHidden(boolean block) {
		put("blockHidden", block);
	}

	public boolean isBlockInternational() {
		return bool("blockInternational", false);
	}

	public void setBlockInternational(boolean block) {
		put("blockInternational", block);
	}

	public boolean isBlockCommonSpammers() {
		return bool("blockCommonSpammers", false);
	}

	public void setBlockCommonSpammers(boolean block) {
		put("blockCommonSpammers", block);
	}

	/** True: a blocked call is hung up; false: it is muted. */
	public boolean isBlockHangUp() {
		// Defaults to hanging up when nothing is stored.
		return bool("blockHangUp", true);
	}

	public void setBlockHangUp(boolean hangUp) {
		put("blockHangUp", hangUp);
	}

	public String getOwnCountryPrefix() {
		return text("ownCountryPrefix", null);
	}

	public void setOwnCountryPrefix(String prefix) {
		put("ownCountryPrefix", prefix);
	}

	/** The host app's call blocker is on (checked even while the SDK is not active). */
	public boolean isBlockActivated() {
		return bool("blockActivated", false);
	}

	public void setBlockActivated(boolean activated) {
		put("blockActivated", activated);
	}

	/** 0: never check the block list, 1: when the blocker is activated, 2: always. */
	public int getBlockMode() {
		return integer("blockMode", 1);
	}

	public void setBlockMode(int mode) {
		put("blockMode", mode);
	}

	/** One-shot flag: the last call was blocked (read by the after-call decision). */
	public boolean isNumberBlocked() {
		return bool("numberBlocked", false);
	}

	public void setNumberBlocked(boolean blocked) {
		put("numberBlocked", blocked);
	}

	/** A call from a hidden number has come before (the host hears of the first one). */
	public boolean isHiddenCallSeen() {
		return bool("hiddenCallSeen", false);
	}

	public void setHiddenCallSeen(boolean seen) {
		put("hiddenCallSeen", seen);
	}

	// ---- calls and search ----

	public long getCallCompletedThreshold() {
		// In milliseconds; defaults to 2000 (two seconds).
		return number("callCompletedThreshold", 2000);
	}

	public void setCallCompletedThreshold(long ms) {
		put("callCompletedThreshold", ms);
	}

	public int getMinCallLengthSeconds() {
		// Defaults to 10 seconds.
		return integer("minCallLengthSeconds", 10);
	}

	public void setMinCallLengthSeconds(int seconds) {
		put("minCallLengthSeconds", seconds);
	}

	/** How long the after-call screen waits for the server's search result, in ms. */
	public long getServerResponseTimeout() {
		return number("serverResponseTimeout", 8000);
	}

	public void setServerResponseTimeout(long ms) {
		put("serverResponseTimeout", ms);
	}

	/** -1: the after-call screen waits until the user has sent an SMS. */
	public int getWaitForSms() {
		return integer("waitForSms", 0);
	}

	public void setWaitForSms(int waitForSms) {
		put("waitForSms", waitForSms);
	}

	/** The server's search result for the current call, or null. */
	public SearchResult getServerSearch() {
		return serverSearch;
	}

	/**
	 * The registry's resetCallState calls this together with setManualSearch when a new call
	 * begins.
	 */
	public void setServerSearch(SearchResult search) {
		serverSearch = search;
	}

	/** The phone book's result for the current call, or null. */
	public SearchResult getContactSearch() {
		return contactSearch;
	}

	public void setContactSearch(SearchResult search) {
		contactSearch = search;
	}

	public boolean isManualSearchActive() {
		return bool("manualSearch", false);
	}

	public void setManualSearch(boolean manualSearch) {
		// Unlike the search results, this flag is kept in the preferences file, so it outlives a
		// restart of the process.
		put("manualSearch", manualSearch);
	}

	public boolean isDemoMode() {
		return bool("demoMode", false);
	}

	public void setDemoMode(boolean demoMode) {
		put("demoMode", demoMode);
	}

	public int getDebugTime() {
		return integer("debugTime", 0);
	}

	public void setDebugTime(int debugTime) {
		put("debugTime", debugTime);
	}

	public boolean isDebugConfig() {
		return bool("debugConfig", false);
	}

	public void setDebugConfig(boolean debugConfig) {
		put("debugConfig", debugConfig);
	}

	// ---- screen priority among the apps with the SDK ----

	public PackageList getPackageList() {
		// Returns null when nothing is stored.
		String json = text("packageList", null);
		if (json == null) {
			return null;
		}
		try {
			return PackageList.fromJson(new JSONObject(json));
		} catch (JSONException e) {
			// Unparsable JSON also gives null, the same as having no list.
			return null;
		}
	}

	public void setPackageList(PackageList packageList) {
		JSONObject json = PackageList.toJson(packageList);
		// When PackageList.toJson gives null, put removes the key.
		put("packageList", json == null ? null : json.toString());
	}

	// ---- purchases ----

	public SyncReply getSyncReply() {
		String json = text("syncReply", null);
		try {
			return json == null ? null : SyncReply.fromJson(new JSONObject(json));
		} catch (JSONException e) {
			return null;
		}
	}

	public void setSyncReply(SyncReply reply) {
		// A null reply removes the key, so getSyncReply gives null and isNonPremium gives true.
		put("syncReply", reply == null ? null : SyncReply.toJson(reply).toString());
	}

	public boolean isNonPremium() {
		// Parses the stored JSON up to twice. Returns true when no reply is stored, when it cannot
		// be parsed, or when the reply has no sku.
		return getSyncReply() == null || getSyncReply().getSku() == null;
	}

	// ---- opt-in ----

	public boolean isOptinEnabled() {
		return bool("optinEnabled", false);
	}

	public void setOptinEnabled(boolean enabled) {
		put("optinEnabled", enabled);
	}

	/** The opt-in is still to be shown. */
	public boolean isOptinPending() {
		return bool("optinPending", false);
	}

	public void setOptinPending(boolean pending) {
		put("optinPending", pending);
	}

	public boolean isOptinShown() {
		return bool("optinShown", false);
	}

	public void setOptinShown(boolean shown) {
		put("optinShown", shown);
	}

	public boolean isOptinAccepted() {
		return bool("optinAccepted", false);
	}

	public void setOptinAccepted(boolean accepted) {
		put("optinAccepted", accepted);
	}

	// ---- ads, stats, third parties (server config) ----

	/** The ad loading mode the server chose; 4 = preload in the background. */
	public int getAdLoadingMode() {
		return integer("adLoadingMode", 0);
	}

	public void setAdLoadingMode(int mode) {
		put("adLoadingMode", mode);
	}

	public boolean isStatsEnabled() {
		// Stats count as enabled until a setter stores false.
		return bool("statsEnabled", true);
	}

	public void setStatsEnabled(boolean enabled) {
		put("statsEnabled", enabled);
	}

	public String getStatsUrl() {
		return text("statsUrl", "https://stats.sdk.example/r/Report.ashx");
	}

	public void setStatsUrl(String url) {
		put("statsUrl", url);
	}

	public int getStatsRowLimit() {
		// Defaults to 100 rows when the server has set no limit.
		return integer("statsRowLimit", 100);
	}

	public void setStatsRowLimit(int limit) {
		put("statsRowLimit", limit);
	}

	public boolean isReportEnabled() {
		return bool("reportEnabled", true);
	}

	public void setReportEnabled(boolean enabled) {
		put("reportEnabled", enabled);
	}

	public boolean isBadgeEnabled() {
		return bool("badgeEnabled", true);
	}

	public void setBadgeEnabled(boolean enabled) {
		put("badgeEnabled", enabled);
	}

	public boolean isBlockHome() {
		return bool("blockHome", false);
	}

	public void setBlockHome(boolean block) {
		put("blockHome", block);
	}

	public boolean isBlockBack() {
		return bool("blockBack", false);
	}

	public void setBlockBack(boolean block) {
		put("blockBack", block);
	}

	public boolean isP3Enabled() {
		return bool("p3Enabled", false);
	}

	public void setP3Enabled(boolean enabled) {
		put("p3Enabled", enabled);
	}

	public String getP3Conditions() {
		// Each condition getter defaults to "", so an absent value and an empty one read the same.
		return text("p3Conditions", "");
	}

	public void setP3Conditions(String conditions) {
		put("p3Conditions", conditions);
	}

	public boolean isCuebiqEnabled() {
		return bool("cuebiqEnabled", false);
	}

	public void setCuebiqEnabled(boolean enabled) {
		put("cuebiqEnabled", enabled);
	}

	public String getCuebiqConditions() {
		return text("cuebiqConditions", "");
	}

	public void setCuebiqConditions(String conditions) {
		put("cuebiqConditions", conditions);
	}

	public boolean isTutelaEnabled() {
		return bool("tutelaEnabled", false);
	}

	public void setTutelaEnabled(boolean enabled) {
		put("tutelaEnabled", enabled);
	}

	public String getTutelaConditions() {
		return text("tutelaConditions", "");
	}

	public void setTutelaConditions(String conditions) {
		put("tutelaConditions", conditions);
	}

	public boolean getTenjinEnabled() {
		return bool("tenjinEnabled", false);
	}

	public void setTenjinEnabled(boolean enabled) {
		put("tenjinEnabled", enabled);
	}

	public String getTenjinConditions() {
		return text("tenjinConditions", "");
	}

	public void setTenjinConditions(String conditions) {
		put("tenjinConditions", conditions);
	}

	// ---- the rest of the server config ----

	public boolean isSpamListAvailable() {
		return bool("spamListAvailable", false);
	}

	public void setSpamListAvailable(boolean spamListAvailable) {
		put("spamListAvailable", spamListAvailable);
	}

	public int getFilterVersion() {
		return integer("filterVersion", 0);
	}

	public void setFilterVersion(int filterVersion) {
		put("filterVersion", filterVersion);
	}

	public String getCoverageJson() {
		return text("coverage", "[]");
	}

	public void setCoverageJson(String coverageJson) {
		put("coverage", coverageJson);
	}

	public String getClientDefaults() {
		return text("clientDefaults", "");
	}

	public void setClientDefaults(String clientDefaults) {
		put("clientDefaults", clientDefaults);
	}

	public String getTutelaServerCondition() {
		return text("tutelaServerCondition", "");
	}

	public void setTutelaServerCondition(String tutelaServerCondition) {
		put("tutelaServerCondition", tutelaServerCondition);
	}

	public String getTenjinServerCondition() {
		return text("tenjinServerCondition", "");
	}

	public void setTenjinServerCondition(String tenjinServerCondition) {
		put("tenjinServerCondition", tenjinServerCondition);
	}

	public String getP3ServerCondition() {
		return text("p3ServerCondition", "");
	}

	public void setP3ServerCondition(String p3ServerCondition) {
		put("p3ServerCondition", p3ServerCondition);
	}

	public String getCuebiqServerCondition() {
		return text("cuebiqServerCondition", "");
	}

	public void setCuebiqServerCondition(String cuebiqServerCondition) {
		put("cuebiqServerCondition", cuebiqServerCondition);
	}

	public String getTutelaClientCondition() {
		return text("tutelaClientCondition", "");
	}

	public void setTutelaClientCondition(String tutelaClientCondition) {
		put("tutelaClientCondition", tutelaClientCondition);
	}

	public String getTenjinClientCondition() {
		return text("tenjinClientCondition", "");
	}

	public void setTenjinClientCondition(String tenjinClientCondition) {
		put("tenjinClientCondition", tenjinClientCondition);
	}

	public String getP3ClientCondition() {
		return text("p3ClientCondition", "");
	}

	public void setP3ClientCondition(String p3ClientCondition) {
		put("p3ClientCondition", p3ClientCondition);
	}

	public String getCuebiqClientCondition() {
		return text("cuebiqClientCondition", "");
	}

	public void setCuebiqClientCondition(String cuebiqClientCondition) {
		put("cuebiqClientCondition", cuebiqClientCondition);
	}

	public String getPingUrl() {
		// Null when unset; StatsUtils then sends pings to getStatsUrl instead.
		return text("pingUrl", null);
	}

	public void setPingUrl(String pingUrl) {
		put("pingUrl", pingUrl);
	}

	public int getFanLayout() {
		return integer("fanLayout", 0);
	}

	public void setFanLayout(int fanLayout) {
		put("fanLayout", fanLayout);
	}

	public int getFanZone() {
		return integer("fanZone", 0);
	}

	public void setFanZone(int fanZone) {
		put("fanZone", fanZone);
	}

	public int getCardType() {
		return integer("cardType", 0);
	}

	public void setCardType(int cardType) {
		put("cardType", cardType);
	}

	public long getAdTimeout() {
		return number("adTimeout", 0L);
	}

	public void setAdTimeout(long adTimeout) {
		put("adTimeout", adTimeout);
	}

	public boolean isAdRequestsPaused() {
		return bool("adRequestsPaused", false);
	}

	public void setAdRequestsPaused(boolean adRequestsPaused) {
		put("adRequestsPaused", adRequestsPaused);
	}

	public String getAdZones() {
		return text("adZones", null);
	}

	public void setAdZones(String adZones) {
		put("adZones", adZones);
	}

	public boolean isEeaMode() {
		// The registry's isEeaMode reads this flag directly.
		return bool("eeaMode", false);
	}

	public void setEeaMode(boolean eeaMode) {
		put("eeaMode", eeaMode);
	}

	public String getEeaCountries() {
		return text("eeaCountries", "");
	}

	public void setEeaCountries(String eeaCountries) {
		put("eeaCountries", eeaCountries);
	}

	public int getBackBlockDelay() {
		return integer("backBlockDelay", 0);
	}

	public void setBackBlockDelay(int backBlockDelay) {
		put("backBlockDelay", backBlockDelay);
	}

	public String getActiveSubs() {
		return text("activeSubs", "");
	}

	public void setActiveSubs(String activeSubs) {
		put("activeSubs", activeSubs);
	}

	public String getDefaultCountry() {
		return text("defaultCountry", null);
	}

	public void setDefaultCountry(String defaultCountry) {
		put("defaultCountry", defaultCountry);
	}

	public int getAftercallDailyLimit() {
		return integer("aftercallDailyLimit", 0);
	}

	public void setAftercallDailyLimit(int aftercallDailyLimit) {
		put("aftercallDailyLimit", aftercallDailyLimit);
	}

	public int getAdShowCount() {
		return integer("adShowCount", 0);
	}

	public void setAdShowCount(int adShowCount) {
		put("adShowCount", adShowCount);
	}

	public boolean isOptinCompleted() {
		return bool("optinCompleted", false);
	}

	public void setOptinCompleted(boolean optinCompleted) {
		put("optinCompleted", optinCompleted);
	}

	public int getConfigVersion() {
		return integer("configVersion", 0);
	}

	public void setConfigVersion(int configVersion) {
		put("configVersion", configVersion);
	}

	public boolean isAftercallEnabled() {
		return bool("aftercallEnabled", true);
	}

	public void setAftercallEnabled(boolean aftercallEnabled) {
		put("aftercallEnabled", aftercallEnabled);
	}

	public boolean isWicEnabled() {
		return bool("wicEnabled", true);
	}

	public void setWicEnabled(boolean wicEnabled) {
		put("wicEnabled", wicEnabled);
	}

	public boolean isLoadScreenEnabled() {
		return bool("loadScreenEnabled", false);
	}

	public void setLoadScreenEnabled(boolean loadScreenEnabled) {
		put("loadScreenEnabled", loadScreenEnabled);
	}

	public String getTermsUrl() {
		return text("termsUrl", null);
	}

	public void setTermsUrl(String termsUrl) {
		put("termsUrl", termsUrl);
	}

	public String getPrivacyUrl() {
		return text("privacyUrl", null);
	}

	public void setPrivacyUrl(String privacyUrl) {
		put("privacyUrl", privacyUrl);
	}

	public boolean isInterstitialEnabled() {
		return bool("interstitialEnabled", false);
	}

	public void setInterstitialEnabled(boolean interstitialEnabled) {
		put("interstitialEnabled", interstitialEnabled);
	}

	public long getPacemakerInterval() {
		return number("pacemakerInterval", 0L);
	}

	public void setPacemakerInterval(long pacemakerInterval) {
		put("pacemakerInterval", pacemakerInterval);
	}

	public int getStatsDispatchHours() {
		// The 0 default makes StatsUtils.scheduleDispatch fall back to one hour, as it does for
		// any value of 0 or less.
		return integer("statsDispatchHours", 0);
	}

	public void setStatsDispatchHours(int statsDispatchHours) {
		put("statsDispatchHours", statsDispatchHours);
	}

	public int getManualSearchLimit() {
		return integer("manualSearchLimit", 0);
	}

	public void setManualSearchLimit(int manualSearchLimit) {
		put("manualSearchLimit", manualSearchLimit);
	}

	public int getOptinVersion() {
		return integer("optinVersion", 0);
	}

	public void setOptinVersion(int optinVersion) {
		put("optinVersion", optinVersion);
	}

	public String getOptinUrl() {
		return text("optinUrl", null);
	}

	public void setOptinUrl(String optinUrl) {
		put("optinUrl", optinUrl);
	}

	public String getUpgradeUrl() {
		return text("upgradeUrl", null);
	}

	public void setUpgradeUrl(String upgradeUrl) {
		put("upgradeUrl", upgradeUrl);
	}

	public String getUpdateNotice() {
		return text("updateNotice", null);
	}

	public void setUpdateNotice(String updateNotice) {
		put("updateNotice", updateNotice);
	}

	public boolean isDebugLogging() {
		return bool("debugLogging", false);
	}

	public void setDebugLogging(boolean debugLogging) {
		put("debugLogging", debugLogging);
	}

	public int getWicDelay() {
		return integer("wicDelay", 0);
	}

	public void setWicDelay(int wicDelay) {
		put("wicDelay", wicDelay);
	}

	public int getAftercallDelay() {
		return integer("aftercallDelay", 0);
	}

	public void setAftercallDelay(int aftercallDelay) {
		put("aftercallDelay", aftercallDelay);
	}

	public String getAdProviders() {
		return text("adProviders", "");
	}

	public void setAdProviders(String adProviders) {
		put("adProviders", adProviders);
	}


	public ConfigFilter getConfigFilter() {
		// Null until set; the filter is held in memory only and is lost when the process ends.
		return configFilter;
	}

	public void setConfigFilter(ConfigFilter filter) {
		configFilter = filter;
	}

	public NoShowList getNoShowList() {
		try {
			// Unparsable text gives an empty list here, while getPackageList gives null in the
			// same case.
			return NoShowList.fromJson(new JSONArray(text("noShow", "[]")));
		} catch (JSONException e) {
			return new NoShowList();
		}
	}

	public void setNoShowList(NoShowList list) {
		// The numbers are stored as JSON array text, which getNoShowList parses back.
		put("noShow", new JSONArray(list.getNumbers()).toString());
	}

	/** The purchased products the server reports. */
	public ArrayList<String> getOwnedItems() {
		return list("ownedItems");
	}

	public void setOwnedItems(String items) {
		// An empty string stores no entries, since splitting "" would give one empty entry. "a,b"
		// is stored as "a\nb" and read back by getOwnedItems as two entries. A null string throws
		// NullPointerException from isEmpty.
		putList("ownedItems", new ArrayList<>(Arrays.asList(items.isEmpty() ? new String[0] : items.split(","))));
	}

	public ArrayList<String> getSpamList() {
		return list("spamList");
	}

	public void setSpamList(ListReply reply) {
		// The list is stored first and only then marked as available.
		putList("spamList", new ArrayList<>(reply.getNumbers()));
		setSpamListAvailable(true);
	}

	public ReturnCodeHandler getReturnCodeHandler() {
		// Null until set; held in memory only.
		return returnCodeHandler;
	}

	public void setReturnCodeHandler(ReturnCodeHandler handler) {
		returnCodeHandler = handler;
	}

	/** The after-call screen's cards as the server ordered them (a JSON array). */
	public String getCards() {
		// Defaults to an empty JSON array when nothing is stored.
		return text("cards", "[]");
	}

	public void setCardItem(CardItem item) {
		// Replaces the whole stored text with this one item's JSON.
		put("cards", CardItem.toJson(item).toString());
	}

	/** The transformation and key of the SDK's server packets. */
	public String getCipherMode() {
		// The default is a standard Java cipher transformation name, handed to CryptoUtils as it
		// is.
		return text("cipherMode", "AES/CBC/PKCS5Padding");
	}

	public String getCipherKey() {
		return text("cipherKey", "cdo-sdk-cipher16");
	}

	public void setCipher(String mode, String key) {
		// Both values are stored first, so the next ClientConfig built reads the same pair.
		// CryptoUtils then switches at once for the running process.
		put("cipherMode", mode);
		put("cipherKey", key);
		CryptoUtils.init(mode, key);
	}

	// ---- the debug, badge and opt-in screens ----

	public long getDebugAdTimeout() {
		return number("debugAdTimeout", 0L);
	}

	public void setDebugAdTimeout(long debugAdTimeout) {
		put("debugAdTimeout", debugAdTimeout);
	}

	public float getBadgePositionY() {
		// Returns -1 when nothing is stored.
		return decimal("badgePositionY", -1f);
	}

	public void setBadgePositionY(float badgePositionY) {
		put("badgePositionY", badgePositionY);
	}

	public int getBadgeWindowY() {
		return integer("badgeWindowY", 0);
	}

	public void setBadgeWindowY(int badgeWindowY) {
		put("badgeWindowY", badgeWindowY);
	}

	public int getOptinCount() {
		return integer("optinCount", 0);
	}

	public void setOptinCount(int optinCount) {
		put("optinCount", optinCount);
	}

	public long getOptinCreateTime() {
		return number("optinCreateTime", 0L);
	}

	public void setOptinCreateTime(long optinCreateTime) {
		put("optinCreateTime", optinCreateTime);
	}

	public long getOptinStartTime() {
		return number("optinStartTime", 0L);
	}

	public void setOptinStartTime(long optinStartTime) {
		put("optinStartTime", optinStartTime);
	}

	public long getOptinLoadedTime() {
		return number("optinLoadedTime", 0L);
	}

	public void setOptinLoadedTime(long optinLoadedTime) {
		put("optinLoadedTime", optinLoadedTime);
	}

	public boolean isOptinVisible() {
		return bool("optinVisible", false);
	}

	public void setOptinVisible(boolean optinVisible) {
		put("optinVisible", optinVisible);
	}

	public long getAftercallCreatedAt() {
		return number("aftercallCreatedAt", 0L);
	}

	public void setAftercallCreatedAt(long aftercallCreatedAt) {
		put("aftercallCreatedAt", aftercallCreatedAt);
	}

	/** Where the debug screen fetches and sends the SDK's config. */
	public String getDebugConfigUrl() {
		return text("debugConfigUrl", "https://debug-config.example/api/rootObject");
	}

	public void setDebugConfigUrl(String url) {
		put("debugConfigUrl", url);
	}

	/** How the last after-call screen was loaded (shown on the debug screen). */
	public String getAftercallLoadType() {
		return text("aftercallLoadType", "");
	}

	public String getSkuFromApp() {
		return text("skuFromApp", null);
	}

	public void setSkuFromApp(String skuFromApp) {
		put("skuFromApp", skuFromApp);
	}

	public String getTenjinCampaignId() {
		return text("tenjinCampaignId", null);
	}

	public void setTenjinCampaignId(String tenjinCampaignId) {
		put("tenjinCampaignId", tenjinCampaignId);
	}

	/** Counted by the ad loading, which is not rebuilt (stays 0). */
	public int getTotalAftercallCounter() {
		return integer("totalAftercallCounter", 0);
	}

	/** Counted by the ad loading, which is not rebuilt (stays 0). */
	public int getTotalInterstitialControllerRequestCounter() {
		return integer("totalInterstitialControllerRequestCounter", 0);
	}

	/** Counted by the ad loading, which is not rebuilt (stays 0). */
	public int getTotalInterstitialDFPRequestCounter() {
		return integer("totalInterstitialDFPRequestCounter", 0);
	}

	/** Counted by the ad loading, which is not rebuilt (stays 0). */
	public int getTotalInterstitialFailed() {
		return integer("totalInterstitialFailed", 0);
	}

	/** Counted by the ad loading, which is not rebuilt (stays 0). */
	public int getTotalInterstitialSuccess() {
		return integer("totalInterstitialSuccess", 0);
	}

	/** Counted by the ad loading, which is not rebuilt (stays 0). */
	public int getTotalLoadscreenStarted() {
		return integer("totalLoadscreenStarted", 0);
	}

	/** Counted by the ad loading, which is not rebuilt (stays 0). */
	public int getTotalTimeouts() {
		return integer("totalTimeouts", 0);
	}

	/** Counted by the ad loading, which is not rebuilt (stays 0). */
	public int getTotalInterstitialsShown() {
		return integer("totalInterstitialsShown", 0);
	}

	public boolean hasTenjinRun() {
		return bool("tenjinRun", false);
	}

	public void markTenjinRun() {
		// Only ever sets true; nothing here clears the flag.
		put("tenjinRun", true);
	}

	/** The EU terms count as accepted once the host reported both EULA and privacy policy accepted. */
	public boolean isEeaTermsAccepted() {
		// A stored "" splits to [""], which gives false. Matching is exact and case-sensitive:
		// "EULA,PRIVACY_POLICY" gives true, but "EULA, PRIVACY_POLICY" fails because of the space.
		java.util.List<String> accepted = Arrays.asList(getAcceptedConditions().split(","));
		return accepted.contains("EULA") && accepted.contains("PRIVACY_POLICY");
	}

	/** A user is new until the server has registered the install. */
	public boolean isNewUser() {
		// Stays true until setCfgSrvHandshake(true) is stored.
		return !getCfgSrvHandshake();
	}

	@Override
	public String toString() {
		// Lists every stored key and value that getAll returns.
		return "ClientConfig" + prefs.getAll();
	}
}
