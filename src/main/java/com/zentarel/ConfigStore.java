/*
 * Persists app settings and the signed-in user's profile in Android SharedPreferences, keeping an
 * in-memory copy of most values in fields. The constructor loads most values once through
 * loadFromPrefs and then loadUserPrefs, and getters for those values return the cached field. A
 * few getters read storage on every call instead: window timing and placement, the contact-book
 * and no-result flags, first launch, the explore indicator, the clear-logs date and the spinner
 * position. Setters commit their key immediately, after updating the cached field where there is
 * one. Every key lives in the "adContainer" file except window placement, which has its own file,
 * and setUser also forwards the user's gender and birthday to Calldorado as targeting options.
 */
package com.zentarel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calldorado.Calldorado;
import com.bridebex.caller.id.communication.model.User;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint check on unfinished editors; every editor opened in this class is committed
 * in the same method.
 */
@SuppressLint("CommitPrefEdits")
public class ConfigStore {

    /**
     * Like clearLogsDate, overwritten from storage by its getter on every read, so the field only
     * mirrors the last stored value.
     */
    private int exploreIndicator;
    private long clearLogsDate;
    /**
     * Kept as one string, loaded at construction and replaced whole by setNotifications.
     */
    private String notifications;
    private int minAgeRange;
    private int maxAgeRange;
    /**
     * Used for every SharedPreferences lookup, so it must be set before loadFromPrefs runs; it is
     * held for the object's lifetime.
     */
    private Context context;

    /**
     * Most field initializers double as the defaults passed to SharedPreferences getters in the
     * load methods, so a key never written keeps the value set here.
     */
    private boolean cfgEnabled = false;
    private String guid;
    private int premium;
    private boolean loginSkipped = false;
    private String loginType;
    private Boolean loggedInNew = false;
    private boolean profileCompleted;
    private String userPassword;
    private Boolean hasSkippedProfileUpdate = false;
    private int settingsLastWicPosition = 0;
    private boolean firstLaunch;
    private User user;

    /**
     * -1 is both the starting value and the default handed to getInt, so the window getters return
     * -1 until a value is stored.
     */
    private int windowDisplayTime = -1;
    private int windowPlacement = -1;

    /**
     * These three start true, so they stay true until a stored false replaces them.
     */
    private boolean cfgEnabledEx = true;
    private boolean contactUpdateNameEnabled;
    private boolean showWindowWhenFoundInContactBook = true;
    private boolean showNoResultScreen = true;

    /**
     * Public like cfgComplete; assigning it directly changes only this object and writes nothing
     * to storage.
     */
    public boolean notificationSet = false;
    private boolean notificationRatingPlaystore = false;
    private boolean notificationFacebook = false;
    private boolean notificationShare = false;
    /**
     * Loaded once at construction; incrementEventCount adds to this copy rather than to a fresh
     * read.
     */
    private int eventCount = 0;
    private boolean notificationEnabled;

    /**
     * Profile strings default to empty, except nickName, socialId and fullName, which stay null
     * when no value is stored.
     */
    private String firstName = "";
    private String lastName = "";
    private String nickName;
    private String address = "";
    private String zip = "";
    private String city = "";
    private String socialId;
    private String fullName;
    private String gender = "";
    private String birthday = "";
    private String email = "";
    private String phoneNumber = "";
    private String profilePictureUrl = "";
    private Boolean phoneIsBusiness = false;
    private Boolean isMerged = false;

    private int bannerFreeOfferCount = 0;
    private Boolean previousLoggedIn = false;
    public boolean cfgComplete = false;


    /**
     * populates our settings
     *
     * @param context any context
     */
    public ConfigStore(Context context) {
        super();
        this.context = context;
        // Loads every cached value at once, so field-backed getters reflect storage as of
        // construction plus this instance's own setter calls.
        loadFromPrefs();
    }

