package com.zentarel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for server response handling.
 * Provides common methods for all derived classes.
 */

public abstract class ApiResponse {

    /**
     * Extract command part of JSON response string.
     * @return              JSONObject representing a command's body, or null on error
     */
    public static JSONObject extractCommand(String jsonString, String name) {

        // Expects {"command":{name:{...}}}, the shape wrapCommand builds. Invalid JSON, or a
        // missing or non-object key at either level, returns null.
        try {
            return (new JSONObject(jsonString)).getJSONObject("command").getJSONObject(name);
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }

        return null;

    }

}
