/*
 * Builds the request bundles that TunnelClient sends and formats phone numbers for display.
 * createRequestBundle combines values read from the bundle Calldorado.b returns with a host read
 * from shared preferences through getServerAddress, the single lookup for host settings.
 * formatPhoneNumber wraps the country code in parentheses, taking the code from resolveCountryCode
 * when a SearchResult is given. Both phone methods rely on libphonenumber parsing with an empty
 * region, which only succeeds for numbers in "+" form.
 */
package com.zentarel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.calldorado.Calldorado;
import com.bridebex.caller.id.search.Country;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class TunnelRequests {
	private static final String TAG = "sm";
	
	/**
	 * Every key is seeded with a default before the call, and the returned values are logged and
	 * copied under the wire key names, for example rseq 3 becomes the string "3" and showAds true
	 * becomes premium false.
	 */
	public static Bundle createRequestBundle(Context context, String command) {
		Bundle bundle = new Bundle();
		
		Bundle params = new Bundle();
		params.putString("cfgGuid", null);
		params.putString("cfgGuidInit", null);
		params.putString("apid", null);
		params.putInt("rseq", 0);
		params.putString("adidString", null);
		params.putBoolean("showAds", true);
		Bundle responseBundle = Calldorado.b(context, params);
		
		for (String key: responseBundle.keySet())
		{
			Logger.logDebug(TAG, "ResponseBundle key=" + key + ", value=" + responseBundle.get(key));
		}
		
		String host = getServerAddress(context, "serverHost", "https://traffic.calldorado.com");
		bundle.putString("host", host);
		
		String cfgGuid = responseBundle.getString("cfgGuid");
		// A missing cfgGuid or the value "0" falls back to cfgGuidInit.
		if (cfgGuid == null || "0".equals(cfgGuid)) {
			cfgGuid = responseBundle.getString("cfgGuidInit");
		}

		String apid = responseBundle.getString("apid");
		int rseq = responseBundle.getInt("rseq");
		String adid = responseBundle.getString("adidString");
		boolean showAds = responseBundle.getBoolean("showAds");
		
		bundle.putString("clid", cfgGuid);
		bundle.putString("bnid", "apk-" + Calldorado.getSdkVersion(context));
		bundle.putString("apid", apid);
		bundle.putString("rseq", String.valueOf(rseq));
		bundle.putString("adid", adid);
		bundle.putString("mcc", "238");
		bundle.putBoolean("premium", !showAds);
		bundle.putString("command", command);

		SharedPreferences sp = context.getSharedPreferences("calldorado.banners", Context.MODE_PRIVATE);
		// An empty string is sent when no bpid is stored.
		String bpid = sp.getString("bpid","");
		bundle.putString("bpid", bpid);
		
		return bundle;
	}
	
	/**
	 * The server addresses are settings (the "adContainer" preferences, as ConfigStore's); the
	 * hosts the code names are their defaults.
	 */
	public static String getServerAddress(Context context, String setting, String defaultHost) {
		return context.getSharedPreferences("adContainer", Context.MODE_PRIVATE).getString(setting, defaultHost);
	}
	
	/**
	 * With a result, the country code comes from resolveCountryCode and the number is used as
	 * given; without one, a null code returns the number untouched, and otherwise the code is
	 * prefixed with "+". Parsing with an empty region throws for numbers without "+", which routes
	 * them to the catch block.
	 */
	public static String formatPhoneNumber(Context context, String number, SearchResult resp, String countryCode){
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		String resultNumber;
		if (resp != null) {
			countryCode = resolveCountryCode(number, phoneUtil, resp, context);
			resultNumber = number;
		} else {
			if (countryCode == null) {
				return number;
			} else {
				resultNumber = "+"+countryCode + number;
			}
		}
		
		Phonenumber.PhoneNumber pn;
		try {
			String parsedNumber;
			
			if (resultNumber != null)
			{
				pn = phoneUtil.parse(resultNumber, "");
				
				parsedNumber = phoneUtil.format(pn, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
				
				// Example: code "45" and formatted "+45 12 34 56 78" give "(+45" plus ")" plus "
				// 12 34 56 78", that is "(+45) 12 34 56 78". A short or unformatted result falls
				// through and returns resultNumber.
				if (parsedNumber != null && parsedNumber.length() > 5 && parsedNumber.charAt(0) == '+') {
					// add parenthesis around country code
					String number1 = "(" + parsedNumber;
					
					// One for the added "(", one for the "+", then the code digits.
					int firstSpaceIndex = countryCode.length() + 2;
					String str1 = number1.substring(0, firstSpaceIndex);
					String str2 = number1.substring(firstSpaceIndex);
					
					str1 += ")";
					
					return str1 + str2;
				} 
				
			}
        } catch (Exception nu) {
        	// Without a result there is no resolved code to work with, so the unformatted number
        	// is returned.
        	if(resp==null){
        		return resultNumber;	
        	}

        	number = resultNumber;
        	
    		if (!number.isEmpty()) {
    			// check if we have a plus before the country code
    	    	if(number.charAt(0) == '+'){
    	    		
    	    		// Example: "+4512345678" with code "45" becomes "(+45)12345678", with no space
    	    		// added since the number was never formatted.
    	    		if (!countryCode.isEmpty() && number.substring(1, countryCode.length() + 1).equals(countryCode)) {
    	    			
						// add parenthesis around country code
    					String number1 = "(" + number;
    					
    					int firstSpaceIndex = countryCode.length() + 2;
    					String str1 = number1.substring(0, firstSpaceIndex);
    					String str2 = number1.substring(firstSpaceIndex);
    					
    					str1 += ")";
    					
    					return str1 + str2;
    	    			
    	    		}
    	    			
    	    	} else {
    	    		
    	    		// Example: "004512345678" with code "45" gives "(0045" as the head, ")" is
    	    		// appended, and then a space and "12345678", so "(0045) 12345678".
    	    		if (number.length() > 3 && number.startsWith("00")) {
    	    			if (number.startsWith(countryCode, 2)) {
    	    				// add the parenthesis around the country code
    	    				String str1 = "(" + number;
    	    				
    	    				int firstSpaceIndex = countryCode.length() + 3;
    	    				Logger.logDebug(TAG, "First space index: " + firstSpaceIndex);
    	    				String str2 = str1.substring(0, firstSpaceIndex);
    	    				Logger.logDebug(TAG, "Pre space string: " + str2);
    	    				String str3 = str1.substring(firstSpaceIndex);
    	    				
    	    				str2 += ")";
    	    				
    	    				// always add a space since the number part is not continuous
    	    				return str2 + " " + str3;
    	    				
    	    			}
    	    		}
    	    		
    	    	}
    			
    		}
        }
        return resultNumber;
	}
	
	/**
	 * Returns the country calling code as a string, or "" when the number is null or shorter than
	 * two characters, when nothing matches, or when IllegalStateException is thrown. "0045..." is
	 * rewritten to "+45..." so it parses, giving "45". When parsing fails, the country on the
	 * first address of the first result item is tried first, then the SIM country.
	 */
	public static String resolveCountryCode(String number, PhoneNumberUtil phoneUtil, SearchResult resp, Context context){
		String returnVal = "";
		if(number != null && number.length() > 1){
			try{
				
				String numberToParse = number;
				if (numberToParse.startsWith("00")) {
					numberToParse = "+" + numberToParse.substring(2);
				}
				
				Phonenumber.PhoneNumber phoneParsed = phoneUtil.parse(numberToParse, "");
				returnVal = phoneParsed.getCountryCode() + "";
				
			}catch(NumberParseException e){
				String simCountryCode = null;
				
				if (resp != null && SearchResult.hasItemsWithAddresses(resp)) {
					simCountryCode = resp.getItems().get(0).getAddresses().get(0).getCountry();
				}
				
				for(Country c : DeviceUtils.getAllCountries()){
					// The stored country may be an ISO code or a full name, so both are compared
					// case-insensitively and the first matching country returns at once.
					if ((simCountryCode != null && c != null && c.isoCode != null && c.isoCode.toLowerCase().equals(simCountryCode.toLowerCase())) || (simCountryCode != null && c != null && c.name != null && c.name.toLowerCase().equals(simCountryCode.toLowerCase()))) {
						return c.dialCode;
					}
				}
				
				String simCountryString = "";
				Country simCountry = DeviceUtils.getSimCountry(context);
				if (simCountry != null) {
					simCountryString = simCountry.isoCode;
				}
				
				for(Country c : DeviceUtils.getAllCountries()){
					
					// This loop matches the SIM country code. Here the last
					// matching country wins.
					if ((c != null && c.isoCode != null && c.isoCode.toLowerCase().equals(simCountryString.toLowerCase())) || (c != null && c.name != null && c.name.toLowerCase().equals(simCountryString.toLowerCase()))) {
						returnVal = c.dialCode;
					}
					
				}
				
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		return returnVal;
	}
}
