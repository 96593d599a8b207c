package com.zentarel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for server requests.
 * Provides common functionality.
 */

public abstract class ApiRequest {

    private final static String TAG = "nn";


    /**
     * Provides a JSONObject prepared for server request.
     * A command consists of a command name and a command body JSONObject.
     * @param body          The body of the command. Will be enclosed in another JSONObject tagged by {@code name}
     * @param name          The name of the command.
     * @return              A JSONObject wrapping the JSONObject passed to the method, or null on error
     */
    public static JSONObject wrapCommand(JSONObject body, String name) {
        JSONObject command;

        try {
            // For name "search" the result is {"command":{"search":{...body...}}}, which is the
            // same nesting ApiResponse.extractCommand reads back.
            command = new JSONObject();
            JSONObject commandBasket = new JSONObject();
            // A null body removes the key in org.json, which leaves the wrapper as {"command":{}}.
            commandBasket.put(name, body);
            command.put("command", commandBasket);

            // Only the command name is logged, the body may contain passwords
            Logger.logDebug(TAG, "Request = " + name);

            return command;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

}
