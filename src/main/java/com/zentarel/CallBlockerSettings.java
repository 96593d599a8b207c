package com.zentarel;

import android.content.Context;
import android.os.Bundle;

import com.calldorado.Calldorado;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the call blocker flags and own country prefix, mirrored into settingsBundle, plus four
 * string maps. Each map is read lazily from a serialized file in the app's files directory and
 * written back by its setter.
 */
public class CallBlockerSettings {
	
	private static final String TAG = "sk";
	
	Bundle settingsBundle;

	/**
	 * Enable or disable blocking of known common spam numbers.
	 */
	private boolean blockCommonSpammers;
	
	/**
	 * Enable or disable blocking calls with hidden number
	 */
	private boolean blockHiddenNumbers;
	
	/**
	 * Enable or disable blocking calls with international numbers
	 */
	private boolean blockInternationalNumbers;
	
	/**
	 * Determine if the call should be muted or hang up in case it meets
	 * a blocked criteria
	 */
	private boolean hangUpOnBlock;
	
	/**
	 * The country prefix of the country that the user lives in.
	 */
	private String ownCountryPrefix;
	
	/**
	 * Country code map, read from the files directory on first access
	 */
	private HashMap<String, String> countryCodeMap;
	
	/**
	 * Prefix map, read from the files directory on first access
	 */
	private HashMap<String, String> prefixMap;
	
	/**
	 * A map of numbers from the call log and contact list, read from the
	 * files directory on first access
	 */
	private HashMap<String, String> numberMap;
	
	/**
	 * The map of common spammer numbers, read from the files directory on
	 * first access
	 */
	private HashMap<String, String> commonSpammersMap;
	
	private Context context;
	
	public CallBlockerSettings(Context context) {
		settingsBundle = new Bundle();
		this.context = context;
		loadSettings();
	}
	
	/**
	 * Every key is seeded with a default before the bundle is handed to Calldorado.b. The fields
	 * are then read from the returned bundle, under the keys the setters write.
	 */
	private void loadSettings() {
		settingsBundle.putBoolean("callBlockerCommonSpammers", false);
		settingsBundle.putBoolean("willBlockHidden", false);
		settingsBundle.putBoolean("willBlockInternationals", false);
		settingsBundle.putString("howToBlock", "HangUp");
		settingsBundle.putString("ownCountryPrefix", null);
		
		Bundle bundle = Calldorado.b(context, settingsBundle);
		
		blockCommonSpammers = bundle.getBoolean("callBlockerCommonSpammers", false);
		blockHiddenNumbers = bundle.getBoolean("willBlockHidden", false);
		blockInternationalNumbers = bundle.getBoolean("willBlockInternationals", false);
		hangUpOnBlock = !"Mute".equals(bundle.getString("howToBlock"));
		ownCountryPrefix = bundle.getString("ownCountryPrefix", null);
		// The setters send the whole bundle, so it must hold the stored values, not the seeds.
		settingsBundle.putAll(bundle);
	}

	public void setCallerIdEnabled(Context context, boolean state) {
		Calldorado.setCallerIdEnabled(context, state);
	}
	
	public void setCallerIdVisible(Context context, boolean state) {
		Calldorado.setCallerIdVisible(context, state);
	}
	
	/**
	 * Set if calls from common spammers will be blocked.
	 * @param value
	 * 	 The value to be set
	 */
	public void setBlockCommonSpammers(boolean value) {
		// Each setter updates the field and settingsBundle, then passes the whole bundle to
		// Calldorado.a, so every earlier put is sent again with it.
		blockCommonSpammers = value;
		
		settingsBundle.putBoolean("callBlockerCommonSpammers", value);
		Calldorado.a(context, settingsBundle);
	}
	
	/**
	 * Check if calls from hidden numbers will be blocked.
	 * @return
	 * 	True if callers with hidden caller id will be blocked,
	 *  false otherwise
	 */
	public boolean getBlockHiddenNumbers() {
		return blockHiddenNumbers;
	}
	
	/**
	 * Set if calls from hidden numbers will be blocked.
	 * @param value
	 *   The value to be set 
	 */
	public void setBlockHiddenNumbers(boolean value) {
		blockHiddenNumbers = value;
		
		settingsBundle.putBoolean("willBlockHidden", value);
		Calldorado.a(context, settingsBundle);
	}
	
	/**
	 * Check if calls from international numbers will be blocked.
	 * @return
	 * 	True if international numbers will be blocked, false otherwise
	 */
	public boolean getBlockInternationalNumbers() {
		return blockInternationalNumbers;
	}
	
	/**
	 * Set if calls from international numbers will be blocked.
	 */
	public void setBlockInternationalNumbers(boolean value) {
		blockInternationalNumbers = value;
		
		settingsBundle.putBoolean("willBlockInternationals", value);
		Calldorado.a(context, settingsBundle);
	}
	
	/**
	 * Check if calls that are being blocked should be forced to end
	 * or just get muted
	 * @return
	 * 	True if the call should be forced to hang up,
	 * 	false otherwise
	 */
	public boolean getHangUpOnBlock() {
		return hangUpOnBlock;
	}
	
