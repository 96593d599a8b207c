/*
 * Wraps a SearchResult with the time it was made, in epoch milliseconds, and converts it to and
 * from a JSONObject under the keys "timeStamp" and "jSearch". Instances order by that time through
 * compareTo. The phone helpers all start from the first phone of the first item. getCountryZipCode
 * finds its calling code with libphonenumber, falling back to the first item's address country and
 * then the SIM country from DeviceUtils. getFormattedPhoneNumber uses that code to put the prefix
 * in parentheses, and getLocalNumber strips the prefix. getInitials and getContactColor supply a
 * two-letter badge and one of four colors.
 */
package com.zentarel;

import android.content.Context;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.search.Country;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw Comparable: ordering compares timestamps only, and compareTo casts its argument, so
 * comparing with any other type throws ClassCastException.
 */
public class CachedSearch implements Comparable{

    /**
     * Creation time in epoch milliseconds; stays 0 when fromJson cannot read it.
     */
    private long timestamp;
    private SearchResult search;
    /**
     * Only read by the SIM fallback in getCountryZipCode; null on instances built by fromJson.
     */
    private Context context;
    /**
     * libphonenumber's shared instance, used for every parse and format call here.
     */
    private PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

    /**
     * Leaves timestamp at 0 and search and context null; fromJson starts from this and fills
     * fields one by one.
     */
    public CachedSearch()
    {

    }

    public CachedSearch(SearchResult search, Context context){
        this.search = search;
        this.context = context;
        // The timestamp is taken here, so the order used by compareTo is creation order.
        this.timestamp = System.currentTimeMillis();
    }

    public static CachedSearch fromJson(JSONObject inData)
    {
        CachedSearch cs = new CachedSearch();
        // Each key sits in its own try, so a missing "timeStamp" still lets "jSearch" load, and
        // the reverse; failures are only logged and leave the field at its default.
        try{
            cs.timestamp = inData.getLong("timeStamp");
        }catch (JSONException e) {
            Logger.logDebug("CachedSearch", "JSONException at DA, e = " + e.getMessage());
        }
        try{
            cs.search = SearchResult.fromJson(inData.getJSONObject("jSearch"));
        }catch (JSONException e) {
            Logger.logDebug("CachedSearch", "JSONException at DB, e = " + e.getMessage());
        }
        return cs;
    }

    public static JSONObject toJson(CachedSearch cs)
    {
        // A null entry maps to null rather than to an empty object.
        if(cs == null)
            return null;

        JSONObject js = new JSONObject();
        try {
            js.put("timeStamp", cs.getTimestamp());
        } catch (JSONException e) {
            Logger.logDebug("CachedSearch", "JSONException at TS, e = " + e.getMessage());
        }
        // These keys must match the ones fromJson reads, or a saved entry comes back with empty
        // fields.
        try {
            js.put("jSearch", SearchResult.toJson(cs.getSearch()));
        } catch (JSONException e) {
            Logger.logDebug("CachedSearch", "JSONException at JS, e = " + e.getMessage());
        }
        return js;
    }

