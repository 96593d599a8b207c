/*
 * Static flags that gate Android log output. Debug, info, warning and debug-with-throwable
 * messages print only while debug logging is on, and error messages print while errorEnabled is
 * true. The debug flag is saved to default shared preferences under cia_log_enabled.
 * loadLoggingPreference must run to restore it after the process restarts.
 */
package com.zentarel;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class Logger {
    // debug output is off until enabled; errors are logged by default
    static boolean debugEnabled;
    static boolean errorEnabled = true;

    /**
     * Sets the flag first, then persists it; apply writes in the background.
     */
    public static void setLoggingEnabled(Context context, boolean value) {
        debugEnabled = value;
        saveLoggingPreference(context);
    }



    public static void logDebug(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

    public static void logInfo(String tag, String message) {
        if (debugEnabled) {
            Log.i(tag, message);
        }
    }

    public static void logDebugWithThrowable(final String tag, String message, Throwable throwable) {
        if (debugEnabled) {
            Log.d(tag, message, throwable);
        }
    }


    public static void logErrorWithException(final String tag, String message,  final Exception error) {
        if (errorEnabled) {
            Log.e(tag, message, error);
        }
    }

    public static void logError(final String tag, String message) {
        if (errorEnabled) {
            Log.e(tag, message);
        }
    }

    public static void logWarning(final String tag, String message) {
        if (debugEnabled) {
            Log.w(tag, message);
        }
    }


    private static void saveLoggingPreference(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(
                "cia_log_enabled",
                debugEnabled);
        editor.apply();

    }

    /**
     * Falls back to false when nothing has been saved yet.
     */
    public static void loadLoggingPreference(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        debugEnabled =  prefs.getBoolean("cia_log_enabled", false);
    }


}
