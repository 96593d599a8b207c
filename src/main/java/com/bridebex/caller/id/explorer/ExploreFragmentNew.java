/*
 * Shows the device's recent calls and text messages in a view that switches between a list and a
 * two-column grid. A spinner filters the view to all, incoming, outgoing or missed calls, or to
 * texts, and a sixth spinner entry hides everything before the current time. getView and spinner
 * selections call showChosenLog, whose background task reads a first page of up to 16 rows from
 * the call log or SMS provider into that mode's own list. The callback on the main thread then
 * points the static exploreList at that list and rebuilds both adapters over it. Pulling up for
 * more runs onLoadMore, which appends pages of 10 rows to the same list object, and per-mode
 * loaded flags let later selections reuse lists already read. An empty result shows a prompt that
 * asks for phone-state and call-log permissions, and the permission result either reloads the logs
 * or points the user to the app's settings screen.
 */
package com.bridebex.caller.id.explorer;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.zentarel.ActionCallback;
import com.zentarel.ConfigListener;
import android.support.v4.content.ContextCompat;
import com.zentarel.DeviceUtils;
import com.zentarel.Entry;
import com.zentarel.ProfileClickListener;
import com.zentarel.SnackbarUtils;
import com.zentarel.Logger;
import com.zentarel.ContactLookup;
import com.zentarel.ContactProvider;
import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.MainActivity;
import com.bridebex.caller.id.SuperFragment;
import com.bridebex.caller.id.WrapContentGridLayoutManager;
import com.bridebex.caller.id.WrapContentLinearLayoutManager;
import com.bridebex.caller.id.search.SearchUtil;
import com.bridebex.caller.id.search.Country;
import com.bridebex.caller.id.views.CustomSpinnerWhiteTitle;
import com.bridebex.caller.id.views.spinners.SpinnerAdapter;
import com.bridebex.caller.id.views.spinners.SpinnerEnum;
import com.google.android.gms.analytics.HitBuilders;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A tab fragment that registers itself as click, spinner, refresh, load-more and profile-click
 * listener, so the same callbacks serve the list layout and the grid layout and act on shared
 * fields rather than on the view that fired them.
 */
public class ExploreFragmentNew extends SuperFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, OnRefreshListener, OnLoadMoreListener, ProfileClickListener {
    private static final String TAG = ExploreFragmentNew.class.getSimpleName();

    // Constants
    public static final int MODE_SMS_LOG = -1;
    /**
     * Modes double as spinner positions 0 to 3 for the call filters. Texts use -1 but sit at
     * spinner position 4, so any code that converts between mode and position has to special-case
     * MODE_SMS_LOG, as the setSelection call in getView does.
     */
    private static final int MODE_SHOW_ALL_LOG = 0;
    public static final int MODE_INCOMING_CALLS_LOG = 1;
    public static final int MODE_OUTGOING_CALLS_LOG = 2;
    public static final int MODE_MISSED_CALLS_LOG = 3;
    /**
     * Cap on the rows a first page reads: the loops stop once the cursor position reaches 16, so
     * only positions 0 to 15 can become entries.
     */
    private static final int MAX_LOG_LENGTH = 16;

    // Views
    private Spinner exploreSpinner;
    /**
     * Both layouts start with refresh and load-more switched off. Refresh is switched on once a
     * load finishes, and load-more is on only while the shown list has entries.
     */
    private SwipeToLoadLayout exploreListSwipeToLoadLayout, exploreGridSwipeToLoadLayout;
    /**
     * Child 0 holds the list layout and child 1 the grid layout; the same index is persisted as
     * the explore indicator setting.
     */
    private ViewFlipper exploreViewFlipper;
    private RecyclerView exploreListRecyclerView;
    private RecyclerView exploreGridRecyclerView;
    private ImageButton exploreListIndicator;
    private ImageButton exploreGridIndicator;
    private View exploreEmptyView;
    private ProgressBar exploreProgressBar;
    private TextView emptyViewText;
    /**
     * Both adapters are rebuilt together in updateExploreList over the same exploreList, so after
     * notifyDataSetChanged each of them sees anything appended to that list.
     */
    private ExploreListAdapter exploreListAdapter;
    private ExploreGridAdapter exploreGridAdapter;
    private ImageView emptyViewIcon;

    // Lists
    private ArrayList<Entry> allList = new ArrayList<>();
    /**
     * One cached list per mode, filled by the first-page readers and extended in place by the
     * load-more methods. The boolean flags declared below record which lists have been shown once,
     * so a later spinner selection reuses the cached list instead of querying again.
     */
    private ArrayList<Entry> incomingCallList = new ArrayList<>();
    private ArrayList<Entry> outgoingCallList = new ArrayList<>();
    private ArrayList<Entry> missedCallList = new ArrayList<>();
    private ArrayList<Entry> textMessagesList = new ArrayList<>();
    /**
     * Number of SMS provider rows consumed so far, including rows skipped for a null or
     * letter-only address. It is the offset of the next text page, which is why it can differ from
     * the list size.
     */
    private int smsRowsRead;

    // Booleans
    private boolean isAllLoaded, isIncomingLoaded, isOutgoingLoaded, isMissedLoaded, isSmsLoaded;

    /**
     * The list both adapters display. It is assigned one of the five mode lists rather than a
     * copy, so appends made through it also grow that mode's list. Being static, it is shared by
     * every instance, and onDestroy sets it to null.
     */
    private static ArrayList<Entry> exploreList = new ArrayList<>();

    private ContentResolver contentResolver;
    private SpinnerAdapter spinnerAdapter;

    /**
     * Shared libphonenumber instance that the call-log readers use on the background thread to
     * parse and reformat numbers.
     */
    private PhoneNumberUtil phoneNumberUtil;
    private MainActivity context;

    /**
     * Every country from DeviceUtils, reloaded on each getView call and searched there to pick
     * selectedCountry.
     */
    private static List<Country> countries;

    /**
     * Country whose ISO code matches the SIM, otherwise the GB entry; passed to every profile
     * search.
     */
    private Country selectedCountry;

    private SearchUtil searchUtil;

    private int listBackgroundColor;

    public ExploreListAdapter getExploreListAdapter() {
        return exploreListAdapter;
    }

    public ExploreGridAdapter getExploreGridAdapter() {
        return exploreGridAdapter;
    }

    /**
     * Mode of the list currently shown. refreshLogs and the load-more path read it to choose which
     * list and which provider to query.
     */
    private int currentType;
    /**
     * Page size for load-more queries, spliced into the sort order as LIMIT offset, 10.
     */
    private final int LIMIT = 10;

