/*
 * Builds a debug page, entirely in code, that shows the current zone's ad waterfall, lifetime SDK
 * counters, the ad buffer and a field for the ad timeout or environment. createContentView builds
 * the view tree once and fills the waterfall text from the hosting activity's intent. After that,
 * updateWaterfallInfo redraws the waterfall text for each local "AD_DEBUG_BROADCAST_ACTION"
 * broadcast; the receiver is registered in onStart and removed in onStop. Below Lollipop the
 * fragment binds to AdLoadingService, and the connection callback stores the service, sets the
 * shared DebugActivity.debugEnabled flag, writes the counts and registers the fragment as buffer
 * listener. onBufferIncoming and onStop both act on that flag.
 */
package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.zentarel.Logger;
import com.calldorado.android.ad.AdBufferItem;
import com.calldorado.android.ad.AdBufferListener;
import com.calldorado.android.ad.AdConfig;
import com.calldorado.android.ad.AdLoadingService;
import com.calldorado.android.ad.AdStatus;
import com.calldorado.android.ad.AdZoneNames;
import com.calldorado.android.ui.debugDialogItems.DebugActivity;
import com.calldorado.android.ui.debugDialogItems.DebugConfigClient;
import com.calldorado.android.ui.debugDialogItems.waterfall.WaterfallActivity;
import com.calldorado.data.ZoneItem;
import com.calldorado.data.ZoneItemList;
import com.calldorado.util.NetworkUtils;
import android.support.v4.content.LocalBroadcastManager;

import queue.AdQueue;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Implements AdBufferListener so the bound service can call onBufferIncoming when its buffer
 * changes; it is registered in adServiceConnection once the binder arrives.
 */
