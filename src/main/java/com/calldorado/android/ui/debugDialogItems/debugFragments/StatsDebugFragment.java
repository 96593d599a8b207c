/*
 * Debug page that lists locally stored analytics events and lets the tester trigger a stats
 * upload, with its whole view built in code and wrapped in a scroll view. "Get all stats" lists
 * the stored events and sums their counts. "Send Stats" fetches a batch bounded by 80% of
 * available memory and shows its JSON size before enqueuing the dispatch job. The labels are
 * created in createContentView, so both click handlers and refreshEvents must run only after it.
 */
package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calldorado.analytics.EventStore;
import com.calldorado.analytics.StatsBatch;
import com.calldorado.analytics.StatsCommunicationService;
import com.calldorado.android.CalldoradoApplication;
import com.zentarel.Logger;
import com.calldorado.android.ui.debugDialogItems.DebugConfigClient;
import com.calldorado.android.ui.debugDialogItems.KeyValuePair;

import java.util.List;

public class StatsDebugFragment extends BaseDebugFragment {
    static final String TAG = "Uad";
    /**
     * Set in createContentView and read by both click handlers and refreshEvents.
     */
    Context context;
    TextView memoryText;
    TextView sendSizeText;
    private TextView allEventsText;
    private TextView currentStatsText;

    @Override
    protected final int getLayoutId() {
        // The -1 sentinel makes the base class call createContentView(null) and use the returned
        // scroll view as the fragment's root.
        return defaultLayoutId;
    }

    @Override
    protected final View createContentView(View content) {
        context = getContext();

        // Container
        LinearLayout container = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(params);

        // All stats
        Button allStats = new Button(context);
        allStats.setText("Get all stats");
        allStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshEvents();
            }
        });
        container.addView(allStats);

        // Send stats
        Button sendStats = new Button(context);
        sendStats.setText("Send Stats");
        sendStats.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                Logger.logDebug(TAG, "send stats pressed");
                EventStore eventStore = EventStore.getInstance(context);
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);

                // The row limit from the client config caps how many events one batch may hold.
                int sendSize = CalldoradoApplication.getInstance(context).getClientConfig().getStatsRowLimit();

                // The memory budget for the batch is 80% of free memory; for example, 1,000,000
                // bytes available gives Math.round(800000.0) = 800,000.
                long bytes = Math.round(memoryInfo.availMem * 0.8);
                StatsBatch statsBatch = eventStore.fetchBatch(bytes, sendSize);
                // The size shown is the length of the batch's JSON string encoded in the platform
                // default charset.
                sendSizeText.setText("Stats send size: " + statsBatch.toJson().getBytes().length + " bytes");

                memoryText.setText("Available memory size: " + memoryInfo.availMem + " bytes");

                Logger.logDebug(TAG, "RowLimit = " + sendSize);
                Logger.logDebug(TAG, "Stats send = " + statsBatch.size());

                Toast.makeText(context, "Send-stat job enqueued for " + statsBatch.size() + " stats", Toast.LENGTH_SHORT).show();

                // The batch fetched above only feeds the labels, the log and the toast; the job is
                // enqueued with just the context.
                StatsCommunicationService.enqueueDispatchStatEvent(context);
            }
        });
        container.addView(sendStats);

        // Stats send size
        sendSizeText = new TextView(context);
        sendSizeText.setText("Stats send size:");
        sendSizeText.setTextColor(Color.BLACK);
        container.addView(sendSizeText);

        // Available Memory size
        memoryText = new TextView(context);
        memoryText.setTextColor(Color.BLACK);
        memoryText.setText("Available memory size:");
        container.addView(memoryText);

        // Current local stats
        currentStatsText = new TextView(context);
        currentStatsText.setTextColor(Color.BLACK);
        currentStatsText.setText("Current local stats:");
        container.addView(currentStatsText);

        // createDivider needs the fragment attached to a DebugActivity.
        View viewFour = createDivider();
        container.addView(viewFour);

        // All events
        allEventsText = new TextView(context);
        allEventsText.setText("All events listed: \n");
        allEventsText.setTextColor(Color.BLACK);
        container.addView(allEventsText);

        // Wrap the container and return it
        ViewGroup scrollView = DebugConfigClient.createScrollView(context);
        scrollView.addView(container);
        return scrollView;
    }

    /**
     * Stores the page name under PAGE_NAME_KEY in the arguments; getPageName returns the same
     * literal without reading it.
     */
    public static StatsDebugFragment newInstance() {
        Bundle args = new Bundle();
        args.putString("PAGE_NAME_KEY", "Stats");
        StatsDebugFragment fragment = new StatsDebugFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Nothing to pause or release when the page is hidden.
     */
    @Override
    public final void onHidden() {

    }

    @Override
    public final String getPageName() {
        return "Stats";
    }

    /**
     * Rebuilds the event list and the running total from EventStore. Each value is parsed as an
     * int and added to the total, so a non-numeric value throws NumberFormatException. With no
     * events the header stays and the total shows 0.
     */
    public final void refreshEvents() {
        int i = 0;
        allEventsText.setText("All events listed: \n");
        allEventsText.setTextColor(Color.BLACK);
        int localStats = 0;

        EventStore eventStore = EventStore.getInstance(context);
        List<KeyValuePair> events = eventStore.getEvents();

        // The header text is cleared only when there are events to list in its place.
        if (!events.isEmpty()) {
            allEventsText.setText("");
            for (KeyValuePair item : events) {
                i++;
                // i is incremented before the test, so at most 99 events are shown and summed;
                // with 150 events the 100th ends the loop and the total covers only the first 99.
                if (i < 100) {
                    allEventsText.append("\n " + item.getKey() + " " + item.getValue());
                    localStats += Integer.parseInt(item.getValue());
                } else {
                    break;
                }
            }
        }

        currentStatsText.setText("Current local stats: " + localStats);
    }
}
