/*
 * Looks up a phone number with an asynchronous SearchTask, opens CallerIdActivity with the result
 * and keeps a history of past searches. The constructor stores the activity in a static field,
 * loads the SearchCache from the default shared preferences under "searchCache" and loads the
 * country list; these statics are shared by every instance, and the latest constructor call wins.
 * search() shows a spinner and starts the task: a server hit goes straight to the result screen,
 * while failure codes other than 101 first try the device contacts through searchFromContact. Each
 * shown result is added to the cache after the head entry with the same local number is removed,
 * and the optional Refreshable is told to refresh. dismissDialog closes the spinner only while its
 * activity is still usable.
 */
package com.bridebex.caller.id.search;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import com.zentarel.ActionListener;
import com.zentarel.ApiResponse;
import com.zentarel.CachedSearch;
import com.zentarel.ContactItem;
import com.zentarel.ContactLookup;
import com.zentarel.ContactProvider;
import android.support.v4.content.ContextCompat;
import com.zentarel.DeviceUtils;
import com.zentarel.Logger;
import com.zentarel.PhoneNumber;
import com.zentarel.Refreshable;
import com.zentarel.ResultCode;
import com.zentarel.SearchRequest;
import com.zentarel.SearchResponse;
import com.zentarel.SearchResult;
import com.zentarel.SearchTask;
import com.zentarel.SnackbarUtils;
import com.calldorado.android.ui.CallerIdActivity;
import com.bridebex.arayan.cia.engelle.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchUtil {

    private static final String TAG = "SearchUtil";

    /**
     * Static state shared by all instances; each new SearchUtil replaces the activity, cache and
     * country list seen by every other instance.
     */
    private static SearchCache cache;
    private static Activity activity;
    private static List<com.bridebex.caller.id.search.Country> countries;

    public SearchUtil(Activity activity) {
        this.activity = activity;
        loadCache();
        countries = DeviceUtils.getAllCountries();
    }

    /**
     * Returns the list loaded by the most recent constructor, so it is null until a SearchUtil has
     * been created.
     */
    public static List<com.bridebex.caller.id.search.Country> getCountries() {
        return countries;
    }

    /**
     * Rebuilds the static cache from the JSON string stored under "searchCache". A missing key
     * gives an empty SearchCache, and malformed JSON is logged and also replaced by an empty one,
     * so the cache is non-null after this returns normally.
     */
    public void loadCache() {
        // Load cached searches from preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String json = sharedPreferences.getString("searchCache", null);
        try {
            if (json != null) {
                JSONObject jsonObject = new JSONObject(json);
                cache = SearchCache.fromJson(jsonObject, activity);
            } else {
                cache = new SearchCache(activity);
            }
        } catch (JSONException e) {
            Logger.logDebug(TAG, "JSONException = " + e.getMessage());
            cache = new SearchCache(activity); // Instantiate a fresh searchCache if values could not be retrieved
        }
    }

    public SearchCache getCache() {
        return cache;
    }

    /**
     * The number goes to the server as typed. country supplies the prefix when the number cannot
     * be split, hasPrefix controls how searchFromContact rebuilds a contact's number, and
     * parentView is used only for the error snackbar. refreshable may be null.
     */
    public void search(final String number, final com.bridebex.caller.id.search.Country country, boolean hasPrefix, final Refreshable refreshable, final View parentView) {
        Logger.logDebug(TAG, "search original number = " + number + ",       hasPrefix = " + hasPrefix);
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        // Cancelable, so pressing back fires the cancel listener registered at the end of this
        // method, which stops the task.
        progressDialog.setCancelable(true);
        progressDialog.setMessage(activity.getResources().getString(R.string.ax_search_searching));

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        if (activity == null) {
            return;
        }
        // A failure to show the spinner is swallowed so the search still starts.
        try {
            progressDialog.show();

        } catch (Exception e) {
        }

        SearchRequest searchRequest = new SearchRequest(number, 1);
        final SearchTask searchTask = new SearchTask(activity, new ActionListener() {

            @Override
            public void onDismiss() {

            }

            @Override
            public void onResultSelected(ApiResponse r) {
                Logger.logDebug(TAG, "server Search success");

                Intent intent0 = new Intent("com.bridebex.caller.id.SEARCH_SUCCELFUL");
                activity.sendBroadcast(intent0);

                Intent intent = new Intent(activity, CallerIdActivity.class);

                // screen_type 1 is used for every found result in this class, including contact
                // matches; the not-found screen below uses 6.
                intent.putExtra("screen_type", 1);
                intent.putExtra("postLoading", true);
                intent.putExtra("zone", "missed_in_phonebook_business_bottom");
                // The cast assumes this callback always receives a SearchResponse.
                SearchResponse response = (SearchResponse) r;
                SearchResult s = response.getSearchResult();
                Logger.logDebug(TAG, "***response s: git add = " + s);
                intent.putExtra("search", SearchResult.toJson(s).toString());
                intent.putExtra("isSearch", true);
                activity.startActivity(intent);

                dismissDialog(progressDialog);

                //pos 0 is removed, only one entry per number
                String number2 = DeviceUtils.splitNumberPrefix(activity, number);

                // splitNumberPrefix yields "local;prefix" when it can split, so for "12345678;45"
                // the cache key becomes "12345678". Otherwise the full number is kept.
                String modified_number = number;
                if (number2 != null && number2.contains(";")) {
                    modified_number = number2.substring(0, number2.indexOf(';'));
                }

                try {
                    // Only the head entry is checked. If it holds the same local number it is
                    // removed before the new result is added, so a repeated search does not leave
                    // two entries at the top. A null cache is absorbed by the catch.
                    if (cache.getCacheList().size() > 0 && modified_number != null && cache.getCacheList().get(0).getLocalNumber() != null && cache.getCacheList().get(0).getLocalNumber().equals(modified_number)) {
                        removeCacheEntry(0);
                    }
                } catch (NullPointerException e) {
                    // The searchcache has not been initialized
                }

                saveSearchResult(s, refreshable);

            }

            @Override
            public void onOfferSelected(ResultCode errorCode) {
                Logger.logDebug(TAG, "serverSearch failed.   errorCode = " + errorCode);

                Intent intent = new Intent(activity, CallerIdActivity.class);

                intent.putExtra("screen_type", 6);
                intent.putExtra("postLoading", true);
                intent.putExtra("zone", "missed_in_phonebook_business_bottom");
                ArrayList<PhoneNumber> phones = new ArrayList<PhoneNumber>();
                PhoneNumber p = new PhoneNumber();
                p.setType("unknown");
                p.setNumber(number);
                phones.add(p);

                ContactItem item = new ContactItem();
                item.setPhones(phones);

                ArrayList<ContactItem> items = new ArrayList<ContactItem>();
                items.add(item);
                SearchResult s = new SearchResult();
                s.setItems(items);
                s.setReturnCode(0);
                Logger.logDebug(TAG, "***Search s: = " + s);
                Logger.logDebug(TAG, "***Search json: = " + SearchResult.toJson(s).toString());
                intent.putExtra("search", SearchResult.toJson(s).toString());
                intent.putExtra("isSearch", true);

                ContactLookup contact;
                //find contact by this phone number
                String number2 = DeviceUtils.splitNumberPrefix(activity, number);
                String prefix;
                String modified_number = number;

                // Code 101 shows the placeholder at once. Code 100 and every other code search the
                // contacts; they differ only when no contact matches: 100 shows the placeholder,
                // while the default branch shows a snackbar instead.
                switch (errorCode.getCode()) {
                    case 100:
                        if (number2 != null && number2.contains(";")) {
                            modified_number = number2.substring(0, number2.indexOf(';'));
                            prefix = number2.substring(number2.indexOf(';') + 1);
                        } else {
                            // An unsplittable number takes the chosen country's calling code as
                            // its prefix, so country must be non-null on this path.
                            prefix = country.dialCode;
                        }
                        // The base number is tried first, then the full number as typed, so
                        // contacts stored in either form can be found.
                        contact = ContactProvider.getInstance().getContactByPhone(activity, modified_number);
                        if (contact == null) {
                            Logger.logDebug(TAG, "search() looking for contact based on baseNumber: " + modified_number + ",       contact = " + contact);
                            contact = ContactProvider.getInstance().getContactByPhone(activity, number);
                            Logger.logDebug(TAG, "search() looking for contact based on full number: " + number + ",       contact = " + contact);
                        }
                        // A null result means no contact, no usable phone, or a prefix mismatch.
                        s = searchFromContact(contact, modified_number, prefix, hasPrefix, country);
                        if (s != null) {
                            Intent intent0 = new Intent("com.bridebex.caller.id.SEARCH_SUCCELFUL");
                            activity.sendBroadcast(intent0);

                            intent = new Intent(activity, CallerIdActivity.class);
                            intent.putExtra("screen_type", 1);
                            intent.putExtra("postLoading", true);
                            intent.putExtra("zone", "missed_in_phonebook_business_bottom");
                            Logger.logDebug(TAG, "***contact s: = " + s);
                            intent.putExtra("search", SearchResult.toJson(s).toString());
                            intent.putExtra("isSearch", true);
                            intent.putExtra("isInContacts", true);
                            activity.startActivity(intent);

                            dismissDialog(progressDialog);

                            //pos 0 is removed, only one entry per number
                            try {
                                if (cache.getCacheList().size() > 0 && modified_number != null && cache.getCacheList().get(0).getLocalNumber() != null && cache.getCacheList().get(0).getLocalNumber().equals(modified_number)) {
                                    removeCacheEntry(0);
                                }
                            } catch (NullPointerException e) {
                                // The searchcache has not been initialized
                            }

                            saveSearchResult(s, refreshable);
                        } else {
                            // No contact match: open the placeholder screen prepared above.
                            activity.startActivity(intent);

                            dismissDialog(progressDialog);
                        }
                        break;
                    case 101:
                        activity.startActivity(intent);
                        dismissDialog(progressDialog);
                        break;
                    default:
                        if (number2 != null && number2.contains(";")) {
                            modified_number = number2.substring(0, number2.indexOf(';'));
                            prefix = number2.substring(number2.indexOf(';') + 1);
                        } else {
                            prefix = country.dialCode;
                        }
                        // Same lookup as case 100: base number first, then the full number.
                        contact = ContactProvider.getInstance().getContactByPhone(activity, modified_number);
                        if (contact == null) {
                            Logger.logDebug(TAG, "search() looking for contact based on baseNumber: " + modified_number + ",       contact = " + contact);
                            contact = ContactProvider.getInstance().getContactByPhone(activity, number);
                            Logger.logDebug(TAG, "search() looking for contact based on full number: " + number + ",       contact = " + contact);
                        }
                        s = searchFromContact(contact, modified_number, prefix, hasPrefix, country);
                        if (s != null) {
                            Intent intent0 = new Intent("com.bridebex.caller.id.SEARCH_SUCCELFUL");
                            activity.sendBroadcast(intent0);

                            intent = new Intent(activity, CallerIdActivity.class);
                            intent.putExtra("screen_type", 1);
                            intent.putExtra("postLoading", true);
                            intent.putExtra("zone", "missed_in_phonebook_business_bottom");
                            Logger.logDebug(TAG, "***contact s: = " + s);
                            intent.putExtra("search", SearchResult.toJson(s).toString());
                            intent.putExtra("isSearch", true);
                            intent.putExtra("isInContacts", true);
                            activity.startActivity(intent);

                            dismissDialog(progressDialog);

                            //pos 0 is removed, only one entry per number
                            try {
                                if (cache.getCacheList().size() > 0 && modified_number != null && cache.getCacheList().get(0).getLocalNumber() != null && cache.getCacheList().get(0).getLocalNumber().equals(modified_number)) {
                                    removeCacheEntry(0);
                                }
                            } catch (NullPointerException e) {
                                // The searchcache has not been initialized
                            }

                            saveSearchResult(s, refreshable);
                        } else {
                            // With no parentView nothing is shown to the user; the spinner is
                            // still closed after the switch.
                            if (parentView != null) {
                                dismissDialog(progressDialog);
                                // The "##" marker in the generic error text is replaced by the
                                // error code's string form.
                                SnackbarUtils.show(parentView, activity.getString(R.string.error_generic).replaceAll("##", errorCode.toString()));
                            }
                        }
                        break;
                }

                // Closes the spinner on every path. Calling it again after an earlier dismiss does
                // nothing, because dismissDialog checks isShowing first.
                dismissDialog(progressDialog);
            }

        }, searchRequest);

        // Registered after the task is created so that cancelling the spinner can reach
        // searchTask.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (searchTask != null) {
                    searchTask.cancel(true);
                }
            }
        });
    }

    /**
     * Looks up a drawable named "flag_" plus the code, for example "flag_xx". getIdentifier
     * returns 0 when no such resource exists, and the method then returns null.
     */
    public static Drawable getFlagDrawable(String countryCode, Context context) {
        String drawableName = "flag_" + countryCode;
        int resID = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        if (resID != 0) {
            return ContextCompat.getDrawable(context, resID);
        }
        return null;
    }

    /**
     * Opens the result screen with the same extras as a server hit, but sends no broadcast and
     * leaves the cache untouched.
     */
    public void showSearchResult(SearchResult searchResult) {
        Intent intent0 = new Intent(activity, CallerIdActivity.class);

        intent0.putExtra("screen_type", 1);
        intent0.putExtra("postLoading", true);
        intent0.putExtra("zone", "missed_in_phonebook_business_bottom");
        intent0.putExtra("search", SearchResult.toJson(searchResult).toString());
        intent0.putExtra("isSearch", true);
        activity.startActivity(intent0);
    }

    /**
     * Builds a one-item result from a device contact, or returns null when the contact is null,
     * has no phones, or its number's prefix does not fit the searched prefix. phoneNo is the local
     * part and prefix is the calling code without '+'.
     */
    private SearchResult searchFromContact(ContactLookup contact, String phoneNo, String prefix, boolean hasPrefix, com.bridebex.caller.id.search.Country country) {
        String phone_temp = null;
        SearchResult s;
        Logger.logDebug(TAG, "Searching from contact. modified phoneNo =  " + phoneNo + ",     prefix = " + prefix + ",       contact = " + contact);
        if (contact != null) {
            s = new SearchResult();
            s.setReturnCode(0);
            ContactItem item = null;
            try {
                // A NullPointerException from the provider is printed and leaves item null, which
                // later yields a null result.
                item = ContactProvider.getInstance().getContactItem(activity, contact.getId());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (item != null && item.getPhones() != null && item.getPhones().size() > 0) {
                Logger.logDebug(TAG, "Searching from contact. item != null");
                phone_temp = "";
                // Picks the contact phone whose split form, with whitespace removed, equals
                // phoneNo + ";" + prefix. A match stores the raw number and ends the loop by
                // setting i to the size. Without a match, phone_temp falls back to the first
                // phone. An entry that is empty or cannot be split resets phone_temp to null, and
                // later non-matching entries leave it null.
                for (int i = 0; i < item.getPhones().size(); i++) {
                    String phone = null;
                    if (!TextUtils.isEmpty(item.getPhones().get(i).getNumber())) {
                        if (DeviceUtils.splitNumberPrefix(activity, item.getPhones().get(i).getNumber()) != null) {
                            Logger.logDebug(TAG, "Searching from contact. phone = " + phoneNo + ",      getCleanPhoneNo(item.getPhone().get(i).getNumber()) = " + DeviceUtils.splitNumberPrefix(activity, item.getPhones().get(i).getNumber()).replaceAll("\\s+", ""));
                            phone = DeviceUtils.splitNumberPrefix(activity, item.getPhones().get(i).getNumber());
                        }
                    }
                    if (phone != null && !TextUtils.isEmpty(phone)) {
                        if ((phoneNo + ";" + prefix).equals(phone.replaceAll("\\s+", ""))) {
                            phone_temp = item.getPhones().get(i).getNumber();
                            i = item.getPhones().size();
                        }

                        // No exact match so far: fall back to the first number
                        if (phone_temp != null && item != null && phone_temp.equals("")) {
                            phone_temp = item.getPhones().get(0).getNumber();
                        }
                    } else {
                        phone_temp = null;
                    }
                }
            }

            // At least two characters are needed, because the checks below read substring(0, 2).
            if (phone_temp != null && phone_temp.length() > 1) {

                String number2 = DeviceUtils.splitNumberPrefix(activity, phone_temp);

                String contactPrefix;

                // The contact's own calling code comes from its split number, or from the chosen
                // country when it cannot be split.
                if (number2 != null && number2.contains(";")) {
                    contactPrefix = number2.substring(number2.indexOf(';') + 1);
                } else {
                    contactPrefix = country.dialCode;
                }


                // Without a typed prefix, a local-form number (not starting with '+', "00" or '(')
                // is rebuilt from the SIM country's code; for example SIM code "45" and phoneNo
                // "12345678" give "+4512345678". Any other form is kept. Either way the result is
                // written into the first phone slot.
                if (!hasPrefix) {
                    if (phone_temp.charAt(0) != '+' && !phone_temp.substring(0, 2).equals("00") && phone_temp.charAt(0) != '(') {

                        phone_temp = "+" + DeviceUtils.getSimCountry(activity).dialCode + phoneNo;
                        item.getPhones().get(0).setNumber(phone_temp);
                    } else {
                        item.getPhones().get(0).setNumber(phone_temp);
                    }

                } else {
                    // With a typed prefix, a local-form contact number is accepted only when that
                    // prefix equals the SIM country's code. An international-form number is
                    // accepted only when its own calling code equals the typed prefix. Any
                    // mismatch returns null.
                    if (phone_temp.charAt(0) != '+' && !phone_temp.substring(0, 2).equals("00") && phone_temp.charAt(0) != '(') {
                        if (prefix.equals(DeviceUtils.getSimCountry(activity).dialCode)) {
                            phone_temp = "+" + DeviceUtils.getSimCountry(activity).dialCode + phoneNo;
                            item.getPhones().get(0).setNumber(phone_temp);
                        } else {
                            return null;
                        }

                    } else {

                        if (contactPrefix.equals(prefix)) {
                            item.getPhones().get(0).setNumber(phone_temp);
                        } else {

                            return null;

                        }
                    }
                }

            }
            // Reached with a non-empty phone list, which is then labelled and added to the result.
            // A missing item or an empty phone list gives a null result.
            if (item != null && item.getPhones() != null && item.getPhones().size() > 0) {
                if (item.getPhones() == null || item.getPhones().size() == 0) {
                    PhoneNumber phone = new PhoneNumber();

                    if (hasPrefix) {
                        phone.setNumber(phoneNo);

                    } else {
                        if (phone_temp != null && phone_temp.length() > 1) {
                            if (phone_temp.charAt(0) != '+' && !phone_temp.substring(0, 2).equals("00") && phone_temp.charAt(0) != '(') {

                                phone.setNumber("+" + DeviceUtils.getSimCountry(activity).dialCode + phoneNo);
                            } else {

                                phone.setNumber(phone_temp);
                            }
                        }
                        phone.setNumber(item.getPhones().get(0).getNumber());
                    }

                    phone.setType("unknown");
                    ArrayList<PhoneNumber> phones = new ArrayList<>();
                    phones.add(phone);
                    item.setPhones(phones);
                }
                // The contact's display name is used only when the datasource id is an empty
                // string; a null id leaves the item's name unchanged.
                if (item.getDatasourceId() != null && item.getDatasourceId().equals("")) {
                    item.setName(contact.getName());
                }

                // Marks the item as coming from the device contacts rather than the server.
                item.setDatasourceName("contact");

                SearchResult.addItem(s, item);
            } else {
                s = null;
            }
        } else {
            s = null;
        }

        return s;
    }

    /**
     * Wraps the result in a CachedSearch, adds it to the static cache, then refreshes the caller's
     * view when one was given.
     */
    private void saveSearchResult(SearchResult s, Refreshable refreshable) {
        CachedSearch search = new CachedSearch(s, activity);
        cache.addSearch(search);
        if (refreshable != null) {
            refreshable.refresh();
        }
    }

    /**
     * Delegates to the cache; callers here pass 0 only after checking that the list is non-empty.
     */
    public void removeCacheEntry(int position) {
        cache.removeSearch(position);
    }

    /**
     * Dismisses only a showing dialog. The dialog context is cast to ContextWrapper and unwrapped
     * to its base. When that base is an Activity, the dialog is dismissed only while the activity
     * is not finishing and, on API 17 and up where isDestroyed exists, not destroyed. Any other
     * base context is dismissed directly.
     */
    public void dismissDialog(Dialog dialog) {

        if (dialog != null && dialog.isShowing()) {
            Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();

            if (context instanceof Activity) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                        dismissSafely(dialog);
                    }
                } else {
                    if (!((Activity) context).isFinishing()) {
                        dismissSafely(dialog);
                    }
                }
            } else
                dismissSafely(dialog);
        }
    }

    /**
     * Any exception thrown by dismiss is swallowed, so closing the spinner never ends the caller's
     * flow.
     */
    public void dismissSafely(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (final Exception e) {
            // Do nothing.
        }
    }
}