    /**
     * container to preset settings from storage
     */
    private void loadFromPrefs() {
        // The "adContainer" file holds every key read here and nearly every key this class writes.
        SharedPreferences s = context.getSharedPreferences("adContainer",
                Context.MODE_PRIVATE);
        // Each read passes the field's current value as default, so a missing key leaves the
        // initializer value in place.
        cfgEnabledEx = s.getBoolean("cfgEnabledEx",cfgEnabledEx);
        cfgEnabled = s.getBoolean("cfgEnabled", cfgEnabled);
        // getPremium assigns the field itself and may rewrite a boolean stored under the key; the
        // assignment here only repeats its result.
        premium = getPremium();
        contactUpdateNameEnabled = s.getBoolean("cfgContactUpdateName", contactUpdateNameEnabled);
        guid = s.getString("cfgGuid", guid);
        // The user is kept as a JSON string under "User object", the same key setUser writes.
        String userString = s.getString("User object", "");
        // A JSONException is swallowed, leaving user at its previous value, which is null when
        // called from the constructor.
        try {
            user = User.fromJson(new JSONObject(userString));
        } catch (JSONException e) {
        }

        cfgComplete = s.getBoolean("cfgComplete", cfgComplete);
        previousLoggedIn = s.getBoolean("previous_logged_in", previousLoggedIn);

        // Runs last and reopens the same file for login, profile and notification values.
        loadUserPrefs();
    }