    public SearchResult getSearch() {
        return search;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns the first item's name, which getInitials treats as a full name; needs search to hold
     * at least one item.
     */
    public String getPhoneNumber()
    {
        return search.getItems().get(0).getName();
    }

    public String getFormattedPhoneNumber() {
        // Needs at least one item with one phone, since both this line and getCountryZipCode call
        // get(0). Example: "+4915112345678" formats to "+49 151 12345678", becomes "(+49 151
        // 12345678", is cut at index 4 into "(+49" and " 151 12345678", and returns "(+49) 151
        // 12345678".
        String phoneNo = search.getItems().get(0).getPhones().get(0).getNumber();
        String countryZipCode = getCountryZipCode();
        if (phoneNo != null) {
            try {
                Logger.logDebug("CachedSearch", "phone orig: " + phoneNo + ",     countryZipCode = " + countryZipCode);
                // With an empty region, libphonenumber only parses numbers that carry their own
                // country code, such as a leading '+'; others throw and go to the catch.
                Phonenumber.PhoneNumber util = phoneUtil.parse(phoneNo, "");
                Logger.logDebug("CachedSearch", "phone util countryZip: " + util.getCountryCode() + ",     util.basenumber = " + util.getNationalNumber());
                phoneNo = phoneUtil.format(util, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                // If the formatted text is five characters or shorter or lacks '+', this block is
                // skipped and the method ends by returning an empty string.
                if (phoneNo != null && phoneNo.length() > 5 && phoneNo.charAt(0) == '+') {
                    phoneNo = "(" + phoneNo;
                    // "(" and "+" take the first two characters, so the country code ends just
                    // before this index.
                    int countrycodeIndex = countryZipCode.length() + 2;
                    String preSpaceString = phoneNo.substring(0, countrycodeIndex);
                    String postSpaceString = phoneNo.substring(countrycodeIndex);

                    preSpaceString += ")";
                    Logger.logDebug("CachedSearch", "preSpaceString: " + preSpaceString + ",     postSpaceString = " + postSpaceString);
                    phoneNo = preSpaceString + postSpaceString;
                    return phoneNo;
                }
            } catch (NumberParseException e) {
                Logger.logDebug("CachedSearch", "failed to parse number in getPhoneNo(). phoneNo = : " + phoneNo + ",     countryZipCode = " + countryZipCode);
                // Without a parse, parentheses are added only when the digits after '+' equal the
                // fallback code; e.g. "+49151..." with code "49" becomes "(+49)151...", with no
                // space after the bracket.
                if (phoneNo.length() > 0 && phoneNo.charAt(0) == '+') {
                    if (phoneNo.substring(1, countryZipCode.length() + 1).equals(countryZipCode)) {
                        phoneNo = "(" + phoneNo;
                        int countrycodeIndex = countryZipCode.length() + 2;
                        String preSpaceString = phoneNo.substring(0, countrycodeIndex);
                        String postSpaceString = phoneNo.substring(countrycodeIndex);

                        preSpaceString += ")";
                        phoneNo = preSpaceString + postSpaceString;
                    }
                } else if (phoneNo.length() > 3) {
                    if (phoneNo.substring(0, 2).equals("00")) {
                        if (phoneNo.startsWith(countryZipCode, 2)) {
                            phoneNo = "(" + phoneNo;
                            int countrycodeIndex = countryZipCode.length() + 2;
                            String preSpaceString = phoneNo.substring(0, countrycodeIndex);
                            String postSpaceString = phoneNo.substring(countrycodeIndex);

                            preSpaceString += ")";
                            phoneNo = preSpaceString + postSpaceString;
                        }
                    }
                }
                // The catch path returns the number, changed or not, and never the empty string.
                return phoneNo;
            }
        }
        return "";
    }

    /**
     * Checks each step for null or empty and returns null instead of throwing, unlike
     * getFormattedPhoneNumber.
     */
    public String getLocalNumber() {
        String phoneNumber = null;

        if (search != null && search.getItems() != null && !search.getItems().isEmpty() && search.getItems().get(0) != null &&
                search.getItems().get(0).getPhones() != null && !search.getItems().get(0).getPhones().isEmpty()) {
            phoneNumber = search.getItems().get(0).getPhones().get(0).getNumber();
        }

        // Null or one-character numbers stop here, which also keeps the two-character substring
        // checks below in range.
        if (phoneNumber == null || phoneNumber.length() <= 1) {
            return null;
        }

        // Numbers starting with anything other than '+', "00" or '(' are returned unchanged. A
        // national number keeps its trunk zero, as DeviceUtils.splitNumberPrefix leaves it.
        if (phoneNumber.charAt(0) == '+' || phoneNumber.substring(0, 2).equals("00") || phoneNumber.charAt(0) == '(') {

            try {
                Phonenumber.PhoneNumber util = PhoneNumberUtil.getInstance().parse(phoneNumber, "");
                String countryZip = "" + util.getCountryCode();
                // getNationalNumber is a long, so this is bare digits without the country code;
                // e.g. "+44 20 7946 0000" gives "2079460000".
                String basenumber = "" + util.getNationalNumber();
                return basenumber;
            } catch (NumberParseException e) {

                // strip a known country code prefix
                for (Object entry : DeviceUtils.countryCodes.entrySet()) {
                    // Map values are read as text; the first one in the map's iteration order that
                    // fits any of the four forms decides the result, so overlapping codes depend
                    // on that order.
                    String value = "" + ((Map.Entry) entry).getValue();
                    if (phoneNumber.charAt(0) == '+' && phoneNumber.length() > value.length()
                            && phoneNumber.substring(1, value.length() + 1).equals(value)) {
                        // e.g. "+49151" with value "49" returns "151".
                        return phoneNumber.substring(value.length() + 1);
                    }
                    if (phoneNumber.substring(0, 2).equals("00") && phoneNumber.length() > (value.length() + 1)
                            && phoneNumber.substring(2, value.length() + 2).equals(value)) {
                        return phoneNumber.substring(value.length() + 2);
                    }
                    if (phoneNumber.substring(0, 1).equals("0") && phoneNumber.length() > (value.length() + 1)
                            && phoneNumber.substring(1, value.length() + 1).equals(value)) {
                        // Only a "00" number that no code followed reaches this; no code starts
                        // with 0, so it does not match.
                        return phoneNumber.substring(value.length() + 1);
                    }
                    if (phoneNumber.charAt(0) == '(' && phoneNumber.contains(")") && phoneNumber.length() > phoneNumber.indexOf(')')
                            && phoneNumber.substring(0, phoneNumber.indexOf(')')).contains(value)) {
                        // Matches when the code appears anywhere before ')'; e.g. "(+49)151" with
                        // "49" returns "151".
                        return phoneNumber.substring(phoneNumber.indexOf(')') + 1);
                    }
                }
                // Null when no code in DeviceUtils.countryCodes fits.
                return null;
            }
        } else {
            return phoneNumber;
        }
    }


    /**
     * Returns the calling code as text, e.g. "33" for "+33 1 23 45 67 89", and null for a null or
     * one-character number. If parsing fails, it matches the first address country and then the
     * SIM country against DeviceUtils countries. When neither matches, it returns an empty string.
     */
    public String getCountryZipCode()
    {

        String number = search.getItems().get(0).getPhones().get(0).getNumber();
        String countryFromSearch = null;
        if (number != null && number.length() > 1) {
            try {
                Phonenumber.PhoneNumber util = phoneUtil.parse(number, "");
                String countryZip = "" + util.getCountryCode();

                return countryZip;
            } catch (NumberParseException e) {
                Logger.logDebug("CachedSearch", "failed to parse countryZip using phoneUtil. number = " + number);
                // The address country may be an ISO code or a name; both are compared without
                // case, and the first matching country wins.
                if (SearchResult.hasItemsWithAddresses(search)) {
                    countryFromSearch = search.getItems().get(0).getAddresses().get(0).getCountry();
                }
                String result = "";
                Logger.logDebug("CachedSearch", "country from search: " + countryFromSearch + ",     countries.size()=" + DeviceUtils.getAllCountries().size());
                for (Country country : DeviceUtils.getAllCountries())
                    if((countryFromSearch != null && country != null && country.isoCode != null && country.isoCode.toLowerCase().equals(countryFromSearch.toLowerCase())) || (countryFromSearch != null && country != null && country.name != null && country.name.toLowerCase().equals(countryFromSearch.toLowerCase()))) {
                        result = country.dialCode;
                        Logger.logDebug("CachedSearch", "country found!! " + countryFromSearch);
                        return result;
                    }

                String countryCode = "";
                // The SIM lookup uses the context given to the constructor.
                Country country = DeviceUtils.getSimCountry(context);
                if(country != null)
                    countryCode = country.isoCode;

                Logger.logDebug("CachedSearch", "country.isoCode found in sim card " + countryCode);

                for (Country country2 : DeviceUtils.getAllCountries()) {
                    // This loop matches the SIM country code. It keeps the last
                    // match, not the first.
                    if ((country2 != null && country2.isoCode != null && country2.isoCode.toLowerCase().equals(countryCode.toLowerCase())) || (country2 != null && country2.name != null && country2.name.toLowerCase().equals(countryCode.toLowerCase()))) {
                        result = country2.dialCode;
                        Logger.logDebug("CachedSearch", "country found!! " + countryFromSearch);
                    }
                }

                return result;
            }
        }
        return null;
    }

    @Override
    public String toString()
    {
        // Needs search to be set.
        return "[TS=" + timestamp + ", search=" + search.toString() + "]";
    }

    /**
     * Older entries compare lower; e.g. timestamps 1000 and 2000 give -1.
     */
    public int compareByTimestamp(CachedSearch peer) {
        return Long.valueOf(this.timestamp).compareTo(Long.valueOf(peer.timestamp));
    }

    /**
     * Reads the name of the given argument, not of this instance, and returns its first letter
     * plus the first letter of its last space-separated word, upper-cased.
     */
    public String getInitials(CachedSearch cachedSearch) {
        String fullname = cachedSearch.getPhoneNumber();
        String result = "";
        String initialSix = "";
        if (fullname != null && fullname.length() > 0) {
            int index = 0;
            String initialFour = "" + fullname.charAt(0);
            // keep the initial of the last word after a space
            while (index < fullname.length()) {
                // Trace for "John Ronald Smith": the loop trims to "ohn Ronald Smith" and takes
                // 'R', then trims to "Ronald Smith" and takes 'S'. It finds no further space and
                // stops, giving "JS"; a single word such as "ana" gives "A".
                index++;
                if (!fullname.substring(index).contains(" ")) {
                    break;
                }
                fullname = fullname.substring(index);
                index = fullname.indexOf(" ");
                if (fullname.length() > index + 1) {
                    initialSix = "" + fullname.charAt(index + 1);
                }
            }
            result = initialFour + initialSix;
        }

        return result.toUpperCase();
    }

    /**
     * Cycles four colors by position; e.g. i = 6 gives contact_color_3. A negative i not divisible
     * by 4 leaves a negative remainder, matches no case and returns 0.
     */
    public static int getContactColor(Context context, int i) {
        int colorItem = 0;
        switch (i % 4) {
            case 0:
                colorItem = context.getResources().getColor(R.color.contact_color_1);
                break;
            case 1:
                colorItem = context.getResources().getColor(R.color.contact_color_2);
                break;
            case 2:
                colorItem = context.getResources().getColor(R.color.contact_color_3);
                break;
            case 3:
                colorItem = context.getResources().getColor(R.color.contact_color_4);
                break;
        }
        return colorItem;
    }

    @Override
    public int compareTo(Object o) {
        return compareByTimestamp((CachedSearch) o);
    }
}
