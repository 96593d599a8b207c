/*
 * Static helpers behind the debug screen: a view ID generator for devices without
 * View.generateViewId, a padded ScrollView factory, two Volley calls that pull and push the debug
 * configuration at the client config's debug URL, and storage of a network log in shared
 * preferences. fetchConfig and sendConfig each build and start their own RequestQueue and call
 * onStart before queuing the request. In both the success and the error listener they stop that
 * queue before calling onFinish.
 */
package com.calldorado.android.ui.debugDialogItems;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.broadcast.NetworkLog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zentarel.Logger;
import com.calldorado.android.actionreceiver.chain.IntentReplyReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.data.ConfigItem;
import com.calldorado.util.JsonParser;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugConfigClient {

    /**
     * Starts at 1, so the first ID handed out is 1.
     */
    private final static AtomicInteger idCounter = new AtomicInteger(1);
    private static final String TAG = DebugConfigClient.class.getSimpleName();

    public static int nextId() {
        // Compare-and-set loop: if another thread changes the counter between get and
        // compareAndSet, the attempt fails and retries with the fresh value, so two callers never
        // get the same ID before wraparound.
        for (; ; ) {
            int result = idCounter.get();

            // Generated IDs are capped at 0x00FFFFFF
            int newValue = result + 1;
            // Example: with the counter at 16777215 this call returns 16777215 and stores 1, so
            // the next ID is 1 again.
            if (newValue > 16777215) {
                newValue = 1; // roll over to 1 instead of negative numbers
            }
            if (idCounter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public static ScrollView createScrollView(Context context) {
        ScrollView scrollView = new ScrollView(context);

        // Width fills the parent, and height is 0 with weight 2, so inside a vertical LinearLayout
        // the height comes from its share of the leftover space.
        LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2.0f);
        // 20dp is converted to pixels and rounded up; at density 2.625 that is 52.5, giving 53. A
        // null context gives 0.
        scrollViewParams.topMargin = (int) (context != null ? Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics())) : 0);
        scrollViewParams.bottomMargin = (int) (context != null ? Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics())) : 0);
        scrollView.setFillViewport(true);

        scrollView.setLayoutParams(scrollViewParams);
        // The same 20dp value is used as left and right padding; top and bottom padding are 0.
        scrollView.setPadding((int) (context != null ? Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics())) : 0), 0, (int) (context != null ? Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics())) : 0), 0);

        return scrollView;
    }

    public static void fetchConfig(final Context context, final DebugConfigCallback callback) {
        // Each call gets a new 1 MB disk cache in the app's cache directory and a new queue, which
        // the listeners stop again.
        DiskBasedCache cache = new DiskBasedCache(context.getCacheDir(), 1024 * 1024); // 1MB cap
        BasicNetwork network = new BasicNetwork(new HurlStack());

        // Instantiate the RequestQueue with the cache and network.
        final RequestQueue queue = new RequestQueue(cache, network);

        // Start the queue
        queue.start();

        // The URL is read from the client config on every call.
        String URL = CalldoradoApplication.getInstance(context).getClientConfig().getDebugConfigUrl();

        // Request a JSON object from the provided URL.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.logInfo(TAG, "Response: " + response.toString());
                        // This stays null if parsing throws, which leads to the error log below
                        // rather than the Volley error listener.
                        ArrayList<Object> replyList = null;
                        try {
                            replyList = JsonParser.parseReplyList(context, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        if (replyList != null) {

                            // Only ConfigItem entries are prepared; entries of other types pass
                            // unchanged to the receiver.
                            for (Object piece : replyList) {
                                if (piece instanceof ConfigItem) {
                                    ((ConfigItem) piece).prepare();
                                }
                            }
                            Logger.logDebug(TAG, "Debug config parsed: " + replyList.toString());
                            IntentReplyReceiver replyReceiver = new IntentReplyReceiver(context);
                            // The parsed list is passed on with null for the other two arguments.
                            replyReceiver.processReply(null, replyList, null);

                        } else {
                            Logger.logError(TAG, "Parsing error, replylist is null");
                        }

                        // Stopping the queue ends its dispatcher threads; onFinish follows on
                        // success and on parse failure alike.
                        queue.stop();
                        callback.onFinish();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Handle error
                queue.stop();
                Logger.logError(TAG, "error=" + error.toString());
                callback.onFinish();
            }
        });

        // onStart runs on the caller's thread before the request is queued; onFinish comes later
        // from a listener, which Volley delivers on the main thread.
        callback.onStart();
        // Add the request to the RequestQueue.
        queue.add(jsonObjectRequest);
    }

    public static void sendConfig(final Context context, final DebugConfigCallback callback) {
        DiskBasedCache cache = new DiskBasedCache(context.getCacheDir(), 1024 * 1024); // 1MB cap
        BasicNetwork network = new BasicNetwork(new HurlStack());


        // Instantiate the RequestQueue with the cache and network.
        final RequestQueue queue = new RequestQueue(cache, network);

        // Start the queue
        queue.start();


        JSONObject obj = null;

        try {
            // If building fails, obj stays null and the POST is still queued with it.
            obj = JsonParser.buildConfigJson(context);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        if (obj != null) {
            Logger.logDebug(TAG, "Obj to send: " + obj.toString());
        }


        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, CalldoradoApplication.getInstance(context).getClientConfig().getDebugConfigUrl(), obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The reply body is not read; only completion is reported.
                queue.stop();
                callback.onFinish();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Logger.logError(TAG, "error=" + error.toString());
                callback.onFinish();
            }
        });

        callback.onStart();
        // Add the request to the RequestQueue.
        queue.add(jsonRequest);
    }

    /// Saves network list to shared preferences
    public static void saveNetworkList(Context context, NetworkLog networkList) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NETWORK_SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The log is stored in its string form under one key, replacing any earlier list; apply
        // writes in the background.
        editor.putString("NETWORK_STORED_LIST_AS_STRING", networkList.toString());
        editor.apply();
    }

    /// Loads network list from shared preferences.
    public static NetworkLog loadNetworkList(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NETWORK_SHARED_PREFS", Context.MODE_PRIVATE);

        // With nothing saved, the default null is what reaches fromString.
        return new NetworkLog().fromString(sharedPreferences.getString("NETWORK_STORED_LIST_AS_STRING", null));
    }




    /**
     * Lets callers show progress: onStart fires before the request is queued, and onFinish fires
     * after it succeeds or fails.
     */
    public interface DebugConfigCallback {
        void onStart();

        void onFinish();
    }

}