    /**
     * Reads login state, profile details and notification counters into their fields; each key
     * must match the one its setter writes exactly, since a mismatch hides the stored value and
     * the default is used instead.
     */
    private void loadUserPrefs() {
        SharedPreferences s = context.getSharedPreferences("adContainer", Context.MODE_PRIVATE);
        loginSkipped = s.getBoolean("loginSkipped", loginSkipped);
        loginType = s.getString("loginType", loginType);
        loggedInNew = s.getBoolean("loggedInNew", loggedInNew);
        profileCompleted = s.getBoolean("profileCompleted", profileCompleted);
        firstName = s.getString("userFirst", firstName);
        lastName = s.getString("userLast", lastName);
        nickName = s.getString("userNickName", nickName);
        socialId = s.getString("userSocialId", socialId);
        fullName = s.getString("userFullName", fullName);
        gender = s.getString("userGender", gender);
        birthday = s.getString("userBirthday", birthday);
        email = s.getString("userEmail", email);
        userPassword = s.getString("userPassword", userPassword);
        minAgeRange = s.getInt("userMinAgeRange", minAgeRange);
        maxAgeRange = s.getInt("userMaxAgeRange", maxAgeRange);
        phoneNumber = s.getString("userPhoneNumber", phoneNumber);
        phoneIsBusiness = s.getBoolean("userPhoneIsBusiness", phoneIsBusiness);
        address = s.getString("userAddress", address);
        zip = s.getString("userZip", zip);
        isMerged = s.getBoolean("userIsMerged", isMerged);
        city = s.getString("userCity", city);
        profilePictureUrl = s.getString("userProfilePictureUrl", profilePictureUrl);
        hasSkippedProfileUpdate = s.getBoolean("hasSkipedProfileUpdate", hasSkippedProfileUpdate);
        settingsLastWicPosition = s.getInt("settingsLastWICPosition", settingsLastWicPosition);

        notifications = s.getString("notifications", notifications);

        notificationSet = s.getBoolean("notificationSet", notificationSet);
        notificationRatingPlaystore = s.getBoolean("notificationRatingPlaystore", notificationRatingPlaystore);
        notificationFacebook = s.getBoolean("notificationFacebook", notificationFacebook);
        notificationShare = s.getBoolean("notificationShare", notificationShare);
        eventCount = s.getInt("eventCount", eventCount);
        bannerFreeOfferCount = s.getInt("bannerFreeOfferCount", bannerFreeOfferCount);

        // Unlike the reads around it, this one ignores the field and defaults to true, so
        // notifications count as enabled until false is stored.
        notificationEnabled = s.getBoolean("notificationEnabled", true);
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    /**
     * Updates the cached field, then writes the key with commit, which blocks until the write
     * finishes; the other setters follow the same pattern.
     */
    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;

        SharedPreferences s = context.getSharedPreferences("adContainer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = s.edit();
        editPrefs.putBoolean("notificationEnabled", notificationEnabled);
        editPrefs.commit();
    }

    public boolean isNotificationSet() {
        return notificationSet;
    }

    public void setNotificationSet(boolean notificationSet) {
        this.notificationSet = notificationSet;
        SharedPreferences s = context.getSharedPreferences("adContainer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = s.edit();
        editPrefs.putBoolean("notificationSet", notificationSet);
        editPrefs.commit();
    }


    public boolean isCfgEnabled() {
        return this.cfgEnabled;
    }

    public void setCfgEnabled(boolean cfgEnabled) {
        this.cfgEnabled = cfgEnabled;

        SharedPreferences s = context.getSharedPreferences("adContainer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = s.edit();
        editPrefs.putBoolean("cfgEnabled", cfgEnabled);
        Log.d("Config", "setCfgHelpOverlayShown: SavedToShared " + cfgEnabled);
        editPrefs.commit();
    }

    public Boolean getLoggedInNew() {
        return loggedInNew;
    }

    /**
     * putBoolean takes a primitive, so passing null throws NullPointerException while unboxing,
     * after the field has already been set to null and before anything is written.
     */
    public void setLoggedInNew(Boolean loggedInNew) {
        this.loggedInNew = loggedInNew;

        SharedPreferences s = context.getSharedPreferences("adContainer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = s.edit();
        editPrefs.putBoolean("loggedInNew", loggedInNew);
        editPrefs.commit();
    }

    public boolean isProfileCompleted() {
        return profileCompleted;
    }

    public void setProfileCompleted(boolean profileCompleted) {
        this.profileCompleted = profileCompleted;

        SharedPreferences s = context.getSharedPreferences("adContainer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = s.edit();
        editPrefs.putBoolean("profileCompleted", profileCompleted);
        editPrefs.commit();
    }

    /**
     * No getter exists for this flag; readers use the public field, which reflects this setter and
     * the constructor's load.
     */
    public void setCfgComplete(boolean cfgComplete) {
        this.cfgComplete = cfgComplete;

        SharedPreferences s = context.getSharedPreferences("adContainer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = s.edit();
        editPrefs.putBoolean("cfgComplete", cfgComplete);
        editPrefs.commit();
    }

    public String getNotifications() {
        return notifications;
    }

    /**
     * A null argument makes putString act as a remove, so a later load falls back to the field's
     * default.
     */
    public void setNotifications(String notifications) {
        this.notifications = notifications;

        SharedPreferences s = context.getSharedPreferences("adContainer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = s.edit();
        editPrefs.putString("notifications", notifications);
        editPrefs.commit();

    }

    /**
     * Reads the premium value from storage on each call and caches it. If the key holds a boolean,
     * getInt throws ClassCastException and the catch maps true to 1 and false to 0; for example a
     * stored true returns 1.
     */
    public int getPremium() {

        SharedPreferences s = context.getSharedPreferences("adContainer",
                Context.MODE_PRIVATE);
        int premiuminteger = 0;

        try {
            // Defaults to the current field, so a missing key keeps the last known value, which is
            // 0 at first.
            premium = s.getInt("cfgPremium", premium);

        } catch (ClassCastException e) {
            // older versions stored this flag as a boolean; migrate it to an int
            premiuminteger = s.getBoolean("cfgPremium", false) ? 1 : 0;
            // setPremium overwrites the key as an int and updates the field, so the next call
            // takes the try path.
            setPremium(premiuminteger);

        }
        return premium;
    }

    public void setPremium(int premium) {
        this.premium = premium;

        SharedPreferences s = context.getSharedPreferences("adContainer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = s.edit();
        // Removing and then putting in one commit leaves an int under the key even when it held a
        // boolean.
        editPrefs.remove("cfgPremium");
        editPrefs.putInt("cfgPremium", premium);
        editPrefs.commit();
    }

    public int getWindowDisplayTime() {
        SharedPreferences s = context.getSharedPreferences("adContainer",
                Context.MODE_PRIVATE);
        // Read again on every call, so a value committed by another ConfigStore instance in the
        // same process is seen here.
        windowDisplayTime = s.getInt("windowDisplayTime", windowDisplayTime);

        return windowDisplayTime;
    }

    public void setWindowDisplayTime(int windowDisplayTime) {
        // The field is updated, but getWindowDisplayTime re-reads storage, so the committed value
        // is what callers see.
        this.windowDisplayTime = windowDisplayTime;

        SharedPreferences s = context.getSharedPreferences("adContainer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = s.edit();
        editPrefs.putInt("windowDisplayTime", windowDisplayTime);
        editPrefs.commit();
    }

    public int getWindowPlacement() {

        // Window placement lives in its own "windowPlacement" file, apart from "adContainer"; the
        // getter and setter must use the same file name.
        SharedPreferences s = context.getSharedPreferences("windowPlacement",
                Context.MODE_PRIVATE);
        windowPlacement = s.getInt("windowPlacement", windowPlacement);

        return windowPlacement;
    }

    public void setWindowPlacement(int windowPlacement) {
        this.windowPlacement = windowPlacement;

        SharedPreferences s = context.getSharedPreferences("windowPlacement", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = s.edit();
        editPrefs.putInt("windowPlacement", windowPlacement);
        editPrefs.commit();
    }

    /**
     * Returns the value cached at construction or by the setter; it starts true.
     */
    public boolean isCfgEnabledEx() {
        return cfgEnabledEx;
    }

    public void setCfgEnabledEx(boolean cfgEnabledEx) {
        this.cfgEnabledEx = cfgEnabledEx;

        SharedPreferences s = context.getSharedPreferences("adContainer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = s.edit();
        editPrefs.putBoolean("cfgEnabledEx", cfgEnabledEx);
        editPrefs.commit();
    }

    /**
     * These two flags are re-read on every call, defaulting to the last cached value, which is
     * true initially.
     */
    public boolean isShowWindowWhenFoundInContactBook() {
        SharedPreferences s = context.getSharedPreferences("adContainer", Context.MODE_PRIVATE);
        showWindowWhenFoundInContactBook = s.getBoolean("showWindowWhenFoundInContactBook", showWindowWhenFoundInContactBook);
        return showWindowWhenFoundInContactBook;
    }

    public boolean isShowNoResultScreen() {
        SharedPreferences s = context.getSharedPreferences("adContainer", Context.MODE_PRIVATE);
        showNoResultScreen = s.getBoolean("showNoResultScreen", showNoResultScreen);
        return showNoResultScreen;
    }

    /**
     * Stores the argument under "showWindowWhenFoundInContactBook"; setShowNoResultScreen handles
     * the other flag.
     */
    public void setShowWindowWhenFoundInContactBook(boolean showNoResultScreen) {
        this.showWindowWhenFoundInContactBook = showNoResultScreen;

        SharedPreferences s = context.getSharedPreferences("adContainer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = s.edit();
        editPrefs.putBoolean("showWindowWhenFoundInContactBook", showWindowWhenFoundInContactBook);
        editPrefs.commit();
    }

    public void setShowNoResultScreen(boolean showNoResultScreen) {
        this.showNoResultScreen = showNoResultScreen;

        SharedPreferences s = context.getSharedPreferences("adContainer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = s.edit();
        editPrefs.putBoolean("showNoResultScreen", showNoResultScreen);
        editPrefs.commit();
    }

    public boolean isFirstLaunch() {
        SharedPreferences s = context.getSharedPreferences("adContainer", Context.MODE_PRIVATE);
        // Defaults to true rather than to the field, so this returns true until setFirstLaunch
        // stores a value.
        firstLaunch = s.getBoolean("first_launch", true);
        return firstLaunch;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;

        SharedPreferences s = context.getSharedPreferences("adContainer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = s.edit();
        editPrefs.putBoolean("first_launch", firstLaunch);
        editPrefs.commit();
    }

    /**
     * Returns the user loaded at construction or last passed to setUser; null if none could be
     * parsed.
     */
    public User getUser() {
        return user;
    }

    /**
     * Saves the user as JSON, then passes gender and birthday as targeting options to
     * Calldorado.setTargeting. A null user stores null under "User object", which the editor treats as
     * removing the key. With a null user, no targeting call is made.
     */
    public void setUser(User user) {
        this.user = user;

        String userJson = null;

        if (user != null) {
            // The JSON is built through the user's own toJson, then stored as text.
            userJson = user.toJson(user).toString();
        }

                SharedPreferences s = context.getSharedPreferences("adContainer", Context.MODE_PRIVATE);

                SharedPreferences.Editor editPrefs = s.edit();
                editPrefs.putString("User object", userJson);
                editPrefs.commit();


                 // Starts empty on each call, so only the options found on this user are passed.
                 HashMap<Calldorado.TargetingOption, String> calldoradoTarget = new HashMap<>();

        if (user != null) {

            if (user.getGender() != null) {
                calldoradoTarget.put(Calldorado.TargetingOption.Gender, user.getGender());
            }

            // Logged only; the birthday itself is handled by formatBirthday below.
            if (user.getBirthday() != null) {

                Logger.logDebug( "Config", "user.getbirthday() = " + user.getBirthday());
            }
            // formatBirthday returns null only when it rejects the input, such as more than three
            // dotted parts; a user without a birthday gives an empty string, which is still added
            // as BirthDate. For "17.05.1990" the option is "17-05-1990", computed again for the
            // put with the same result.
            String cal = formatBirthday(user);

            if (cal != null) {

                calldoradoTarget.put(Calldorado.TargetingOption.BirthDate, formatBirthday(user));
            }

                // Sent once per setUser call with a non-null user, even when the map is empty.
                Calldorado.setTargeting(context, calldoradoTarget);


                }
        }



    /**
     * Turns a dotted day.month.year birthday (as the login and sign-up screens store it) into
     * day-month-year, for example "17.05.1990" gives "17-05-1990". A value without a dot is returned
     * unchanged. A null user or birthday yields "". Fewer than three parts leave the missing pieces
     * empty: "17.05" gives "17-05-".
     */
    private String formatBirthday(User user) {
        if (user != null) {
            String birthday = user.getBirthday();

            if (birthday != null) {
                Logger.logDebug("Config", "user.getBirthday() = " + user.getBirthday());

                if (birthday.contains(".")) {

                    // The dot is escaped because split takes a regular expression; trailing empty
                    // parts are dropped, so "17.05." splits into two parts.
                    String[] calparts = user.getBirthday().split("\\.");

                    String day = "";
                    String month = "";
                    String year = "";

                    // Parts are taken by position with no check on their contents or length, so
                    // "1.2.90" gives "1-2-90".
                    for (int i = 0; i < calparts.length; i++) {
                        if (i == 0) {

                            if (calparts[i] != null) {

                                day = calparts[i];
                            } else {
                                return null;
                            }


                        } else if (i == 1) {

                            if (calparts[i] != null) {

                                month = calparts[i];
                            } else {
                                return null;
                            }

                        } else if (i == 2) {

                            if (calparts[i] != null) {

                                year = calparts[i];
                            } else {
                                return null;
                            }

                        } else {
                            // more than three parts is not a valid date
                            return null;
                        }
                    }

                    // No padding or reordering is applied; each part keeps its text exactly as
                    // split.
                    return day + "-" + month + "-" + year;

                } else {
                    // A value such as "1990-05-17" is returned as is.
                    return birthday;
                }

            }
        }
        return "";
    }

    public int getExploreIndicator() {
        SharedPreferences s = context.getSharedPreferences("adContainer", Context.MODE_PRIVATE);
        // Defaults to 1 when never stored, ignoring the field; re-read on every call.
        exploreIndicator = s.getInt("explore_indicator", 1);
        return exploreIndicator;
    }

    public void setExploreIndicator(int exploreIndicator) {
        this.exploreIndicator = exploreIndicator;

        SharedPreferences s = context.getSharedPreferences("adContainer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = s.edit();
        editPrefs.putInt("explore_indicator", exploreIndicator);
        editPrefs.commit();
    }

    public long getClearLogsDate() {
        SharedPreferences s = context.getSharedPreferences("adContainer", Context.MODE_PRIVATE);
        // Defaults to 0 when never set; re-read on every call.
        clearLogsDate = s.getLong("clear_logs_date", 0l);
        return clearLogsDate;
    }

    public void setClearLogsDate(long clearLogsDate) {
        this.clearLogsDate = clearLogsDate;

        SharedPreferences s = context.getSharedPreferences("adContainer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = s.edit();
        editPrefs.putLong("clear_logs_date", clearLogsDate);
        editPrefs.commit();
    }

    /**
     * These three notification flags return the values loaded at construction or set on this
     * instance; they are not re-read.
     */
    public boolean isNotificationRatingPlaystore() {
        return notificationRatingPlaystore;
    }

    public void setNotificationRatingPlaystore(boolean notificationRatingPlaystore) {
        this.notificationRatingPlaystore = notificationRatingPlaystore;
        SharedPreferences s = context.getSharedPreferences("adContainer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = s.edit();
        editPrefs.putBoolean("notificationRatingPlaystore", notificationRatingPlaystore);
        editPrefs.commit();
    }

    public boolean isNotificationFacebook() {
        return notificationFacebook;
    }

    public void setNotificationFacebook(boolean notificationFacebook) {
        this.notificationFacebook = notificationFacebook;
        SharedPreferences s = context.getSharedPreferences("adContainer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = s.edit();
        editPrefs.putBoolean("notificationFacebook", notificationFacebook);
        editPrefs.commit();
    }

    public boolean isNotificationShare() {
        return notificationShare;
    }

    public void setNotificationShare(boolean notificationShare) {
        this.notificationShare = notificationShare;
        SharedPreferences s = context.getSharedPreferences("adContainer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = s.edit();
        editPrefs.putBoolean("notificationShare", notificationShare);
        editPrefs.commit();
    }

    /**
     * No field backs this value; it is read from storage on every call and defaults to 0.
     */
    public int getExploreSpinnerSelectedPosition() {
        SharedPreferences s = context.getSharedPreferences("adContainer", Context.MODE_PRIVATE);
        return s.getInt("explore_spinner_selected_position", 0);
    }

    public void setExploreSpinnerSelectedPosition(int position) {

        SharedPreferences s = context.getSharedPreferences("adContainer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = s.edit();
        editPrefs.putInt("explore_spinner_selected_position", position);
        editPrefs.commit();
    }

    public int getEventCount() {
        return eventCount;
    }

    /**
     * Adds one to the cached count and commits it; increments committed by other instances after
     * construction are not seen, and past Integer.MAX_VALUE the int wraps to a negative number.
     */
    public void incrementEventCount() {
        eventCount = eventCount + 1;
        SharedPreferences s = context.getSharedPreferences("adContainer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = s.edit();
        editPrefs.putInt("eventCount", eventCount);
        editPrefs.commit();
    }
}
