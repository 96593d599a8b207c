/*
 * Decides from Android package install state whether a condition holds. The JSONArray helper turns
 * a list of package names into a set. The condition check reads a required state, the package
 * names and a link through interface a, then probes each name with PackageManager.
 */
package com.facebook.ads.internal.a;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

public class e {
    /**
     * Returns null rather than an empty set for a null or empty array; duplicates collapse in the
     * set, and each entry is read with optString.
     */
    public static Collection<String> a(JSONArray input) {
        if (input == null || input.length() == 0) {
            return null;
        }
        Set<String> output = new HashSet<>();
        for (int i = 0; i < input.length(); i++) {
            output.add(input.optString(i));
        }
        return output;
    }

    // True when the install state of the listed packages matches the condition; its link is then reported.
    public static boolean a(Context context, a condition, com.facebook.ads.internal.m.c_2 client) {
        d state = condition.a();
        // A null or NONE state returns false before any package is looked up.
        if (state != null && state != d.NONE) {
            Collection<String> packageNames = condition.b();
            if (packageNames == null || packageNames.isEmpty()) {
                return false;
            }
            boolean packageInstalled = false;
            // The loop stops at the first installed package, so the flag means at least one listed
            // package is installed.
            for (String packageName : packageNames) {
                if (a(context, packageName)) {
                    packageInstalled = true;
                    break;
                }
            }
            // Example: with state INSTALLED and one package present, true == true, so the link is
            // reported and true is returned. Any other state instead requires that none of the
            // packages be installed.
            if (packageInstalled == (state == d.INSTALLED)) {
                String link = condition.c();
                if (!TextUtils.isEmpty(link)) {
                    client.b(link, null);
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * An empty name is rejected first; a missing package or a runtime error from the package
     * manager also counts as not installed.
     */
    public static boolean a(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 1);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (RuntimeException e2) {
            return false;
        }
    }

    public interface a {
        // Required install state
        d a();

        // Package names to check
        Collection<String> b();

        // Link reported when the condition holds
        String c();
    }
}