    /**
     * Starts in show-all mode; getView replaces this with the persisted spinner position.
     */
    public ExploreFragmentNew() {
        currentType = MODE_SHOW_ALL_LOG;
    }

    public static ExploreFragmentNew newInstance() {
        ExploreFragmentNew fragment = new ExploreFragmentNew();
        return fragment;
    }

    /**
     * Set just before the system app-settings screen is opened from the permission dialog. While
     * it is true, each onResume reloads the current mode, so permissions granted on that screen
     * take effect.
     */
    private boolean fromSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        if (fromSettings) {
            refreshLogs();
        }
    }

    /**
     * Called with the inflated layout to bind views and start the first load. The order matters:
     * the country and phone-number utilities must exist before any load runs, the swipe layouts
     * must be set up before showChosenLog because its callback uses them, and the persisted
     * spinner position decides which mode loads first.
     */
    @Override
    public View getView(View view) {
        // The host is cast to MainActivity because later code uses its application settings,
        // coordinator layout and dialog handler.
        context = (MainActivity) getActivity();

        searchUtil = new SearchUtil(getActivity());

        countries = DeviceUtils.getAllCountries();

        contentResolver = context.getContentResolver();

        phoneNumberUtil = PhoneNumberUtil.getInstance();

        // Resolved once here; checkIfEmpty reapplies it to the list whenever entries exist.
        listBackgroundColor = ContextCompat.getColor(context, R.color.list_bg);

        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Can be empty when no SIM is present. In that case no country matches and the GB fallback
        // below is used.
        String isoCountry = telMgr.getSimCountryIso();

        Logger.logDebug(TAG, "isoCountry = " + isoCountry);

        Country defaultCountry = null;

        // The loop does not stop at a match, so if several entries share the SIM's ISO code the
        // last one wins. The GB entry is remembered along the way as the fallback.
        for (Country country : countries) {

            // The comparison lowercases both sides, so a SIM value of gb matches an entry coded
            // GB.
            if (!TextUtils.isEmpty(isoCountry) && country.isoCode.toLowerCase().equals(isoCountry.toLowerCase())) {
                selectedCountry = country;
            }

            if (country.isoCode.toLowerCase().equals("GB".toLowerCase())) {
                defaultCountry = country;
            }

        }

        // If neither the SIM nor GB matched any entry, selectedCountry stays null.
        if (selectedCountry == null) {
            selectedCountry = defaultCountry;
        }

        exploreSpinner = (Spinner) view.findViewById(R.id.exploreSpinnerBlack);

        CustomSpinnerWhiteTitle exploreSpinnerWhite = (CustomSpinnerWhiteTitle) view.findViewById(R.id.exploreSpinnerWhite);
        // Only the black spinner is used; the white variant in the layout is hidden.
        exploreSpinnerWhite.setVisibility(View.INVISIBLE);

        // Positions 0 to 4 correspond to the modes; position 5 is the clear-logs action that
        // onItemSelected handles separately.
        String[] spinner_items = new String[]{getString(R.string.action_showall),
                getString(R.string.action_incoming_calls),
                getString(R.string.action_outgoing_calls)
                , getString(R.string.action_missed_calls)
                , getString(R.string.action_text_messages),
                getString(R.string.action_clear_logs)};

        spinnerAdapter = new SpinnerAdapter(getActivity(), R.layout.spinner_title_item_black, spinner_items, SpinnerEnum.EXPLORE, false);
        // Marks show-all for now; the persisted position replaces it below once the settings are
        // read.
        spinnerAdapter.setCurrentSelectedState(MODE_SHOW_ALL_LOG);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_list_item);
        exploreSpinner.setAdapter(spinnerAdapter);
        exploreSpinner.setPrompt(spinner_items[0]);
        exploreSpinner.setOnItemSelectedListener(ExploreFragmentNew.this);

        exploreListIndicator = (ImageButton) view.findViewById(R.id.exploreListIndicator);
        exploreGridIndicator = (ImageButton) view.findViewById(R.id.exploreGridIndicator);
        // Both indicators route to this fragment's onClick, which tells them apart by view id.
        exploreListIndicator.setOnClickListener(this);
        exploreGridIndicator.setOnClickListener(this);

        exploreViewFlipper = (ViewFlipper) view.findViewById(R.id.exploreViewFlipper);
        setupListSwipeToLoadLayout(view);
        setupGridSwipeToLoadLayout(view);

        exploreEmptyView = view.findViewById(R.id.exploreEmptyView);
        exploreProgressBar = (ProgressBar) view.findViewById(R.id.exploreProgressBar);
        emptyViewText = (TextView) view.findViewById(R.id.emptyViewText);
        emptyViewIcon = (ImageView) view.findViewById(R.id.emptyViewIcon);

        // Restores the last chosen view: 0 shows the list and any other value shows the grid.
        if (getCiaApplication().getSettings().getExploreIndicator() == 0) {
            exploreListIndicator.setSelected(true);
            exploreViewFlipper.setDisplayedChild(0);
        } else {
            exploreGridIndicator.setSelected(true);
            exploreViewFlipper.setDisplayedChild(1);
        }

        // Position saved by the last onItemSelected. Values 0 to 4 pick a mode and its prompt
        // text; any other value falls back to show-all without setting a prompt.
        int spinnerState = getCiaApplication().getSettings().getExploreSpinnerSelectedPosition();
        spinnerAdapter.setCurrentSelectedState(spinnerState);

        if (spinnerState == 0) {
            exploreSpinner.setPrompt(getString(R.string.action_showall));
            currentType = MODE_SHOW_ALL_LOG;

        } else if (spinnerState == 1) {
            exploreSpinner.setPrompt(getString(R.string.action_incoming_calls));
            currentType = MODE_INCOMING_CALLS_LOG;

        } else if (spinnerState == 2) {
            exploreSpinner.setPrompt(getString(R.string.action_outgoing_calls));
            currentType = MODE_OUTGOING_CALLS_LOG;

        } else if (spinnerState == 3) {
            exploreSpinner.setPrompt(getString(R.string.action_missed_calls));
            currentType = MODE_MISSED_CALLS_LOG;

        } else if (spinnerState == 4) {
            exploreSpinner.setPrompt(getString(R.string.action_text_messages));
            currentType = MODE_SMS_LOG;
        } else {
            currentType = MODE_SHOW_ALL_LOG;
        }

        // Mode values 0 to 3 already equal their spinner positions, so only texts (mode -1) need
        // mapping, to position 4.
        exploreSpinner.setSelection(currentType == MODE_SMS_LOG ? 4 : currentType);

        // Treated as a first load, so the progress bar shows while the task reads the chosen mode.
        showChosenLog(currentType, true);

        return view;
    }

    /**
     * Wires the list view. The RecyclerView is taken as the layout's child at index 1, and this
     * fragment receives the refresh and load-more events, both disabled until a load completes.
     */
    private void setupListSwipeToLoadLayout(View view) {
        exploreListSwipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.exploreListSwipeToLoadLayout);
        exploreListRecyclerView = (RecyclerView) exploreListSwipeToLoadLayout.getChildAt(1);
        exploreListRecyclerView.setHasFixedSize(true);
        exploreListRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        exploreListSwipeToLoadLayout.setOnRefreshListener(this);
        exploreListSwipeToLoadLayout.setOnLoadMoreListener(this);
        exploreListSwipeToLoadLayout.setRefreshEnabled(false);
        exploreListSwipeToLoadLayout.setLoadMoreEnabled(false);
        exploreListSwipeToLoadLayout.setDragRatio(0.75f);

        exploreListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });
    }

    /**
     * Same wiring as the list version, but with a two-column grid layout manager over the same
     * data.
     */
    private void setupGridSwipeToLoadLayout(View view) {
        exploreGridSwipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.exploreGridSwipeToLoadLayout);
        exploreGridRecyclerView = (RecyclerView) exploreGridSwipeToLoadLayout.getChildAt(1);
        exploreGridRecyclerView.setHasFixedSize(true);

        WrapContentGridLayoutManager gridLayoutManager = new WrapContentGridLayoutManager(getActivity(), 2);
        exploreGridRecyclerView.setLayoutManager(gridLayoutManager);
        exploreGridSwipeToLoadLayout.setOnRefreshListener(this);
        exploreGridSwipeToLoadLayout.setOnLoadMoreListener(this);
        exploreGridSwipeToLoadLayout.setRefreshEnabled(false);
        exploreGridSwipeToLoadLayout.setLoadMoreEnabled(false);
        exploreGridSwipeToLoadLayout.setDragRatio(0.75f);

        exploreGridRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });
    }

    /**
     * Reloads the current mode without the progress bar. Both adapters are detached, only that
     * mode's cached list is emptied, and a non-first load is started. Pull-to-refresh, onResume
     * after the settings screen and a successful permission result all call it.
     */
    public void refreshLogs() {
        clearAdapters();
        // Only the current mode's list is emptied; lists of other modes keep their cached rows.
        switch (currentType) {
            case MODE_SHOW_ALL_LOG:
                allList.clear();
                break;
            case MODE_INCOMING_CALLS_LOG:
                incomingCallList.clear();
                break;
            case MODE_OUTGOING_CALLS_LOG:
                outgoingCallList.clear();
                break;
            case MODE_MISSED_CALLS_LOG:
                missedCallList.clear();
                break;
            case MODE_SMS_LOG:
                textMessagesList.clear();
                break;
        }
        showChosenLog(currentType, false);
    }

    /**
     * Detaching both adapters and disabling load-more stops the views from showing or paging a
     * list that is about to be replaced. checkIfEmpty switches load-more back on when the new list
     * has entries.
     */
    private void clearAdapters() {
        exploreListRecyclerView.setAdapter(null);
        exploreGridRecyclerView.setAdapter(null);
        exploreListSwipeToLoadLayout.setLoadMoreEnabled(false);
        exploreGridSwipeToLoadLayout.setLoadMoreEnabled(false);
    }

    /**
     * Builds fresh adapters over exploreList for the given mode and attaches them to both recycler
     * views. The adapters are also stored in MainActivity's static fields, so the activity can
     * reach the ones currently shown.
     */
    private void updateExploreList(int type) {
        exploreListAdapter = new ExploreListAdapter(getActivity(), exploreList, type);
        exploreListAdapter.setOnProfileClickListener(this);
        exploreListRecyclerView.setAdapter(exploreListAdapter);
        MainActivity.exploreListAdapter = exploreListAdapter;

        exploreGridAdapter = new ExploreGridAdapter(getActivity(), exploreList, type);
        exploreGridAdapter.setOnProfileClickListener(this);
        exploreGridRecyclerView.setAdapter(exploreGridAdapter);
        MainActivity.exploreGridAdapter = exploreGridAdapter;
    }

    /**
     * Returns the contact URI for the number only when that contact has a photo; the photo stream
     * is opened just to test for one and is closed at once. contactId is not used, and any
     * exception during the lookup gives null.
     */
    public Uri getPhotoUri(long contactId, String number) {

        try {

            ContactLookup ciaContact = ContactProvider.getInstance().getContactByPhone(context, number);

            Uri person = ContentUris.withAppendedId(
                    ContactsContract.Contacts.CONTENT_URI, ciaContact.getId());
            InputStream inputStream = ContactsContract.Contacts
                    .openContactPhotoInputStream(contentResolver, person);
            if (inputStream != null) {
                inputStream.close();
                return person;
            }
        } catch (Exception e) {

        }

        return null;

    }

    /**
     * Finds the contacts _ID of the first PhoneLookup match for a number. It returns 0 when there
     * is no match, when the cursor is null or when the query throws, and it closes the cursor in
     * every case.
     */
    public int getContactIDFromNumber(String contactNumber) {
        Cursor phoneLookupCursor = null;
        int phoneContactID = 0;
        try {
            // Encoding keeps characters such as + and spaces from breaking the filter URI path;
            // for example, +44 20 becomes %2B44%2020.
            contactNumber = Uri.encode(contactNumber);
            phoneLookupCursor = contentResolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, contactNumber), new String[]{BaseColumns._ID}, null, null, null);
            if (phoneLookupCursor != null && phoneLookupCursor.moveToFirst()) {
                phoneContactID = phoneLookupCursor.getInt(phoneLookupCursor.getColumnIndexOrThrow(BaseColumns._ID));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (phoneLookupCursor != null) {
                phoneLookupCursor.close();
            }
        }
        return phoneContactID;
    }

    /**
     * Starts a LoadLogsTask for one mode. The read runs off the main thread, and the callback runs
     * on the main thread afterwards, so exploreList and the loaded flag change only once the data
     * is in the mode list.
     */
    private void showChosenLog(int type, boolean firstLoad) {
        new LoadLogsTask(getMainActivity(), type, firstLoad, new ActionCallback() {
            @Override
            public void onAction() {
                // Refresh is enabled only from here on, so no pull-to-refresh can start before a
                // load finishes; a refresh indicator left running by onRefresh is stopped.
                exploreListSwipeToLoadLayout.setRefreshEnabled(true);
                if (exploreListSwipeToLoadLayout.isRefreshing()) {
                    exploreListSwipeToLoadLayout.setRefreshing(false);
                }
                exploreGridSwipeToLoadLayout.setRefreshEnabled(true);
                if (exploreGridSwipeToLoadLayout.isRefreshing()) {
                    exploreGridSwipeToLoadLayout.setRefreshing(false);
                }

                // exploreList is pointed at the mode's own list object, not a copy, so later
                // load-more appends land in that list.
                if (type == MODE_SHOW_ALL_LOG) {
                    exploreList = allList;
                    isAllLoaded = true;
                } else if (type == MODE_INCOMING_CALLS_LOG) {
                    exploreList = incomingCallList;
                    isIncomingLoaded = true;
                } else if (type == MODE_OUTGOING_CALLS_LOG) {
                    exploreList = outgoingCallList;
                    isOutgoingLoaded = true;
                } else if (type == MODE_MISSED_CALLS_LOG) {
                    exploreList = missedCallList;
                    isMissedLoaded = true;
                } else if (type == MODE_SMS_LOG) {
                    exploreList = textMessagesList;
                    isSmsLoaded = true;
                }
                // The adapters are rebuilt before checkIfEmpty runs, and checkIfEmpty then decides
                // whether load-more may be enabled.
                updateExploreList(type);
                checkIfEmpty();
            }
        }).execute();
    }

    /**
     * Reads the first page of the call log for one mode, newest first, into that mode's list. Rows
     * dated before the stored clear date are excluded, and at most MAX_LOG_LENGTH rows become
     * entries. Any exception ends the read, keeping whatever was already added.
     */
    private void readCallLogList(int filter) {
        // A first page replaces what an earlier load of the same filter read (the spinner's first
        // selection and a re-created view both load it again).
        (filter == MODE_INCOMING_CALLS_LOG ? incomingCallList : filter == MODE_OUTGOING_CALLS_LOG ? outgoingCallList
                : filter == MODE_MISSED_CALLS_LOG ? missedCallList : allList).clear();
        Cursor c = null;
        String number = null;
        final String[] projection = new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER,
                CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE};
        String where;
        // Time in milliseconds saved by the clear-logs spinner action; 0 means no clear has
        // happened, so every row qualifies.
        long startTime = context.getApp().getSettings().getClearLogsDate();
        int type = 0;

        String whichString = String.valueOf(startTime);
        String[] whereArgs = new String[]{whichString};

        // Maps the mode to a CallLog type value. Show-all keeps 0, which the query code treats as
        // no type filter.
        switch (filter) {
            case MODE_SHOW_ALL_LOG:
                type = 0;
                break;
            case MODE_INCOMING_CALLS_LOG:
                type = CallLog.Calls.INCOMING_TYPE;
                break;
            case MODE_OUTGOING_CALLS_LOG:
                type = CallLog.Calls.OUTGOING_TYPE;
                break;
            case MODE_MISSED_CALLS_LOG:
                type = CallLog.Calls.MISSED_TYPE;
                break;
            default:
                break;

        }

        try {
            // Four query shapes. With a clear date, the date is passed as a bound ? argument and
            // the type is appended as a literal int; whereArgs is passed only when the clause
            // contains the ?.
            if (startTime != 0) {
                if (type != 0) {
                    where = CallLog.Calls.TYPE + " = " + type + " AND " + CallLog.Calls.DATE + " >= ?";
                } else {
                    where = CallLog.Calls.DATE + " >= ?";
                }

                c = contentResolver.query(CallLog.Calls.CONTENT_URI, projection, where, whereArgs, CallLog.Calls.DATE + " DESC");
            } else {
                if (type != 0) {
                    where = CallLog.Calls.TYPE + " = " + type;
                    c = contentResolver.query(CallLog.Calls.CONTENT_URI, projection, where, null, CallLog.Calls.DATE + " DESC");
                } else {
                    c = contentResolver.query(CallLog.Calls.CONTENT_URI, projection, null, null, CallLog.Calls.DATE + " DESC");
                }

            }
            // Column indexes are looked up once per cursor rather than once per row.
            if (c != null) {
                final int ID_INDEX = c.getColumnIndex(CallLog.Calls._ID);
                final int NUMBER_INDEX = c.getColumnIndex(CallLog.Calls.NUMBER);
                final int DATE_INDEX = c.getColumnIndex(CallLog.Calls.DATE);
                final int NAME_INDEX = c.getColumnIndex(CallLog.Calls.CACHED_NAME);
                final int TYPE_INDEX = c.getColumnIndex(CallLog.Calls.TYPE);
                if (c.moveToFirst()) {
                    // The do-while stops when the rows run out or when moveToNext reaches position
                    // 16. For example, 40 matching calls give entries for positions 0 to 15 only.
                    do {
                        long id = c.getLong(ID_INDEX);
                        String name = c.getString(NAME_INDEX);
                        number = c.getString(NUMBER_INDEX);

                        final int callType = c.getInt(TYPE_INDEX);
                        long lastDate = c.getLong(DATE_INDEX);

                        String formatted = null;
                        // Empty or placeholder numbers, as judged by DeviceUtils, are kept
                        // unformatted. The three branches rewrite the others into +country form,
                        // because parse is given no default region and therefore needs a leading
                        // +.
                        if (!DeviceUtils.isEmptyOrPlaceholder(number)) {

                            // Numbers already in +country form are parsed as they are.
                            if (number.startsWith("+", 0)) {

                                try {
                                    Phonenumber.PhoneNumber phoneNumber =
                                            phoneNumberUtil.parse(
                                                    number,
                                                    "");
                                    formatted = phoneNumberUtil.format(phoneNumber,
                                            PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
                                    );
                                } catch (NumberParseException e) {
                                    e.printStackTrace();
                                }

                            } else if (number.startsWith("00", 0)) {
                                try {
                                    // The 00 international prefix is swapped for +; for example,
                                    // 004420… is parsed as +4420….
                                    Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(
                                            "+" + number.substring(2, number.length()), "");
                                    formatted = phoneNumberUtil.format(phoneNumber,
                                            PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
                                    );
                                } catch (NumberParseException e) {
                                    e.printStackTrace();
                                }

                            } else {

                                try {

                                    // Local numbers get the SIM country's dial code prefixed.
                                    // Without a SIM country or dial code, formatted stays null and
                                    // the raw number is kept.
                                    String simCountry = DeviceUtils.getSimCountry(context) != null ? DeviceUtils.getSimCountry(context).dialCode : null;
                                    if (simCountry != null && !TextUtils.isEmpty(simCountry)) {
                                        Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse("+" + simCountry + number, "");
                                        formatted = phoneNumberUtil.format(phoneNumber,
                                                PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
                                        );
                                    }

                                } catch (NumberParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        //format phone number to (XX) XXXXXXXX
                        if (formatted != null) {

                            // The INTERNATIONAL format puts a space after the country code, so the
                            // text before the first space is wrapped in parentheses; for example,
                            // +44 20 7946 0000 becomes (+44) 20 7946 0000.
                            int toIndex = formatted.indexOf(" ");

                            String before = "(" + formatted.substring(0, toIndex) + ")";
                            String phoneNumberFormatted = before + formatted.substring(toIndex);

                            number = phoneNumberFormatted;
                        }

                        // Call entries carry the provider row id, the CallLog type and the date;
                        // the cached name is null when the provider stored none.
                        final Entry entry = new Entry(id, "", name, number, callType, lastDate, null);
                        entry.setRead(false);
                        // Entries go into the list cleared at the top of this method, and an
                        // unknown filter falls back to allList.
                        switch (filter) {
                            case MODE_SHOW_ALL_LOG:
                                allList.add(entry);
                                break;
                            case MODE_INCOMING_CALLS_LOG:
                                incomingCallList.add(entry);
                                break;
                            case MODE_OUTGOING_CALLS_LOG:
                                outgoingCallList.add(entry);
                                break;
                            case MODE_MISSED_CALLS_LOG:
                                missedCallList.add(entry);
                                break;
                            default:
                                allList.add(entry);
                                break;
                        }

                    }

                    while (c.moveToNext() && c.getPosition() < MAX_LOG_LENGTH);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Reads the next page for currentType, LIMIT rows from offset startLimit in date-descending
     * order, appends them to exploreList and then points the mode's field at exploreList.
     * Filtering and number formatting mirror readCallLogList, but every returned row is kept
     * because the query already sets the page size.
     */
    private void loadMoreCallLogs(int startLimit) {
        final String[] projection = new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER,
                CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE};
        String where;
        long startTime = context.getApp().getSettings().getClearLogsDate();
        int type = 0;

        String whichString = String.valueOf(startTime);
        String[] whereArgs = new String[]{whichString};

        switch (currentType) {
            case MODE_SHOW_ALL_LOG:
                type = 0;
                break;
            case MODE_INCOMING_CALLS_LOG:
                type = CallLog.Calls.INCOMING_TYPE;
                break;
            case MODE_OUTGOING_CALLS_LOG:
                type = CallLog.Calls.OUTGOING_TYPE;
                break;
            case MODE_MISSED_CALLS_LOG:
                type = CallLog.Calls.MISSED_TYPE;
                break;
            default:
                break;
        }

        Cursor c = null;

        try {

            if (startTime != 0) {
                if (type != 0) {
                    where = CallLog.Calls.TYPE + " = " + type + " AND " + CallLog.Calls.DATE + " >= ?";
                } else {
                    where = CallLog.Calls.DATE + " >= ?";
                }

                // The LIMIT clause rides on the sort order string. For example, a startLimit of 16
                // gives DATE DESC LIMIT 16, 10, which returns the 17th to 26th newest matching
                // rows.
                String sortOrder = CallLog.Calls.DATE + " DESC LIMIT " + startLimit + ", " + LIMIT;

                c = contentResolver.query(CallLog.Calls.CONTENT_URI, projection, where, whereArgs, sortOrder);

            } else {

                // Without a clear date only the type filter applies, and show-all passes a null
                // selection so every row qualifies.
                if (type != 0) {
                    where = CallLog.Calls.TYPE + " = " + type;
                } else {
                    where = null;
                }

                String sortOrder = CallLog.Calls.DATE + " DESC LIMIT " + startLimit + ", " + LIMIT;

                c = contentResolver.query(CallLog.Calls.CONTENT_URI, projection, where, null, sortOrder);

            }

            if (c != null) {
                final int ID_INDEX = c.getColumnIndex(CallLog.Calls._ID);
                final int NUMBER_INDEX = c.getColumnIndex(CallLog.Calls.NUMBER);
                final int DATE_INDEX = c.getColumnIndex(CallLog.Calls.DATE);
                final int NAME_INDEX = c.getColumnIndex(CallLog.Calls.CACHED_NAME);
                final int TYPE_INDEX = c.getColumnIndex(CallLog.Calls.TYPE);
                if (c.moveToFirst()) {
                    do {
                        long id = c.getLong(ID_INDEX);
                        String name = c.getString(NAME_INDEX);
                        String number = c.getString(NUMBER_INDEX);
                        int callType = c.getInt(TYPE_INDEX);
                        long lastDate = c.getLong(DATE_INDEX);

                        String formatted = null;

                        if (!DeviceUtils.isEmptyOrPlaceholder(number)) {

                            if (number.startsWith("+", 0)) {

                                try {
                                    Phonenumber.PhoneNumber phoneNumber =
                                            phoneNumberUtil.parse(
                                                    number,
                                                    "");
                                    formatted = phoneNumberUtil.format(phoneNumber,
                                            PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
                                    );
                                } catch (NumberParseException e) {
                                    e.printStackTrace();
                                }

                            } else if (number.startsWith("00", 0)) {
                                try {
                                    Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(
                                            "+" + number.substring(2, number.length()), "");
                                    formatted = phoneNumberUtil.format(phoneNumber,
                                            PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
                                    );
                                } catch (NumberParseException e) {
                                    e.printStackTrace();
                                }

                            } else {

                                try {

                                    String simCountry = DeviceUtils.getSimCountry(context) != null ? DeviceUtils.getSimCountry(context).dialCode : null;
                                    if (simCountry != null && !TextUtils.isEmpty(simCountry)) {
                                        Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse("+" + simCountry + number, "");
                                        formatted = phoneNumberUtil.format(phoneNumber,
                                                PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
                                        );
                                    }


                                } catch (NumberParseException e) {
                                    e.printStackTrace();
                                }

                            }

                        }

                        //format phone number to (XX) XXXXXXXX
                        if (formatted != null) {

                            int toIndex = formatted.indexOf(" ");

                            String before = "(" + formatted.substring(0, toIndex) + ")";

                            String phoneNumberFormatted = before + formatted.substring(toIndex);

                            number = phoneNumberFormatted;
                        }

                        final Entry entry = new Entry(id, "", name, number, callType, lastDate, null);
                        entry.setRead(false);
                        // The display callback made exploreList and the mode list the same object,
                        // so appending here grows both, and the adapters see the new rows after
                        // notifyDataSetChanged.
                        exploreList.add(entry);

                    } while (c.moveToNext());

                }
            }

            // Rebinds the mode's field to exploreList so the two stay the same object. Texts are
            // paged by loadMoreTextMessages and have no case here.
            switch (currentType) {
                case MODE_SHOW_ALL_LOG:
                    allList = exploreList;
                    break;
                case MODE_INCOMING_CALLS_LOG:
                    incomingCallList = exploreList;
                    break;
                case MODE_OUTGOING_CALLS_LOG:
                    outgoingCallList = exploreList;
                    break;
                case MODE_MISSED_CALLS_LOG:
                    missedCallList = exploreList;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Reads the first page of the SMS provider, newest first and dated at or after the clear date,
     * into textMessagesList. Rows whose address is null, or empty once letters and spaces are
     * removed, are skipped but still counted in smsRowsRead, so the next page starts after every
     * row this read consumed.
     */
    private void getTextMessages() {
        textMessagesList.clear();
        smsRowsRead = 0;

        final String[] projection = new String[]{"_id", "address", "date"};
        long startTime = context.getApp().getSettings().getClearLogsDate();
        String whichString = String.valueOf(startTime);
        String[] whereArgs = new String[]{whichString};

        Cursor textCursor = null;

        try {

            if (startTime != 0) {
                textCursor = contentResolver.query(Uri.parse("content://sms"), projection, "date >= ?", whereArgs, "date DESC");
            } else {
                textCursor = contentResolver.query(Uri.parse("content://sms"), projection, null, null, "date DESC");
            }

            if (textCursor != null) {

                final int dateColumn = textCursor.getColumnIndex("date");
                final int addressColumn = textCursor.getColumnIndex("address");

                if (textCursor.moveToFirst()) {
                    do {
                        String number = textCursor.getString(addressColumn);

                        if (number != null) {

                            // The stripped copy only feeds the emptiness test; the entry keeps the
                            // address as stored. A sender name made only of letters is therefore
                            // skipped.
                            final String normalized = number.replaceAll("[a-zA-Z]", "");
                            String finalString = normalized.replace(" ", "");

                            if (finalString.length() > 0) {

                                String name = null;

                                // Addresses already seen reuse their looked-up name, so each
                                // distinct address queries ContactProvider once; an address whose
                                // name came back null is looked up again.
                                for (Entry entry : textMessagesList) {

                                    if (entry.getPhone().compareTo(number) == 0) {
                                        name = entry.getName();
                                        break;
                                    }

                                }

                                if (name == null) {

                                    name = ContactProvider.getInstance().getName(context, number);

                                }

                                // Texts get id 0 and type -1, matching MODE_SMS_LOG, because they
                                // have no CallLog row.
                                final Entry entry = new Entry(0, "", name, number, -1, textCursor.getLong(dateColumn), null);
                                textMessagesList.add(entry);

                            }
                        }

                    } while (textCursor.moveToNext() && textCursor.getPosition() < MAX_LOG_LENGTH);
                    // After the loop the cursor sits on the first row not read: position 16 when
                    // the cap stopped it, or the row count when the rows ran out (9 rows give 9).
                    smsRowsRead = textCursor.getPosition();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (textCursor != null) {
                textCursor.close();
            }
        }
    }

    /**
     * Appends the next SMS page, LIMIT rows from row offset startLimit, to exploreList and then
     * makes textMessagesList the same object. Rows are filtered and named as in getTextMessages.
     */
    private void loadMoreTextMessages(int startLimit) {
        final String[] projection = new String[]{"_id", "address", "date"};

        long startTime = context.getApp().getSettings().getClearLogsDate();
        Cursor textCursor = null;

        String whichString = String.valueOf(startTime);
        String[] whereArgs = new String[]{whichString};

        try {
            String sortOrder = "date DESC LIMIT " + startLimit + ", " + LIMIT;

            if (startTime != 0) {
                textCursor = contentResolver.query(Uri.parse("content://sms"), projection, "date >= ?", whereArgs, sortOrder);
            } else {
                textCursor = contentResolver.query(Uri.parse("content://sms"), projection, null, null, sortOrder);
            }

            if (textCursor != null) {

                final int dateColumn = textCursor.getColumnIndex("date");
                final int addressColumn = textCursor.getColumnIndex("address");

                if (textCursor.moveToFirst()) {
                    do {
                        String number = textCursor.getString(addressColumn);

                        if (number != null) {

                            final String normalized = number.replaceAll("[a-zA-Z]", "");
                            String finalString = normalized.replace(" ", "");

                            if (finalString.length() > 0) {

                                String name = null;

                                // The name cache scans textMessagesList, which while texts are
                                // shown is the same object as exploreList and so includes rows
                                // appended by earlier pages.
                                for (Entry entry : textMessagesList) {

                                    if (entry.getPhone().compareTo(number) == 0) {
                                        name = entry.getName();
                                        break;
                                    }

                                }

                                if (name == null) {

                                    name = ContactProvider.getInstance().getName(context, number);

                                }

                                final Entry entry = new Entry(0, "", name, number, -1, textCursor.getLong(dateColumn), null);
                                exploreList.add(entry);

                            }
                        }

                    } while (textCursor.moveToNext());
                    // The whole page count is added, skipped rows included. For example, an offset
                    // of 16 followed by a full page of 10 gives 26 for the next call.
                    smsRowsRead += textCursor.getCount();
                }
            }
            textMessagesList = exploreList;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (textCursor != null) {
                textCursor.close();
            }
        }
    }

    /**
     * Shows either the empty-state view or the list, depending on exploreList, and treats null
     * like an empty list. Load-more is switched on only when there is something to page from.
     */
    private void checkIfEmpty() {
        if (exploreList == null || exploreList.isEmpty()) {

            final View.OnClickListener mOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the empty view's text or icon asks for both the phone-state and the
                    // call-log permission; the answer arrives in onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG}, 1);
                }
            };

            // While the list is empty its background is transparent; the list_bg color is restored
            // once entries exist.
            exploreListRecyclerView.setBackgroundColor(Color.TRANSPARENT);
            exploreEmptyView.setVisibility(View.VISIBLE);

            // The message depends only on READ_CALL_LOG: with it granted the no_recent_activity
            // text is shown, otherwise the permission text is shown.
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_CALL_LOG)
                    == PackageManager.PERMISSION_GRANTED) {
                emptyViewText.setText(getResources().getString(R.string.no_recent_activity));
            } else {
                emptyViewText.setText(getResources().getString(R.string.permisson_recent_calls));
            }

            emptyViewText.setOnClickListener(mOnClickListener);
            emptyViewIcon.setOnClickListener(mOnClickListener);

            exploreListSwipeToLoadLayout.setLoadMoreEnabled(false);
            exploreGridSwipeToLoadLayout.setLoadMoreEnabled(false);
        } else {
            exploreListRecyclerView.setBackgroundColor(listBackgroundColor);
            exploreEmptyView.setVisibility(View.INVISIBLE);
            exploreListSwipeToLoadLayout.setLoadMoreEnabled(true);
            exploreGridSwipeToLoadLayout.setLoadMoreEnabled(true);
        }
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public String getTitle() {
        return getString(R.string.action_explore);
    }

    @Override
    public int fragmentLayoutResource() {
        return R.layout.fragment_explore_new;
    }

    @Override
    public boolean showSearchIconForFragment() {
        return true;
    }

    /**
     * Switches between list and grid. It updates the indicators, saves the choice (0 for list, 1
     * for grid) for the next getView, flips the ViewFlipper and sends an analytics event. Both
     * views already hold adapters over the same data, so nothing is reloaded.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.exploreListIndicator) {
            exploreListIndicator.setSelected(true);
            exploreGridIndicator.setSelected(false);
            getCiaApplication().getSettings().setExploreIndicator(0);
            exploreViewFlipper.setDisplayedChild(0);

            CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                    .setCategory("Explore")
                    .setLabel("List View")
                    .setAction("click_listview").build());
        } else if (id == R.id.exploreGridIndicator) {
            exploreListIndicator.setSelected(false);
            exploreGridIndicator.setSelected(true);
            getCiaApplication().getSettings().setExploreIndicator(1);
            exploreViewFlipper.setDisplayedChild(1);

            CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                    .setCategory("Explore")
                    .setLabel("Grid View")
                    .setAction("click_gridview").build());
        }
    }

    /**
     * Spinner handler. Position 5 empties every cached list and stores the current time as the
     * clear date, so later queries skip older rows; the loaded flags stay set, so picking a mode
     * afterwards shows its emptied list until it is refreshed. Positions 0 to 4 save the choice
     * and either show the cached list or start a first load.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        Logger.logDebug(TAG, "Clicked position: " + i);
        if (i == 5) {

            clearAdapters();
            allList.clear();
            incomingCallList.clear();
            outgoingCallList.clear();
            missedCallList.clear();
            textMessagesList.clear();

            // Milliseconds since the epoch, the same unit as the CallLog DATE column and the SMS
            // date column it is compared with.
            long time = Calendar.getInstance().getTimeInMillis();
            getCiaApplication().getSettings().setClearLogsDate(time);

            CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                    .setCategory("Explore")
                    .setLabel("Filter")
                    .setAction("click_filter_clearlogs").build());

            // The adapters are detached and the lists cleared, so checkIfEmpty shows the empty
            // view.
            checkIfEmpty();
            return;
        } else {

            // The prompt is taken from the selected item, so the closed spinner shows the chosen
            // filter.
            spinnerAdapter.setCurrentSelectedState(i);
            String prompt = exploreSpinner.getSelectedItem().toString();
            exploreSpinner.setPrompt(prompt);
            getCiaApplication().getSettings().setExploreSpinnerSelectedPosition(i);

            clearAdapters();

            if (i == 0) {

                CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                        .setCategory("Explore")
                        .setLabel("Filter")
                        .setAction("click_filter_showall").build());

                // Not yet loaded: start the first load and return, because the task callback does
                // the adapter update and the empty check itself.
                if (!isAllLoaded) {
                    currentType = MODE_SHOW_ALL_LOG;
                    showChosenLog(MODE_SHOW_ALL_LOG, true);
                    return;
                } else {
                    // Already loaded: reuse the cached list, and the shared code after the
                    // branches rebuilds the adapters and runs the empty check.
                    exploreList = allList;
                    currentType = MODE_SHOW_ALL_LOG;
                }
            } else if (i == 1) {
                CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                        .setCategory("Explore")
                        .setLabel("Filter")
                        .setAction("click_filter_incoming").build());

                if (!isIncomingLoaded) {
                    currentType = MODE_INCOMING_CALLS_LOG;
                    showChosenLog(MODE_INCOMING_CALLS_LOG, true);
                    return;
                } else {
                    exploreList = incomingCallList;
                    currentType = MODE_INCOMING_CALLS_LOG;
                }
            } else if (i == 2) {
                CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                        .setCategory("Explore")
                        .setLabel("Filter")
                        .setAction("click_filter_outgoing").build());

                if (!isOutgoingLoaded) {
                    currentType = MODE_OUTGOING_CALLS_LOG;
                    showChosenLog(MODE_OUTGOING_CALLS_LOG, true);
                    return;
                } else {
                    exploreList = outgoingCallList;
                    currentType = MODE_OUTGOING_CALLS_LOG;

                }
            } else if (i == 3) {
                CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                        .setCategory("Explore")
                        .setLabel("Filter")
                        .setAction("click_filter_missed").build());

                if (!isMissedLoaded) {
                    currentType = MODE_MISSED_CALLS_LOG;
                    showChosenLog(MODE_MISSED_CALLS_LOG, true);
                    return;
                } else {
                    exploreList = missedCallList;
                    currentType = MODE_MISSED_CALLS_LOG;
                }
            } else if (i == 4) {
                CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                        .setCategory("Explore")
                        .setLabel("Filter")
                        .setAction("click_filter_textmessages").build());

                if (!isSmsLoaded) {
                    currentType = MODE_SMS_LOG;
                    showChosenLog(MODE_SMS_LOG, true);
                    return;
                } else {
                    exploreList = textMessagesList;
                    currentType = MODE_SMS_LOG;
                }
            } else {
                // Any other position sets show-all mode but leaves exploreList as it was.
                currentType = MODE_SHOW_ALL_LOG;
            }
            updateExploreList(currentType);
            checkIfEmpty();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Searches for the tapped entry's number through SearchUtil, but only when a network
     * connection is available; otherwise a snackbar reports that there is no internet.
     */
    @Override
    public void onProfileClicked(int pos, String number) {
        if (!DeviceUtils.isNetworkAvailable(context)) {

            SnackbarUtils.show(getMainActivity().getCoordinatorLayout(), context.getResources().getString(R.string.error_no_internet));

        } else if (number.length() > 1) {
            // "(" is included because numbers formatted above start with it. All of these forms
            // pass true as the third argument of search, and other numbers pass false. Numbers of
            // length 0 or 1 are not searched at all.
            if (number.equals("1111") || number.startsWith("00") || number.startsWith("0+") || number.startsWith("+") || number.startsWith("(")) {
                searchUtil.search(number, selectedCountry, true, null, getMainActivity().getCoordinatorLayout());
            } else {
                searchUtil.search(number, selectedCountry, false, null, getMainActivity().getCoordinatorLayout());
            }


        }
    }

    @Override
    public void onDestroy() {
        // Drops the static reference to the last mode list when the fragment is destroyed;
        // checkIfEmpty treats null as empty.
        exploreList = null;
        super.onDestroy();
    }

    @Override
    public void onLoadMore() {
        // The offset for the next page is the number of entries in exploreList, the list both
        // adapters show; their item counts also hold the ad rows.
        int itemCount = currentType == MODE_SMS_LOG ? smsRowsRead : exploreList.size();
        // Texts page by smsRowsRead because skipped rows make their list shorter than the number
        // of rows read. For example, 16 rows with 2 skipped leave 14 entries, but the next page
        // must start at offset 16.
        new LoadMoreLogsTask(context, currentType, itemCount, new ActionCallback() {
            @Override
            public void onAction() {
                exploreListAdapter.notifyDataSetChanged();
                exploreGridAdapter.notifyDataSetChanged();
                if (exploreViewFlipper.getDisplayedChild() == 0) {

                    exploreListSwipeToLoadLayout.setLoadingMore(false);
                } else {

                    exploreGridSwipeToLoadLayout.setLoadingMore(false);
                }
            }
        }).execute();
    }

    /**
     * Pull-to-refresh reloads the current mode, and showChosenLog's callback stops the refresh
     * indicator.
     */
    @Override
    public void onRefresh() {
        refreshLogs();
    }

    /**
     * Returns false at the first permission that is not granted and true otherwise. A null context
     * or a null array is treated as granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Shows the permission dialog. Its confirm callback opens this app's system details screen in
     * a new task and sets fromSettings, so the next onResume reloads the logs.
     */
    private void showRationalWithAction() {
        ConfigListener configListener = new ConfigListener() {
            @Override
            public void onConfigChanged() {

                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getContext().getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                fromSettings = true;

                startActivity(intent);

            }
        };

        getMainActivity().getDialogHandler().showPermissionDialog("Please enable the phone permission for the app to show recent calls",

                configListener);
    }

    /**
     * Neither the request code nor grantResults is consulted; the decision rests on the current
     * state of the two permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult: starts");
        String[] permissionArray = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG};

        // Both READ_PHONE_STATE and READ_CALL_LOG must be granted before the logs are reloaded.
        final boolean allPermissionsGranted = hasPermissions(context, permissionArray);

        if (allPermissionsGranted) {

            Toast.makeText(context, "Accepted permission", Toast.LENGTH_SHORT).show();
            emptyViewText.setText("Thanks, please wait");
            refreshLogs();

        } else {
            // Each flag ends true when its permission is granted or Android would still show a
            // rationale, meaning that asking again can still help. Below API 23 the rationale
            // check is skipped, so only granted permissions count.
            boolean showRationalePhone = false, showRationalCallLog = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                showRationalePhone = shouldShowRequestPermissionRationale(permissionArray[0]);
                showRationalCallLog = shouldShowRequestPermissionRationale(permissionArray[1]);
            }

            if (ContextCompat.checkSelfPermission(context, permissionArray[0])
                    == PackageManager.PERMISSION_GRANTED) {
                showRationalePhone = true;
            }

            if (ContextCompat.checkSelfPermission(context, permissionArray[1])
                    == PackageManager.PERMISSION_GRANTED) {
                showRationalCallLog = true;
            }

            Log.d(TAG, "onRequestPermissionsResult: showRationaleCallLog" + showRationalCallLog);
            Log.d(TAG, "onRequestPermissionsResult: showRationalePhone" + showRationalePhone);

            // If both flags are true, the user can still be asked inside the app, so only a toast
            // is shown. If either is false, a permission was denied without a rationale, for
            // example after don't ask again was chosen, and the settings dialog is offered
            // instead.
            if (showRationalCallLog
                    && showRationalePhone) {
                Toast.makeText(context, "Permission is required to show recent calls", Toast.LENGTH_SHORT).show();

            } else {
                Log.d(TAG, "onRequestPermissionsResult: denied don't show");
                //Permissions denied and don't show
                showRationalWithAction();
            }
        }

    }

    /**
     * Reads the first page of one mode in doInBackground, then runs the callback on the main
     * thread, which switches the display to the loaded list.
     */
    class LoadLogsTask extends AsyncTask<Void, Void, Void> {

        private Context context;
        private int type;
        private boolean isFirstLoad;
        private ActionCallback callback;

        public LoadLogsTask(Context context, int type, boolean isFirstLoad, ActionCallback callback) {
            this.context = context;
            this.type = type;
            this.isFirstLoad = isFirstLoad;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            // Only first loads show the progress bar; refreshes use the swipe layout's own
            // indicator.
            if (isFirstLoad)
                exploreProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (type == MODE_SMS_LOG) {
                getTextMessages();
            } else {
                readCallLogList(type);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The bar is hidden if it is visible, before the callback switches the display over.
            if (exploreProgressBar.getVisibility() == View.VISIBLE)
                exploreProgressBar.setVisibility(View.GONE);
            callback.onAction();
        }
    }

    /**
     * Appends the next page starting at offset to the current list. The callback tells both
     * adapters and stops the load-more indicator of the visible layout.
     */
    class LoadMoreLogsTask extends AsyncTask<Void, Void, Void> {

        /**
         * Fields are fixed at construction; offset is the row position where the next page starts.
         */
        private Context context;
        private int type, offset;
        private ActionCallback callback;

        public LoadMoreLogsTask(Context context, int type, int offset, ActionCallback callback) {
            this.context = context;
            this.type = type;
            this.offset = offset;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Dispatches on type to the text pager or the call-log pager. The call-log pager takes its
         * mode from currentType and both pagers write into the shared lists.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            if (type == MODE_SMS_LOG) {
                loadMoreTextMessages(offset);
            } else {
                loadMoreCallLogs(offset);
            }
            return null;
        }

        /**
         * Runs on the main thread after the page has been appended, so the callback can notify the
         * adapters and stop the layout indicators.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            callback.onAction();
        }
    }
}
