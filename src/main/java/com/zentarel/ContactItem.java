/*
 * A serializable record of one lookup result: scalar details plus lists of categories, addresses,
 * phones, emails and URLs, converted to and from an org.json object. fromJson reads every key
 * inside its own try block, so a missing or mistyped key leaves that field at the default set here
 * and parsing carries on with the next key. toJson writes the same key names back, which lets the
 * output be read again by fromJson. The static add helpers append to the lists of a given item,
 * and toString flattens everything into one line for logging.
 */
package com.zentarel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactItem implements Serializable  {
	private String id = null;
	private String subtitle = null;
	/**
	 * Starts as "unknown"; fromJson replaces it, and the business flag is derived from it there.
	 */
	private String type = "unknown";
	private String name = "";
	private String datasourceId = "";
	private String datasourceName = "";
	private String deeplink = "";
	private String datasourceUrl = "";
	
	private ArrayList<String> categories = new ArrayList<String>();
	private ArrayList<Address3> addresses = new ArrayList<Address3>();
	private ArrayList<PhoneNumber> phones = new ArrayList<PhoneNumber>();
	private ArrayList<EmailAddress> emails = new ArrayList<EmailAddress>();
	private ArrayList<Url2> urls = new ArrayList<Url2>();
	private List<ContactLookup> contacts = null;
	private float rating = 0.0f;
	/**
	 * The flags are boxed Booleans, so isBusiness compares with Boolean.TRUE rather than unboxing.
	 */
	private Boolean ratingEnabled = false;
	private Boolean business = false;
	private Boolean spam = false;
	private String targetInfo = null;
	/**
	 * Both start at -1, and in this class only toString reads them.
	 */
	private Integer spamRating = -1;
	private Integer listPosition = -1;
	private Boolean tbContact = false;
	private Long firstSeen = null;
	private Long lastSeen = null;
	private int rank = 0;
	private Boolean visible = true;
	
	public Boolean getSpam() {
		return spam;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getId() {
		return id;
	}
	public String getType() {
		return type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDatasourceId() {
		return datasourceId;
	}
	public String getDatasourceName() {
		return datasourceName;
	}
	public void setDatasourceName(String datasourceName) {
		this.datasourceName = datasourceName;
	}
	public String getDeeplink() {
		return deeplink;
	}
	public String getDatasourceUrl() {
		return datasourceUrl;
	}
	public ArrayList<String> getCategories() {
		return categories;
	}
	public ArrayList<Address3> getAddresses() {
		return addresses;
	}
	public ArrayList<PhoneNumber> getPhones() {
		return phones;
	}
	public void setPhones(ArrayList<PhoneNumber> phones) {
		this.phones = phones;
	}
	public ArrayList<EmailAddress> getEmails() {
		return emails;
	}
	public ArrayList<Url2> getUrls() {
		return urls;
	}
	public float getRating() {
		return rating;
	}
	public Boolean getRatingEnabled() {
		return ratingEnabled;
	}
	
	/**
	 * Returns without change when the item is null; the address is added as given.
	 */
	public static void addAddress(ContactItem item, Address3 address) {
		if (item != null) {
			item.addresses.add(address);
		}
	}
	
	/**
	 * A null phone is skipped, so lists filled through this helper hold no null entries.
	 */
	public static void addPhone(ContactItem item, PhoneNumber phone) {
		if (phone != null) {
			item.phones.add(phone);
		}
	}
	
	public static void addEmail(ContactItem item, EmailAddress email) {
		if (email != null) {
			item.emails.add(email);
		}
	}
	
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("Item [");
		builder.append("id=");
		builder.append(id);
		builder.append(", type=");
		builder.append(type);
		builder.append(", name=");
		builder.append(name);
		builder.append(", datasource_id=");
		builder.append(datasourceId);
		builder.append(", datasource_name=");
		builder.append(datasourceName);
		builder.append(", deeplink=");
		builder.append(deeplink);
		builder.append(", datasource_url=");
		builder.append(datasourceUrl);
		builder.append(", tbContact=");
		builder.append(tbContact);
		
		for(String category : categories){
			builder.append(", category=");
			builder.append(category);
		}

		for(Address3 address : addresses) {
			builder.append(address.toString());
		}
		
		for(PhoneNumber phone : phones){
			builder.append(phone);
		}
		
		for(EmailAddress email : emails){
			builder.append(email.toString());
		}
		
		for(Url2 url : urls) {
			builder.append(url.toString());
		}
		
		builder.append(", rating=");
		builder.append(rating);
		builder.append(", ratingEnabled=");
		builder.append(ratingEnabled);
		builder.append(", isBusiness=");
		builder.append(business);
		builder.append(", targetInfo=");
		builder.append(targetInfo);
		builder.append(", spamRating=");
		builder.append(spamRating);
		builder.append(", listPosition=");
		builder.append(listPosition);
		builder.append("]");

		return builder.toString();
	}
	
	/**
	 * A key whose value is absent or of the wrong type only skips that one field, so an empty JSON
	 * object yields an item with every default, such as type "unknown" and an empty name.
	 */
	public static ContactItem fromJson(JSONObject jsonObject) {
		ContactItem item = new ContactItem();
		
		try {
			item.id = jsonObject.getString("id");
		} catch (JSONException e1) {
		}
		try {
			item.type = jsonObject.getString("type");
			// Set only when "type" is present: "Business" gives true, "person" gives false, and a
			// missing "type" leaves false.
			item.business = "business".equalsIgnoreCase(item.type);
		} catch (JSONException e1) {
		}
		try {
			item.name = jsonObject.getString("name");
		} catch (JSONException e1) {
		}
		try {
			item.spam = jsonObject.getBoolean("spam");
		} catch (JSONException e) {
		}
		try {
			// Read as a string and parsed, so "4.5" gives 4.5f, while "n/a" throws
			// NumberFormatException and leaves 0.0.
			item.rating = Float.parseFloat(jsonObject.getString("rating"));
		} catch (JSONException e) {
		} catch (NumberFormatException e) {
		}
		
		try {
			item.ratingEnabled = jsonObject.getBoolean("rating_enable");
			Logger.logDebug("Item", "ratingEnabled " + jsonObject.getBoolean("rating_enable"));
		} catch (JSONException e1) {
		}
		
		try {
			item.datasourceId = jsonObject.getString("datasource_id");
		} catch (JSONException e1) {
		}
		try {
			item.datasourceName = jsonObject.getString("datasource_name");
		} catch (JSONException e1) {
		}
		try {
			item.deeplink = jsonObject.getString("deeplink");
		} catch (JSONException e1) {
		}
		try {
			item.datasourceUrl = jsonObject.getString("datasource_url");
		} catch (JSONException e1) {
		}
		try {
			JSONArray catArray = jsonObject.getJSONArray("category");
			// If one element cannot be read, the exception ends the loop, keeping the elements
			// already added and skipping the rest of that array.
			for(int i = 0; i < catArray.length(); i++){
				item.categories.add(catArray.getString(i));
			}
		} catch (JSONException e) {
		}
		try {
			JSONArray addrArray = jsonObject.getJSONArray("addresses");
			for(int i = 0; i < addrArray.length(); i++){
				item.addresses.add(Address3.fromJson(addrArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
		}
		try {
			JSONArray phonesArray = jsonObject.getJSONArray("phones");
			for(int i = 0; i < phonesArray.length(); i++){
				item.phones.add(PhoneNumber.fromJson(phonesArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
		}
		try {
			JSONArray emailsArray = jsonObject.getJSONArray("emails");
			for(int i = 0; i < emailsArray.length(); i++){
				item.emails.add(EmailAddress.fromJson(emailsArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
		}
		try {
			JSONArray urlsArray = jsonObject.getJSONArray("urls");
			
			for (int i = 0; i < urlsArray.length(); i++) {
				item.urls.add(Url2.fromJson(urlsArray.getJSONObject(i)));
			}
			
		} catch (JSONException e) {
		}
		try {
			item.tbContact = jsonObject.getBoolean("tbc");
		} catch (JSONException e1) {
		}
		return item;
	}
	
	/**
	 * Uses the key names fromJson reads; business is not written, so on reading back it comes only
	 * from "type", and visible, spamRating and listPosition are not written at all.
	 */
	public static JSONObject toJson(ContactItem item) {
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("id", item.getId());
		} catch (JSONException e1) {
		}
		
		try {
			jsonObject.put("type", item.getType());
		} catch (JSONException e1) {
		}
		
		try {
			jsonObject.put("spam", item.getSpam());
		} catch (JSONException e) {
			
		}
		
		try {
			jsonObject.put("name", item.getName());
		} catch (JSONException e) {
		}
		
		try {
			jsonObject.put("rating", item.getRating());
		} catch (JSONException e) {
		}
		
		try {
			jsonObject.put("rating_enable", item.getRatingEnabled());
		} catch (JSONException e1) {
		}
		
		try {
			jsonObject.put("datasource_id", item.getDatasourceId());
		} catch (JSONException e1) {
		}
		
		try {
			jsonObject.put("datasource_name", item.getDatasourceName());
		} catch (JSONException e1) {
		}
		
		try {
			jsonObject.put("deeplink", item.getDeeplink());
		} catch (JSONException e1) {
		}
		
		try {
			jsonObject.put("datasource_url", item.getDatasourceUrl());
		} catch (JSONException e1) {
		}
		
		// Empty lists are written as empty arrays rather than omitted.
		JSONArray catArray = new JSONArray();
		for(String s : item.getCategories()){
			catArray.put(s);
		}
		try {
			jsonObject.put("category", catArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JSONArray addrArray = new JSONArray();
		for(Address3 addr : item.getAddresses()){
			addrArray.put(Address3.toJson(addr));
		}
		try {
			jsonObject.put("addresses", addrArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONArray phonesArray = new JSONArray();
		for(PhoneNumber n : item.getPhones()){
			phonesArray.put(PhoneNumber.toJson(n));
		}
		try {
			jsonObject.put("phones", phonesArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONArray emailsArray = new JSONArray();
		for(EmailAddress a : item.getEmails()){
			emailsArray.put(EmailAddress.toJson(a));
		}
		try {
			jsonObject.put("emails", emailsArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONArray urlsArray = new JSONArray();
		for (Url2 a : item.getUrls()) {
			urlsArray.put(Url2.toJson(a));
		}
		
		try {
			jsonObject.put("urls", urlsArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			jsonObject.put("tbc", item.getTbContact());
		} catch (JSONException e1) {
		}
		
		return jsonObject;
	}
	public Boolean getTbContact() {
		return tbContact;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setType(String type) {
		this.type = type;
	}
	/** The data source the item comes from (datasource_id). */
	public void setSource(String datasourceId) {
		this.datasourceId = datasourceId;
	}
	/** The values an item has before a reply fills it: no rating, not spam, not a business. */
	public void setDefaults() {
		rating = 0.0f;
		ratingEnabled = false;
		spam = false;
		business = false;
	}
	public boolean isBusiness() {
		// Comparing with Boolean.TRUE gives false instead of throwing when business is null.
		return Boolean.TRUE.equals(business);
	}
	public void setBusiness(boolean business) {
		this.business = business;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	public void setCategories(ArrayList<String> categories) {
		this.categories = categories;
	}
	public void setAddresses(ArrayList<Address3> addresses) {
		this.addresses = addresses;
	}
	public void setEmails(ArrayList<EmailAddress> emails) {
		this.emails = emails;
	}
	public void setUrls(ArrayList<Url2> urls) {
		this.urls = urls;
	}
	/** True when the first phone has no number yet. */
	public boolean needsPhoneNumber() {
		// An empty phone list returns false, so only an item whose first phone exists with a null
		// or empty number counts.
		return !phones.isEmpty() && (phones.get(0).getNumber() == null || phones.get(0).getNumber().isEmpty());
	}
}
