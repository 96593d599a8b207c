/*
 * Plain mutable holder for the user's profile plus a pair of static converters to and from
 * org.json objects. toJson writes each String field with putOpt, so a null field leaves its key
 * out, while the two flags and the backup count are always written. fromJson reads each String key
 * back with a null fallback, so an absent key becomes null again and a toJson/fromJson round trip
 * keeps every String field. Absent flags read as false and an absent count as 0. Neither converter
 * checks its argument for null.
 */
package com.bridebex.caller.id.communication.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's account and profile. ConfigStore keeps its JSON form (toJson/fromJson) under
 * "User object"; the keys are the server's names for the same fields. The alias is the login e-mail
 * or social id and the type is the login type ("normal", "facebook" or "google").
 */
public class User {
	/**
	 * Stored under the JSON key "usid"; the other fields use their own hyphenated keys, e.g.
	 * firstName as "first-name".
	 */
	private String userId;
	private String alias;
	private String type;
	private String firstName;
	private String lastName;
	private String nickName;
	private String street;
	private String zip;
	private String city;
	private String state;
	private String phone;
	private String birthday;
	private String gender;
	private String businessName;
	private String businessCategory;
	private String imageUrl;
	/**
	 * Kept as "public" in JSON.
	 */
	private boolean publicProfile;
	private boolean phoneVerified;
	/**
	 * Written as a JSON number under "backup-count"; fromJson reads it with optInt, so a missing
	 * key gives 0.
	 */
	private int backupCount;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getBusinessCategory() {
		return businessCategory;
	}

	public void setBusinessCategory(String businessCategory) {
		this.businessCategory = businessCategory;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public boolean isPublicProfile() {
		return publicProfile;
	}

	public void setPublicProfile(boolean publicProfile) {
		this.publicProfile = publicProfile;
	}

	public boolean isPhoneVerified() {
		return phoneVerified;
	}

	public void setPhoneVerified(boolean phoneVerified) {
		this.phoneVerified = phoneVerified;
	}

	public int getBackupCount() {
		return backupCount;
	}

	public void setBackupCount(int backupCount) {
		this.backupCount = backupCount;
	}

	/**
	 * Null fields are left out.
	 */
	public static JSONObject toJson(User user) {
		// user must not be null: the first putOpt dereferences it, and the NullPointerException is
		// not caught.
		JSONObject json = new JSONObject();
		try {
			// putOpt skips the put when the value is null, so a user with only userId "42" set
			// gives {"usid":"42","public":false,"phone-verified":false,"backup-count":0}.
			json.putOpt("usid", user.userId);
			json.putOpt("alias", user.alias);
			json.putOpt("type", user.type);
			json.putOpt("first-name", user.firstName);
			json.putOpt("last-name", user.lastName);
			json.putOpt("nick-name", user.nickName);
			json.putOpt("street", user.street);
			json.putOpt("zip", user.zip);
			json.putOpt("city", user.city);
			json.putOpt("state", user.state);
			json.putOpt("phone", user.phone);
			json.putOpt("birthday", user.birthday);
			json.putOpt("gender", user.gender);
			json.putOpt("business-name", user.businessName);
			json.putOpt("business-category", user.businessCategory);
			json.putOpt("image-url", user.imageUrl);
			// put, not putOpt: primitives are never null, so these three keys appear in every
			// result.
			json.put("public", user.publicProfile);
			json.put("phone-verified", user.phoneVerified);
			json.put("backup-count", user.backupCount);
		} catch (JSONException e) {
			// the keys are fixed and no value is a non-finite number
		}
		return json;
	}

	public static User fromJson(JSONObject json) {
		User user = new User();
		// The null fallback turns an absent key into a null field, matching the keys toJson leaves
		// out.
		user.userId = json.optString("usid", null);
		user.alias = json.optString("alias", null);
		user.type = json.optString("type", null);
		user.firstName = json.optString("first-name", null);
		user.lastName = json.optString("last-name", null);
		user.nickName = json.optString("nick-name", null);
		user.street = json.optString("street", null);
		user.zip = json.optString("zip", null);
		user.city = json.optString("city", null);
		user.state = json.optString("state", null);
		user.phone = json.optString("phone", null);
		user.birthday = json.optString("birthday", null);
		user.gender = json.optString("gender", null);
		user.businessName = json.optString("business-name", null);
		user.businessCategory = json.optString("business-category", null);
		user.imageUrl = json.optString("image-url", null);
		// optBoolean yields false for an absent key, the same as a never-set flag, so after
		// reading, absent and false cannot be told apart.
		user.publicProfile = json.optBoolean("public");
		user.phoneVerified = json.optBoolean("phone-verified");
		user.backupCount = json.optInt("backup-count");
		return user;
	}
}