	/**
	 * Set if calls that are being blocked should be forced to end
	 * or just get muted
	 */
	public void setHangUpOnBlock(boolean value) {
		// The bundle carries the block type as the string "HangUp" or "Mute" under howToBlock, not
		// as a boolean.
		hangUpOnBlock = value;
		
		if (value) {
			settingsBundle.putString("howToBlock","HangUp");
		} else {
			settingsBundle.putString("howToBlock","Mute");
		}
		
		Calldorado.a(context, settingsBundle);
	}
	
	/**
	 * Get the country prefix that indicates which country the phone
	 * with call blocker is supposed to be in
	 */
	public String getOwnCountryPrefix() {
		return ownCountryPrefix;
	}
	
	/**
	 * Set the country prefix of the user's own country.
	 */
	public void setOwnCountryPrefix(String value) {
		ownCountryPrefix = value;
		
		settingsBundle.putString("ownCountryPrefix", value);
		Calldorado.a(context, settingsBundle);
	}
	
	/**
	 * Get the country code map, reading it from storage on first access
	 */
	public HashMap<String,String> getCountryCodeMap() {
		// After the first call the field is never null, because readMap returns an empty map on
		// any failure. A missing file therefore is not re-read on later calls. Callers get the
		// cached instance, so changes to it reach the file only through setCountryCodeMap.
		if (countryCodeMap == null) {
			countryCodeMap = new HashMap<String,String>();
			countryCodeMap.putAll(readMap("countryCodeMap"));
		} 
		
		return countryCodeMap;
	}
	
	/**
	 * Set the country code map and write it to storage
	 */
	public void setCountryCodeMap(HashMap<String,String> hashmap) {
		// The caller's map is kept by reference. A null argument clears the cache so the next get
		// re-reads the file, while writeMap skips the write and leaves the old file in place.
		countryCodeMap = hashmap;
		
		writeMap(hashmap, "countryCodeMap");
	}
	
	/**
	 * Get the prefix map, reading it from storage on first access
	 */
	public HashMap<String,String> getPrefixMap() {
		if (prefixMap == null) {
			prefixMap = new HashMap<String,String>();
			prefixMap.putAll(readMap("prefixMap"));
		}
		
		return prefixMap;
	}
	
	/**
	 * Set the prefix map and write it to storage
	 */
	public void setPrefixMap(HashMap<String,String> hashmap) {
		prefixMap = hashmap;
		
		writeMap(hashmap, "prefixMap");
	}
	
	/**
	 * Get the map of phone numbers from the call log and contact list,
	 * reading it from storage on first access
	 */
	public HashMap<String,String> getNumberMap() {
		// On first load every stored key and value is logged at info level.
		Logger.logDebug(TAG,"getCallLogAndContactNumberMap()");
		if (numberMap == null) { 
			numberMap = new HashMap<String,String>();
			
			numberMap.putAll(readMap("numberMap"));
			
			for (Map.Entry<String,String> entry : numberMap.entrySet()) {
				Logger.logInfo(TAG,"getCallLogAndContactNumberMap()   key = " + entry.getKey() + ",        value = " + entry.getValue());
			}
		}
		
		return numberMap;
	}
	
	/**
	 * Set the map of phone numbers from the call log and contact list
	 */
	public void setNumberMap(HashMap<String,String> hashmap) {
		numberMap = hashmap;
		
		writeMap(hashmap, "numberMap");
	}
	
	/**
	 * Get the internal list of common spammers, reading it from storage
	 * on first access
	 */
	public HashMap<String,String> getCommonSpammersMap() {
		if (commonSpammersMap == null) {
			commonSpammersMap = new HashMap<String,String>();
			
			// The file names are the storage keys; renaming one leaves earlier data unread.
			commonSpammersMap.putAll(readMap("commonSpammers.map"));
		}
		
		return commonSpammersMap;	
	}
	
	public void setCommonSpammersMap(HashMap<String,String> hashmap) {
		commonSpammersMap = hashmap;
		
		writeMap(hashmap, "commonSpammers.map");
	}
	
	/**
	 * The map is stored with Java object serialization and replaces the whole file. A null map
	 * writes nothing. I/O errors are printed and swallowed, so the in-memory map can differ from
	 * the file after a failed write.
	 */
	private void writeMap(HashMap<String,String> map, String filename) {
		
		if (map == null) {
			return;
		}
		
		Logger.logDebug(TAG,"writeObject Size " + map.size());
		
		FileOutputStream fileOut = null;
		ObjectOutputStream out = null;
		try {
			fileOut = new FileOutputStream(new File(context.getFilesDir(), filename));
			out = new ObjectOutputStream(fileOut);
			out.writeObject(map);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * A missing file, a corrupt stream or an unknown class all give an empty, non-null map, never
	 * an exception.
	 */
	private HashMap<String,String> readMap(String filename) {
		
		FileInputStream fileIn = null;
		ObjectInputStream in = null;
		
		
		HashMap<String,String> hashmap = null;
		try {
			fileIn = new FileInputStream(new File(context.getFilesDir(), filename));
			in = new ObjectInputStream(fileIn);
			hashmap = (HashMap<String, String>) in.readObject();
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fileIn != null) {
				try {
					fileIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		if (hashmap == null) {
			hashmap = new HashMap<String,String>();
		}
		
		return hashmap;
	}

}
