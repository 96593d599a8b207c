/*
 * Holds one contact search result: a return code, a clid, a use-scrap flag and a list of
 * ContactItems. It converts to and from JSON with the keys "ret", "clid", "use-scrap" and "items".
 * It can also be built from a device contact through ContactProvider. The static helpers accept
 * null results and report no items in that case.
 */
package com.zentarel;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResult implements Serializable {

    private static final String TAG = "sr";

    /**
     * Stays -1 until "ret" is parsed or the code is set. fromContact and setEmpty set it to 0.
     */
    private Integer returnCode = -1;

    /**
     * Returns null for null input. Each key is read in its own try, so a missing or mistyped key
     * keeps its default. "clid" is not read here, so it stays the empty string.
     */
    public static SearchResult fromJson(JSONObject jsonObject) {

        if(jsonObject == null)
            return null;

        SearchResult searchResult = new SearchResult();

        try {
            searchResult.returnCode = jsonObject.getInt("ret");
        } catch(JSONException e) {}
        try {
            searchResult.useScrap = jsonObject.getBoolean("use-scrap");

        } catch(JSONException e) {}

        // Items are parsed only when ret is 0. For example, {"ret":1,"items":[...]} yields an
        // empty list.
        if(searchResult.returnCode == 0) {
            try {
                JSONArray itemsJSONArray = jsonObject.getJSONArray("items");
                // An entry that fails to parse ends the loop. The items added before it are kept.
                for(int i = 0; i < itemsJSONArray.length(); i++){
                    searchResult.items.add(ContactItem.fromJson(itemsJSONArray.getJSONObject(i)));
                }
            } catch (JSONException e) {}
        }

        return searchResult;
    }

    /**
     * Returns null for null input. Each key is written in its own try, so one failed put does not
     * stop the others. Items are converted through ContactItem.toJson.
     */
    public static JSONObject toJson(SearchResult searchResult)
    {
        if(searchResult == null)
            return null;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ret", searchResult.getReturnCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject.put("clid", searchResult.getClid());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            jsonObject.put("use-scrap", searchResult.isUseScrap());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray itemsArray = new JSONArray();
        for(ContactItem i : searchResult.getItems()) {
            itemsArray.put(ContactItem.toJson(i));
        }

        try {
            jsonObject.put("items", itemsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }




        return jsonObject;
    }

    public Integer getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(Integer returnCode) {
        this.returnCode = returnCode;
    }

    private String clid = "";

    public String getClid() {
        return clid;
    }

    private boolean useScrap = false;

    public boolean isUseScrap() {
        return useScrap;
    }

    private ArrayList<ContactItem> items = new ArrayList<ContactItem>();

    public ArrayList<ContactItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<ContactItem> arrayListItems) {
        items = arrayListItems;
    }

    /**
     * Does nothing when the result or its item list is null.
     */
    public static void addItem(SearchResult searchResult, ContactItem contactItem) {
        if(searchResult == null || searchResult.getItems() == null) {
            return;
        }
        searchResult.getItems().add(contactItem);
    }

    /**
     * Looks only at the first item. Addresses on later items do not count.
     */
    public static boolean hasItemsWithAddresses(SearchResult searchResult) {

        if(  searchResult != null

            &&

            searchResult.getItems() != null
            && searchResult.getItems().size() > 0

            && searchResult.getItems().get(0).getAddresses() != null
            && searchResult.getItems().get(0).getAddresses().size() > 0
                ) {
            return true;
        }

        return false;
    }

    /**
     * A result with no items, as for a number that cannot be searched.
     */
    public void setEmpty() {
        returnCode = 0;
        items = new ArrayList<ContactItem>();
    }

    /**
     * Builds a result from a device contact: the contact's item from the phone's contacts, marked
     * as coming from them, or null when there is no contact.
     */
    public static SearchResult fromContact(Context context, ContactLookup contact, String phoneNumber) {
        if (contact == null) {
            return null;
        }
        // If the provider gives back null, a bare item is built that carries only the lookup's
        // name.
        ContactItem item = ContactProvider.getInstance().getContactItem(context, contact.getId());
        if (item == null) {
            item = new ContactItem();
            item.setName(contact.getName());
        }
        // A contact with no phones still gets the searched number, so the result always carries at
        // least one phone.
        if (item.getPhones().isEmpty()) {
            PhoneNumber phone = new PhoneNumber();
            phone.setNumber(phoneNumber);
            ContactItem.addPhone(item, phone);
        }
        item.setDatasourceName("contact");
        SearchResult searchResult = new SearchResult();
        searchResult.returnCode = 0;
        addItem(searchResult, item);
        return searchResult;
    }

    public static ContactItem getFirstItem(SearchResult searchResult) {
        return hasItems(searchResult) ? searchResult.getItems().get(0) : null;
    }

    public static boolean hasItems(SearchResult searchResult) {
        return searchResult != null && searchResult.getItems() != null && !searchResult.getItems().isEmpty();
    }

    /**
     * True when the first item's first phone has a number.
     */
    public boolean hasPhoneNumber() {
        // Relies on getPhones returning a non-null list whenever a first item exists.
        ContactItem item = getFirstItem(this);
        return item != null && !item.getPhones().isEmpty() && item.getPhones().get(0).getNumber() != null
                && !item.getPhones().get(0).getNumber().isEmpty();
    }

    /**
     * Puts the number on the first item's first phone, adding an item or a phone when missing.
     */
    public void setPhoneNumber(String phoneNumber) {
        // On an empty result, this adds a blank item, then a blank phone, then sets the number on
        // it. The return code is left unchanged.
        if (!hasItems(this)) {
            addItem(this, new ContactItem());
        }
        ContactItem item = getFirstItem(this);
        if (item.getPhones().isEmpty()) {
            ContactItem.addPhone(item, new PhoneNumber());
        }
        item.getPhones().get(0).setNumber(phoneNumber);
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("Search [ret=");
        sb.append(returnCode);
        sb.append(", clid=");
        sb.append(clid);

        // Items are appended back to back with no separator between them.
        for(ContactItem i : items) {
            sb.append(i.toString());
        }

        sb.append("]");
        sb.append("[use-scrape = "+useScrap+"]");

        return sb.toString();
    }

}