public class AdFragment extends BaseDebugFragment implements AdBufferListener {
    static final String TAG = "AdFragment";
    /**
     * Byte table read by decode; the reset button indexes it to build the class name and the
     * method name it calls by reflection.
     */
    private static final byte[] ENCODED = {};
    /**
     * Only its two low bits reach decode, as the seed decodeSeed & 3; with 213 that seed is 1.
     */
    private static int decodeSeed = 213;
    /**
     * Runs once per local debug broadcast. The extra is a serialized ZoneItem, or null when
     * absent, and updateWaterfallInfo uses it to override the entry with the same id.
     */
    private BroadcastReceiver waterfallUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug(TAG, "waterfallUpdateReceiver");
            ZoneItem adItemModel =
                    ((ZoneItem) intent.getSerializableExtra("AD_DEBUG_BROADCAST_EXTRA"));
            updateWaterfallInfo(adItemModel);
        }
    };

    /**
     * Set at the start of createContentView and read by the receivers, the click handlers, both
     * service connections and onStop, so it is null until the content view is built.
     */
    Context context;

    LinearLayout rootLayout;
    private TextView displayedAdView;
    TextView activeWaterfallsView;
    private TextView waterfallStatusView;
    TextView bufferSizeView;
    TextView startCmdView;

    private LinearLayout adQueueLayout;
    private LinearLayout displayedAdLayout;

    ClientConfig clientConfig;
    private CalldoradoApplication application;
    /**
     * Assigned only in adServiceConnection.onServiceConnected, and binding happens only below
     * Lollipop, so on newer devices it stays null and refreshAdBuffer returns at once.
     */
    private AdLoadingService adLoadingService;

    @Override
    protected final int getLayoutId() {
        return -1;
    }

    /**
     * Puts an empty page name into the arguments, which matches the empty string that getPageName
     * returns.
     */
    public static AdFragment newInstance() {
        Bundle bundle = new Bundle();
        bundle.putString("PAGE_NAME_KEY", "");
        AdFragment adFragment = new AdFragment();
        adFragment.setArguments(bundle);
        return adFragment;
    }

    @Override
    public final String getPageName() {
        return "";
    }

    @Override
    protected final View createContentView(View view) {

        // These three fields must be set before anything else, because
        // createWaterfallControlLayout and the click handlers read context and clientConfig.
        context = this.getContext();
        application = CalldoradoApplication.getInstance(context);
        clientConfig = application.getClientConfig();


        // With BIND_AUTO_CREATE the service is created if needed, and adServiceConnection receives
        // the binder later on the main thread, after this method has built the views that the
        // callback writes to.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(context, AdLoadingService.class);
            context.bindService(intent, adServiceConnection, Context.BIND_AUTO_CREATE);
        }

        ViewGroup rootView = DebugConfigClient.createScrollView(context);

        rootLayout = new LinearLayout(context);

        LinearLayout.LayoutParams mLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);

        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(mLayoutParams);

        // Sections are stacked top to bottom in this order; refreshAdBuffer later adds the queue
        // list at the very bottom.
        rootLayout.addView(createWaterfallControlLayout());

        rootLayout.addView(createDivider());

        LinearLayout startCmdItem = new LinearLayout(context);
        startCmdItem.setOrientation(LinearLayout.HORIZONTAL);

        startCmdView = new TextView(context);
        startCmdView.setText("Start cmd id = 0");
        startCmdView.setTextColor(Color.BLACK);
        startCmdItem.addView(startCmdView);

        rootLayout.addView(startCmdItem);

        rootLayout.addView(createDivider());

        // Placeholder texts; the service connection callbacks replace them with the active
        // waterfall count and the buffer size.
        activeWaterfallsView = new TextView(context);
        activeWaterfallsView.setText("Active wazerfalls");
        activeWaterfallsView.setTextColor(Color.BLACK);

        bufferSizeView = new TextView(context);
        bufferSizeView.setText("Buffersize");
        bufferSizeView.setTextColor(Color.BLACK);


        TextView googleReferrer = new TextView(context);
        googleReferrer.setTextColor(Color.BLACK);
        // Read once when the view is built, so later changes to the referrer id are not shown
        // until the page is recreated.
        googleReferrer.setText("Google referrer id = " + clientConfig.getGoogleReferrerId());
        rootLayout.addView(googleReferrer);

        rootLayout.addView(activeWaterfallsView);
        rootLayout.addView(bufferSizeView);

        rootLayout.addView(createDivider());

        displayedAdLayout = new LinearLayout(context);
        displayedAdLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView displayedAdText = new TextView(context);
        displayedAdText.setText("Displayed ad info = ");
        displayedAdText.setTextColor(Color.BLACK);
        displayedAdLayout.addView(displayedAdText);

        displayedAdView = new TextView(context);
        displayedAdView.setTextColor(Color.BLACK);
        displayedAdLayout.addView(displayedAdView);

        rootLayout.addView(displayedAdLayout);

        rootLayout.addView(createDivider());

        TextView adProvidersText = new TextView(context);
        adProvidersText.setTextColor(Color.BLACK);
        String adProviders =
                "Ad providers: \n" + "com.google.android.gms:play-services-ads:17.1.1,com.facebook.android:audience-network-sdk:4.99.3,com.mopub:mopub-sdk-banner:4.15.0,com.smaato:soma:6.1.1,com.flurry.android:ads:8.2.0";
        // Replacing each comma with a newline shows the fixed dependency list one entry per line.
        adProviders = adProviders.replace(",", "\n");
        adProvidersText.setText(adProviders);
        rootLayout.addView(adProvidersText);
        rootLayout.addView(createDivider());

        LinearLayout adTimeItem = new LinearLayout(context);
        adTimeItem.setOrientation(LinearLayout.HORIZONTAL);


        // A zero width with weight 1 gives the label, the input and the button equal thirds of the
        // row, and the same params object is reused for all three.
        LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

        TextView changeTimeoutTimeText = new TextView(context);
        changeTimeoutTimeText.setText("Set timeout in seconds: ");
        changeTimeoutTimeText.setTextColor(Color.BLACK);

        final EditText changeTimeoutTimeInput = new EditText(getContext());
        changeTimeoutTimeInput.setHint("(0=default)");
        changeTimeoutTimeInput.setTextColor(Color.BLACK);


        Button requestAdButton = new Button(getContext());
        requestAdButton.setText("");
        requestAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input also takes commands. "staging" or "production", in any case, switch
                // the server and stats endpoints, set the staging flag and turn reporting off. Any
                // other text is treated as a timeout in seconds; for example "30" leads to
                // setDebugAdTimeout(30).
                final String time = changeTimeoutTimeInput.getText().toString();
                if ("staging".equalsIgnoreCase(time)) {
                    clientConfig.setStaging(true);
                    clientConfig.setServerUrl("https://staging-traffic.sdk.example");
                    clientConfig.setReportEnabled(false);
                    clientConfig.setStatsUrl("https://stats.staging.sdk.example/r/Report.ashx");
                    Toast.makeText(context, "URL used = " + clientConfig.getServerUrl(),
                            Toast.LENGTH_SHORT).show();
                } else if ("production".equalsIgnoreCase(time)) {
                    clientConfig.setStaging(false);
                    clientConfig.setServerUrl("https://traffic.sdk.example");
                    clientConfig.setReportEnabled(false);
                    clientConfig.setStatsUrl("https://stats.sdk.example/r/Report.ashx");
                    Toast.makeText(context, "URL used = " + clientConfig.getServerUrl(),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Empty or non-numeric text returns without any feedback, so Long.valueOf only
                    // receives strings that NetworkUtils.isNumeric accepted.
                    if (TextUtils.isEmpty(time))
                        return;

                    if (!NetworkUtils.isNumeric(time)) {
                        return;
                    }
                    clientConfig.setDebugAdTimeout(Long.valueOf(time));
                    Logger.logDebug(TAG, "time = " + time);
                    // The new timeout reaches the running service only below Lollipop, through a
                    // fresh binding. On newer devices it is only stored in clientConfig and a
                    // toast explains why.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        Intent intent = new Intent(context, AdLoadingService.class);
                        // Each click creates its own anonymous connection, separate from the
                        // adServiceConnection field. Its callback pushes the stored timeout into
                        // the service and then refreshes the same counters that the field's
                        // callback shows.
                        context.bindService(intent, new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName className,
                                                           IBinder service) {
                                Logger.logDebug(TAG, "binding to AdLoadingService to set debug time");
                                Logger.logDebug(TAG, "clientConfig.getDebugAdTimeout() = " +
                                        clientConfig.getDebugAdTimeout());
                                // Raising the shared flag lets onBufferIncoming rebuild the queue
                                // view and lets onStop unbind.
                                DebugActivity.debugEnabled = true;
                                AdLoadingService.LocalBinder binder =
                                        (AdLoadingService.LocalBinder) service;
                                AdLoadingService adLoadingService = binder.getService();
                                adLoadingService.setDebugAdTimeout(clientConfig.getDebugAdTimeout());
                                Toast.makeText(context, "Debug time updated = " + time,
                                        Toast.LENGTH_SHORT).show();

                                int activeWfs = adLoadingService.getActiveWaterfallCount();
                                int size = CalldoradoApplication.getInstance(context).getAdQueue().getBufferSize();

                                activeWaterfallsView.setText("Active waterfalls = " + activeWfs);
                                bufferSizeView.setText("Buffersize = " + size);

                                // Invalidate asks for a redraw; setText already does this, so
                                // these calls only repeat it.
                                activeWaterfallsView.invalidate();
                                bufferSizeView.invalidate();
                                startCmdView.invalidate();
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName arg0) {
                                // Dropping the flag on disconnect stops onBufferIncoming from
                                // refreshing, and it also makes onStop skip its unbind.
                                DebugActivity.debugEnabled = false;
                                Logger.logDebug(TAG, "unbinding from AdLoadingService");
                            }
                        }, Context.BIND_AUTO_CREATE);
                    } else {
                        Toast.makeText((DebugActivity) getActivity(),
                                "Can't be after lollipop", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        adTimeItem.addView(changeTimeoutTimeText, mParam);
        adTimeItem.addView(changeTimeoutTimeInput, mParam);
        adTimeItem.addView(requestAdButton, mParam);

        rootLayout.addView(adTimeItem);
        rootView.addView(rootLayout);
        // The first fill uses the ZoneItem the hosting activity was started with, if there is one.
        // A null extra just means no entry is overridden and the stored list is shown as is.
        updateWaterfallInfo(
                ((ZoneItem) getActivity().getIntent().getSerializableExtra("AD_DEBUG_BROADCAST_EXTRA")));
        return rootView;

    }


    /**
     * Builds the top section: a bold heading, the waterfallStatusView that updateWaterfallInfo
     * writes into, buttons to open WaterfallActivity or reset the waterfall, and the counters. The
     * counters are read once at build time and do not refresh afterwards.
     */
    private LinearLayout createWaterfallControlLayout() {
        LinearLayout waterfallStatusLayout = new LinearLayout(getContext());
        waterfallStatusLayout.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setText("\nWaterfall status:");
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        waterfallStatusLayout.addView(textView,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

        waterfallStatusView = new TextView(getContext());
        waterfallStatusView.setTextColor(Color.BLACK);
        waterfallStatusLayout.addView(waterfallStatusView,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

        Button customWaterfallButton = new Button(getContext());

        customWaterfallButton.setText("Set custom waterfall");
        customWaterfallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), WaterfallActivity.class);
                // getContext is null once the fragment is detached, so a late click does nothing
                // rather than failing.
                if (getContext() != null)
                    getContext().startActivity(i);
            }
        });
        waterfallStatusLayout.addView(customWaterfallButton);

        Button resetWaterfallButton = new Button(getContext());
        resetWaterfallButton.setText("Reset waterfall");
        resetWaterfallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset unpauses ad requests and clears the ad config. It then broadcasts the
                // SDK init action, limited by setPackage to the package name returned by the
                // reflective call, so only receivers in that package get it.
                try {
                    CalldoradoApplication app = CalldoradoApplication.getInstance(getActivity());
                    app.getClientConfig().setAdRequestsPaused(false);
                    Logger.logDebug(TAG, "Requesting new ad list");
                    app.getAdConfig().clear("");

                    Intent intent = new Intent();
                    intent.setAction("com.calldorado.android.intent.INITSDK");
                    intent.putExtra("from", TAG);
                    Context targetContext = context;
                    String packageName;
                    // Class and method are looked up by encoded names and invoked on the context
                    try {
                        // decode is called twice with bytes read from ENCODED: once for a class
                        // name and once for a method name. The method takes no arguments, is
                        // invoked on the context, and its String result becomes the target
                        // package.
                        byte first = (byte) (decodeSeed & 3);
                        byte second = ENCODED[38];
                        Class<?> targetClass = Class.forName(decode(first, second, (byte) (second + 1)));
                        byte third = ENCODED[38];
                        packageName = (String) targetClass
                                .getMethod(decode(third, (byte) (third + 1), ENCODED[38]), (Class<?>[]) null)
                                .invoke(targetContext, (Object[]) null);
                    } catch (Throwable e) {
                        // Method.invoke wraps an exception thrown by the target in
                        // InvocationTargetException. Rethrowing its cause passes on the original
                        // error instead of the wrapper; errors with no cause, such as a missing
                        // class, are rethrown as they are.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    intent.setPackage(packageName);
                    context.sendBroadcast(intent);
                } catch (Throwable th) {
                    // rethrow throws by itself, so this throw is never reached; it only lets the
                    // compiler see that control ends here while checked throwables pass through
                    // onClick unwrapped.
                    throw rethrow(th);
                }
            }
        });
        waterfallStatusLayout.addView(resetWaterfallButton);

        // Each counter goes on its own line as Name=value, read from clientConfig once when the
        // layout is built.
        StringBuilder counterStatsText = new StringBuilder("\nTotal counters:");
        counterStatsText
                .append("\n").append("TotalAftercallCounter=").append(clientConfig.getTotalAftercallCounter())
                .append("\n").append("TotalInterstitialControllerRequestCounter=").append(clientConfig.getTotalInterstitialControllerRequestCounter())
                .append("\n").append("TotalInterstitialDFPRequestCounter=").append(clientConfig.getTotalInterstitialDFPRequestCounter())
                .append("\n").append("TotalInterstitialFailed=").append(clientConfig.getTotalInterstitialFailed())
                .append("\n").append("TotalInterstitialSuccess=").append(clientConfig.getTotalInterstitialSuccess())
                .append("\n").append("TotalLoadscreenStarted=").append(clientConfig.getTotalLoadscreenStarted())
                .append("\n").append("TotalTimeouts=").append(clientConfig.getTotalTimeouts())
                .append("\n").append("TotalInterstitialsShown=").append(clientConfig.getTotalInterstitialsShown());
        TextView stats = new TextView(context);
        stats.setTextColor(Color.BLACK);
        stats.setText(counterStatsText.toString());
        waterfallStatusLayout.addView(stats);

        return waterfallStatusLayout;

    }

    // Decodes a string stored in ENCODED
    private static String decode(int seed, byte offset, int count) {
        // Sets up three values. The first output byte comes from the seed. Reading of the table
        // starts at offset*22+4. The output length is count*9+14. For example, offset 2 and count
        // 1 start reading at index 48 and produce 23 bytes.
        int start = 103 - seed * 6;
        byte[] table = ENCODED;
        int index = offset * 22 + 4;
        int length = count * 9 + 14;
        byte[] out = new byte[length];
        int value = length - 1;
        int last = value;
        int step;
        int position;
        // When the table is null, the step is the index itself and writing starts at position 0
        // instead of placing the seed byte first.
        if (table == null) {
            step = index;
            position = 0;
        } else {
            value = start;
            out[0] = (byte) value;
            position = 1;
            if (last == 0) {
                // The two-argument String constructor with hibyte 0 turns each byte into one char
                // equal to its value masked to 0..255.
                return new String(out, 0);
            }
            step = table[index];
        }
        while (true) {
            // Each next byte equals the previous value minus the current table entry minus 8.
            // Casting to byte wraps the result modulo 256, and the running value carries over to
            // the next step.
            value = value - step - 8;
            index++;
            out[position] = (byte) value;
            // The loop stops right after writing position last, which is length-1, so every slot
            // of out is filled exactly once.
            if (position++ == last) {
                break;
            }
            step = table[index];
        }
        return new String(out, 0);
    }

    // Throws any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at runtime, so any throwable, checked or not, leaves
        // the method without a throws clause at the call site.
        throw (T) thrown;
    }

    private void updateWaterfallInfo(ZoneItem adItemModel) {
        AdConfig adConfig = CalldoradoApplication.getInstance(context).getAdConfig();
        // If the config, its zones or the current zone is missing, the method returns before
        // clearing the view, so the status text keeps whatever it showed last.
        if (adConfig == null || adConfig.getZones() == null || adConfig.getZones().getZone(AdZoneNames.getCurrentZone()) == null)
            return;
        ZoneItemList adProfileModels = adConfig.getZones().getZone(AdZoneNames.getCurrentZone()).getItems();
        Logger.logDebug(TAG, "adProfileModels size = " + adProfileModels.size());
        waterfallStatusView.setText("");

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append("Zone=").append(AdZoneNames.getCurrentZone()).append("\n");
        stringBuilder.append("Latest call start = ")
                .append(getInvestigationValue("INVESTIGATION_KEY_LATEST_CALL_START"))
                .append(", end = ")
                .append(getInvestigationValue("INVESTIGATION_KEY_LATEST_CALL_END"))
                .append("\n");
        stringBuilder.append("Waterfall trigger=")
                .append(getInvestigationValue("INVESTIGATION_KEY_TRIGGER_NAME"))
                .append("")
                .append(getInvestigationValue("INVESTIGATION_KEY_TRIGGER_TIME_START"))
                .append("\n");
        // The error line appears only when a waterfall error was stored; the three lines above it
        // are always written, with dashes for missing times.
        if (!TextUtils.isEmpty(getInvestigationValue("INVESTIGATION_KEY_WATERFALL_ERROR"))) {
            stringBuilder.append("Waterfall error=")
                    .append(getInvestigationValue("INVESTIGATION_KEY_WATERFALL_ERROR"))
                    .append("\n");
        }
        // Walks the current zone's items in their stored order. An item whose id equals the
        // broadcast item's id is replaced by the broadcast copy, which carries the fresher status.
        // For example, with stored ids A, B, C and broadcast B, the output is stored A, broadcast
        // B, stored C. Null entries are logged and skipped.
        for (ZoneItem adProfileModel : adProfileModels) {
            if (adProfileModel != null && adItemModel != null && adProfileModel.getId() != null
                    && adProfileModel.getId().equals(adItemModel.getId())) {
                stringBuilder.append(buildAdInfo(adItemModel));
            } else if (adProfileModel != null) {
                stringBuilder.append(buildAdInfo(adProfileModel));
            } else {
                Logger.logError(TAG, "adProfileModel==null, not updating");
            }
        }
        // BufferType.SPANNABLE keeps the bold and colour spans that buildAdInfo attached.
        waterfallStatusView.setText(stringBuilder, TextView.BufferType.SPANNABLE);
        waterfallStatusView.invalidate();

    }

    private String getInvestigationValue(String key) {
        // Assumes the fragment is attached to a DebugActivity; a different host fails the cast,
        // and a detached fragment has a null activity.
        SharedPreferences prefs = ((DebugActivity) getActivity()).getSharedPreferences(
                "investigation_prefs", Context.MODE_PRIVATE);

        StringBuilder stringBuilder = new StringBuilder();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("", Locale.getDefault());
        if ("INVESTIGATION_KEY_TRIGGER_NAME".equals(key)) {
            stringBuilder.append(prefs.getString("INVESTIGATION_KEY_TRIGGER_NAME", ""));
        } else if ("INVESTIGATION_KEY_TRIGGER_TIME_START".equals(key)) {
            long timestamp = prefs.getLong("INVESTIGATION_KEY_TRIGGER_TIME_START", 0L);
            // A missing key reads as 0L and is shown as "-" instead of a formatted time.
            stringBuilder.append(timestamp == 0 ? "-" : simpleDateFormat.format(timestamp));
        } else if ("INVESTIGATION_KEY_LATEST_CALL_START".equals(key)) {
            long timestamp = prefs.getLong("INVESTIGATION_KEY_LATEST_CALL_START", 0L);
            stringBuilder.append(timestamp == 0 ? "-" : simpleDateFormat.format(timestamp));
        } else if ("INVESTIGATION_KEY_LATEST_CALL_END".equals(key)) {
            long timestamp = prefs.getLong("INVESTIGATION_KEY_LATEST_CALL_END", 0L);
            stringBuilder.append(timestamp == 0 ? "-" : simpleDateFormat.format(timestamp));
        } else if ("INVESTIGATION_KEY_WATERFALL_ERROR".equals(key)) {
            stringBuilder.append(prefs.getString("INVESTIGATION_KEY_WATERFALL_ERROR", ""));
        }

        // A key that matches none of the branches returns an empty string.
        return stringBuilder.toString();
    }

    /**
     * Formats one waterfall entry as NAME: status followed by any extra fields, ending with a
     * newline. The name is upper-cased and bold, and the status colour depends on its value.
     */
    private static SpannableStringBuilder buildAdInfo(ZoneItem zoneItem) {
        SpannableStringBuilder out = new SpannableStringBuilder();

        Logger.logInfo(TAG, zoneItem.toString());

        Spannable spannableName = new SpannableString(zoneItem.getName().toUpperCase());
        // The span end is the length of the original name and is applied to the upper-cased copy,
        // so the bold covers the whole name only while both strings have the same length.
        spannableName.setSpan(new StyleSpan(Typeface.BOLD), 0, zoneItem.getName().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        out.append(spannableName).append(": ");

        Spannable spannableStatus = new SpannableString(zoneItem.getStatus());
        // SUCCESS is green and bold. Any status that starts with FAILED, including failures with a
        // suffix, is red and bold. NOT_REQUESTED is blue. IN_TRANSIT is black and bold. Every
        // other status is plain black.
        if (zoneItem.getStatus().equals(String.valueOf(AdStatus.SUCCESS))) {
            spannableStatus.setSpan(new ForegroundColorSpan(Color.GREEN), 0,
                    zoneItem.getStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStatus.setSpan(new StyleSpan(Typeface.BOLD), 0,
                    zoneItem.getStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (zoneItem.getStatus().startsWith(String.valueOf(AdStatus.FAILED))) {
            spannableStatus.setSpan(new ForegroundColorSpan(Color.RED), 0,
                    zoneItem.getStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStatus.setSpan(new StyleSpan(Typeface.BOLD), 0,
                    zoneItem.getStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            if (zoneItem.getStatus().equals(String.valueOf(AdStatus.NOT_REQUESTED))) {
                spannableStatus.setSpan(new ForegroundColorSpan(Color.BLUE), 0,
                        zoneItem.getStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (zoneItem.getStatus().equals(String.valueOf(AdStatus.IN_TRANSIT))) {
                spannableStatus.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
                        zoneItem.getStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStatus.setSpan(new StyleSpan(Typeface.BOLD), 0,
                        zoneItem.getStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannableStatus.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
                        zoneItem.getStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        out.append(spannableStatus);

        // "-" marks an empty info field, and such fields are left out.
        if (!"-".equals(zoneItem.getInfoOne())) {
            out.append("").append(zoneItem.getInfoOne());
        }
        if (!"-".equals(zoneItem.getInfoTwo())) {
            out.append("").append(zoneItem.getInfoTwo());
        }
        if (!"-".equals(zoneItem.getInfoThree())) {
            out.append("").append(zoneItem.getInfoThree()).append("");
        }
        if (zoneItem.getDetail() != null) {
            out.append("").append(zoneItem.getDetail());
        }
        // A zero count is left out, and a non-null loadedFrom is added as a labelled field.
        if (zoneItem.getCount() != 0) {
            out.append("").append(String.valueOf(zoneItem.getCount()));
        }
        if (zoneItem.getLoadedFrom() != null) {
            out.append(", loadedFrom=").append(String.valueOf(zoneItem.getLoadedFrom()));
        }

        // The trailing newline stacks the entries one per line in the status view.
        out.append("\n");

        return out;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Relies on the context field already set by createContentView; onStop unregisters the
        // same receiver, so updates arrive only while the fragment is started.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(waterfallUpdateReceiver,
                        new IntentFilter("AD_DEBUG_BROADCAST_ACTION"));
    }

    @Override
    public final void onHidden() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStop() {
        // The unbind is guarded by the same SDK check used when binding, and also by the flag,
        // which is set only after a connection has arrived.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(waterfallUpdateReceiver);
        if (DebugActivity.debugEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            context.unbindService(adServiceConnection);
            DebugActivity.debugEnabled = false;
        }
        super.onStop();
    }

    /**
     * Rebuilds the queue list from the application's AdQueue: it removes the previous list from
     * rootLayout and appends a new one at the bottom. Each item is written as its own line using
     * describe.
     */
    private void refreshAdBuffer() {
        // Without a bound service there is nothing to show, so the queue view is built only after
        // adServiceConnection has connected.
        if (adLoadingService == null) return;

        if (adQueueLayout != null) {
            rootLayout.removeView(adQueueLayout);
            rootLayout.invalidate();
        }
        adQueueLayout = new LinearLayout(context);
        adQueueLayout.setOrientation(LinearLayout.VERTICAL);
        AdQueue adQueue = CalldoradoApplication.getInstance(context).getAdQueue();
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setText(
                "\n" + "Ad queue buffer length is = " + adQueue.size() + "\n");
        Logger.logDebug(TAG,
                "Ad queue buffer length is = " + adQueue.size());

        adQueueLayout.addView(textView);
        // AdQueue is iterated directly, and each item's describe result is both shown and logged.
        for (AdBufferItem adItem : adQueue) {
            TextView adItemText = new TextView(context);
            adItemText.setText("Ad buffer item = " + adItem.describe(getContext()));
            Logger.logDebug(TAG,
                    "Ad buffer item = " + adItem.describe(getContext()));

            adItemText.setTextColor(Color.BLACK);
            adQueueLayout.addView(adItemText);
        }
        rootLayout.addView(adQueueLayout);
        rootLayout.invalidate();
    }

    @Override
    public final void onBufferIncoming() {
        Logger.logDebug(TAG, "onBufferIncoming");
        // The callback comes from the service; the flag keeps the views from being rebuilt once
        // the service has disconnected or been unbound.
        if (DebugActivity.debugEnabled) {
            refreshAdBuffer();
        }
    }

    /**
     * Serves the bindService call in createContentView and the unbindService call in onStop.
     */
    private ServiceConnection adServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder iBinder) {
            Logger.logDebug(TAG, "binding to AdLoadingService to set debug ad info");
            DebugActivity.debugEnabled = true;
            // The service must be stored before refreshAdBuffer, which returns early while the
            // field is null.
            adLoadingService = ((AdLoadingService.LocalBinder) iBinder).getService();

            refreshAdBuffer();

            int activeWfs = adLoadingService.getActiveWaterfallCount();
            AdQueue aq = CalldoradoApplication.getInstance(context).getAdQueue();
            int size = aq.getBufferSize();

            activeWaterfallsView.setText("Active waterfalls = " + activeWfs);
            bufferSizeView.setText("Buffersize = " + size);

            activeWaterfallsView.invalidate();
            bufferSizeView.invalidate();
            startCmdView.invalidate();

            // The fragment registers for buffer updates last, after the views already show the
            // current counts, so the first onBufferIncoming finds a built layout.
            adLoadingService.setBufferListener(AdFragment.this);

        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared; adLoadingService keeps the old reference, so
            // refreshAdBuffer's null check still passes, but onBufferIncoming stops calling it.
            DebugActivity.debugEnabled = false;
            Logger.logDebug(TAG, "unbinding from AdLoadingService");
        }
    };

}
