/*
 * Holds a package list id, a creation stamp and PackageEntry records, and converts them to and
 * from JSON under the keys pkid, created and package. fromJson and toJson print and swallow
 * JSONExceptions, so partial input gives a partly filled object rather than an error. Entries can
 * be looked up by clid, and the creation stamp parsed into a Date.
 */
package com.calldorado.data;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PackageList implements Serializable {
    String packageId;
    ArrayList<PackageEntry> packages;
    /**
     * Default stamp used until fromJson reads one; it is not in the yyyy:MM:dd:HH:mm:ss form that
     * getCreatedDate expects.
     */
    private String created = "0";

    public final String getPackageId() {
        return this.packageId;
    }

    public final ArrayList<PackageEntry> getPackages() {
        // The list is created lazily, so callers always get a non-null list they can add to.
        if (this.packages == null) {
            this.packages = new ArrayList();
        }
        return this.packages;
    }

    public static PackageList fromJson(JSONObject packageListInstance) {
        PackageList packageList = new PackageList();
        try {
            packageList.packageId = packageListInstance.getString("pkid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            packageList.created = packageListInstance.getString("created");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONArray packageArray = packageListInstance.getJSONArray("package");
            for (int pakageCount = 0; pakageCount < packageArray.length(); pakageCount++) {
                // packages stays null when the array is empty or absent; getPackages or toJson
                // create it later.
                if (packageList.packages == null) {
                    packageList.packages = new ArrayList();
                }
                JSONObject packageObj = packageArray.getJSONObject(pakageCount);
                PackageEntry packageEntry = new PackageEntry();
                // Each of these four reads throws when its key is missing or mistyped, ending the
                // loop; entries added before that element are kept.
                packageEntry.name = packageObj.getString("name");
                packageEntry.clid = packageObj.getString("clid");
                packageEntry.apid = packageObj.getString("apid");
                packageEntry.pacemaker = packageObj.getBoolean("pacemaker");
                // The timestamp records parse time on this device, not a value from the JSON.
                packageEntry.timestamp = System.currentTimeMillis();
                packageList.packages.add(packageEntry);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packageList;
    }

    public static JSONObject toJson(PackageList packageList) {
        if (packageList == null) {
            return null;
        }
        JSONObject packageListObj = new JSONObject();
        try {
            packageListObj.put("pkid", packageList.packageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            packageListObj.put("created", packageList.created);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray packageArray = new JSONArray();
        // A null list is replaced on the passed object itself, so it serializes as an empty
        // package array.
        if (packageList.packages == null) {
            packageList.packages = new ArrayList();
        }
        for (PackageEntry packageEntry : packageList.packages) {
            packageArray.put(PackageEntry.toJson(packageEntry));
        }
        try {
            packageListObj.put("package", packageArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packageListObj;
    }

    public final PackageEntry findPackage(String clid) {
        if (this.packages != null) {
            Iterator it = this.packages.iterator();
            while (it.hasNext()) {
                PackageEntry e = (PackageEntry) it.next();
                // Returns the first entry whose clid equals the argument, or null when none
                // matches or the list was never created.
                if (e.clid.equals(clid)) {
                    return e;
                }
            }
        }
        return null;
    }

    public final Date getCreatedDate() {
        Date d = null;
        try {
            // The pattern puts colons between every field; text not in that form is printed and
            // null is returned.
            d = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss").parse(this.created);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }
}
