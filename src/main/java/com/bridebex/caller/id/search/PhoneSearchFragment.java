/*
 * Screen for looking up a phone number: a search bar with a country flag selector sits above a
 * RecyclerView of past searches held in SearchCache. Typing filters the history adapter, and the
 * keyboard search action or the loupe calls performSearch, which decides whether to prefix the
 * selected country's dial code before handing the number to SearchUtil. The selected country is
 * resolved in onCreateView from the stored choice, the SIM, the locale or GB, and the country
 * picker can replace it and persist it. History entries can be reopened, removed one at a time
 * after confirmation, or cleared through a dialog. Each of these changes rebuilds the adapter list
 * and updates whether the clear-log row is enabled.
 */
package com.bridebex.caller.id.search;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentarel.CachedSearch;
import com.zentarel.CountryPickerFragment;
import com.zentarel.Refreshable;
import com.zentarel.Dismissible;
import com.zentarel.Logger;
import com.zentarel.ViewUtils;
import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.SuperFragment;
import com.bridebex.caller.id.search.Country;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click listener only for the clear icon in the search bar.
 */
public class PhoneSearchFragment extends SuperFragment implements View.OnClickListener {
    /**
     * Static, so it is shared by all instances; onCreateView replaces it with
     * SearchUtil.getCountries() each time it runs.
     */
    public static List<Country> countryList = new ArrayList<>();
    /**
     * Set in onCreateView, so it refers to the fragment whose view was created most recently.
     */
    public static PhoneSearchFragment instance;
    /**
     * Set to -1 before each search started from the keyboard action or the loupe.
     */
    private static int selectedIndex;
    private final int maxResults = 20;
    /**
     * Characters phoneFilter accepts; an inserted text passes only if it occurs in this string.
     */
    private String allowedChars = "0123456789+()";
    private ContactGeneralAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout countrySpinner;
    private ImageView countryFlagView;
    private Country selectedCountry;
    private ImageView searchIconView;
    private ImageView clearIconView;
    private EditText phoneEditText;
    private SearchCache searchCache;
    private RelativeLayout clearLogLayout;
    private SearchEntryListener searchListener;
    private View rootView;
    /**
     * Open-minus-close parenthesis balance and plus count used by phoneFilter; the clear icon
     * zeroes both.
     */
    private int openParenCount;
    private int plusCount;
    private SearchUtil searchUtil;
    /**
     * Input filter for phone text that allows digits plus one optional "(" and "+" prefix and a
     * single closing ")". Returning "" drops the insertion and null keeps it.
     */
    private InputFilter phoneFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Both counters are rebuilt from the whole current text on every call, so results
            // never depend on earlier calls; dest is scanned entirely, including any span being
            // replaced.
            openParenCount = 0;
            plusCount = 0;

            if (dest != null && dest.length() > 0) {
                for (int i = 0; i < dest.length(); i++) {
                    if (dest.charAt(i) == '+') {
                        plusCount++;
                    }
                    if (dest.charAt(i) == '(') {
                        openParenCount++;
                    }
                    if (dest.charAt(i) == ')') {
                        openParenCount--;
                    }
                }
            }

            // The inserted text must occur as a substring of allowedChars, so "7" or "+" pass
            // while "a" or a space is dropped.
            if (source != null && !allowedChars.contains("" + source)) {
                return "";
            }
            // A "+" is kept only when the text is empty or exactly "(". For "(" the length is 1
            // with one open paren, so "(+" results; for "5" the length is nonzero with no open
            // paren, so it is dropped. A second "+" is always dropped.
            if (dest != null && source != null && source.equals("+") && (plusCount > 0 || (dest.length() != 0 && openParenCount == 0) || (dest.length() != 1 && openParenCount == 1))) {
                return "";
            }
            // An "(" is kept only when the text is empty.
            if (dest != null && source != null && source.equals("(") && (openParenCount > 0 || dest.length() != 0)) {
                return "";
            }
            // A ")" needs non-empty text with exactly one unclosed "(": "(44" accepts it, while
            // "44" and "(44)" do not.
            if (dest != null && source != null && source.equals(")") && (openParenCount != 1 || dest.length() == 0)) {
                return "";
            }
            // Counters are advanced for the accepted character, although the next call recounts
            // them from the text anyway.
            if (source != null && source.equals("+")) {
                plusCount++;
            } else if (source != null && source.equals("(")) {
                openParenCount++;
            } else if (source != null && source.equals(")")) {
                openParenCount--;
            }

            return null;
        }
    };

    /**
     * Attaches the arguments bundle; onCreateView reads DEEPLINK_DO_SEARCH and DEEPLINK_SEARCH
     * from it.
     */
    public static PhoneSearchFragment newInstance(Bundle args) {
        PhoneSearchFragment fragment = new PhoneSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Always returns the history list, whatever view is passed in.
     */
    @Override
    public View getView(View view) {
        return recyclerView;
    }

    @Override
    public String getTitle() {
        return getString(R.string.ax_search);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taking part in the options menu is what lets onPrepareOptionsMenu hide the top-bar
        // search item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the top-bar number search action while this fragment is shown.
        menu.findItem(R.id.action_search_number_topbar).setVisible(false);
    }

    /**
     * Builds the screen in order: views and listeners, country resolution, the adapter, an
     * optional deep-link search, and the clear-log state. Listeners that use adapter are
     * registered before it exists, but they only fire after this method returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.general_search_phone, container, false);
        instance = this;
        searchUtil = new SearchUtil(getActivity());
        countryList = SearchUtil.getCountries();
        ImageView spinnerImage;
        ImageView backGroundImageView = (ImageView) rootView.findViewById(R.id.selector_spinner_sb);
        int selector_spinner_dark = R.drawable.selector_spinner_dark;
        // If setting the background throws, the view is looked up again and the same background is
        // applied when it is found.
        try {
            backGroundImageView.setBackgroundResource(selector_spinner_dark);
        } catch (Exception e) {
            spinnerImage = rootView.findViewById(R.id.selector_spinner_sb);
            if (spinnerImage != null)
                spinnerImage.setBackgroundResource(selector_spinner_dark);

        }
        phoneEditText = rootView.findViewById(R.id.include_search_bar_et);
        TextInputLayout til = (TextInputLayout) rootView.findViewById(R.id.include_search_bar_til);
        // The phone input type brings up the dial-pad keyboard.
        phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search and returns true to consume it;
                // other actions return false, so their default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Logger.logDebug("PhoneSearchFragment", "IME_ACTION_SEARCH ");
                    // The search bar is looked up through the activity by the same id as
                    // phoneEditText.
                    EditText etsearchnumber = getMainActivity().findViewById(R.id.include_search_bar_et);
                    selectedIndex = -1;
                    performSearch(etsearchnumber, v);
                    return true;
                }
                Logger.logDebug("PhoneSearchFragment", "!IME_ACTION_SEARCH ");
                return false;
            }
        });
        til.setHint(getString(R.string.ax_enter_phone_number));
        til.setVisibility(View.VISIBLE);
        countryFlagView = rootView.findViewById(R.id.include_search_bar_country_iv);
        countrySpinner = rootView.findViewById(R.id.include_search_flag_spinner_ll);
        searchIconView = rootView.findViewById(R.id.include_search_bar_loupe_iv);
        recyclerView = rootView.findViewById(R.id.contact_phone_picker_recyclerView);
        clearLogLayout = rootView.findViewById(R.id.clear_log_layout);
        clearIconView = rootView.findViewById(R.id.include_search_bar_clear_iv);
        ImageView clearHistoryIcon = rootView.findViewById(R.id.phone_search_clear_history);

        clearIconView.setOnClickListener(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewUtils.tintSelectHandles(getMainActivity(), phoneEditText);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        phoneEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty text hides the clear icon. The icon is shown only when one character is
                // added with nothing removed (before 0, count 1), so pasting several characters
                // into empty text leaves it hidden.
                if (TextUtils.isEmpty(phoneEditText.getText()))
                    clearIconView.setVisibility(View.INVISIBLE);
                else if (i1 == 0 && i2 == 1)
                    clearIconView.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit filters the history adapter by the new text.
                adapter.getFilter().filter(editable);
            }
        });

        // if this is a first open of the app, try to figure out the country from the SIMs country
        // or device's locale country information.

        if (selectedCountry == null)
            selectedCountry = new Country();

        // Resolution runs only while no ISO code is set. The order is the code stored in
        // SearchCache, then the SIM country, then the locale country, all compared
        // case-insensitively; if several entries match, the last one wins.
        if (selectedCountry.isoCode == null) {
            String countryName = searchUtil.getCache().getCountry();
            // With a stored code there is no GB fallback, so a code that matches no entry leaves
            // selectedCountry unchanged.
            if (countryName != null) {
                for (Country countryFromList : countryList) {
                    if (countryFromList.isoCode.toLowerCase().equals(countryName.toLowerCase())) {
                        selectedCountry = countryFromList;
                    }
                }
            } else {
                // For example, a SIM ISO "de" matches a list entry "DE" because both sides are
                // lower-cased.
                TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
                String simCountryIso = tm.getSimCountryIso();
                Country defaultCountry = null;
                if (simCountryIso != null && !TextUtils.isEmpty(simCountryIso)) {
                    for (Country countryFromList : countryList) {
                        if (countryFromList.isoCode.toLowerCase().equals(simCountryIso.toLowerCase())) {
                            selectedCountry = countryFromList;
                        }
                        // GB is remembered during the same pass as the fallback.
                        if (countryFromList.isoCode.toLowerCase().equals("GB".toLowerCase()))
                            defaultCountry = countryFromList;
                    }
                } else {
                    //try locale
                    String countryIso = getResources().getConfiguration().locale.getCountry();
                    for (Country countryFromList : countryList) {
                        if (countryFromList.isoCode.toLowerCase().equals(countryIso.toLowerCase())) {
                            selectedCountry = countryFromList;
                        }
                        if (countryFromList.isoCode.toLowerCase().equals("GB".toLowerCase()))
                            defaultCountry = countryFromList;
                    }
                }

                // If neither the SIM nor the locale matched, GB is used; if GB is also missing
                // from the list, selectedCountry becomes null.
                if (selectedCountry.isoCode == null)
                    selectedCountry = defaultCountry;
            }
        }

        // The flag is set only when a code was resolved; the drawable is looked up by the
        // lower-case ISO code.
        if (selectedCountry.isoCode != null)
            countryFlagView.setImageDrawable(
                    SearchUtil.getFlagDrawable(selectedCountry.isoCode.toLowerCase(), getMainActivity()));

        countrySpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                        .setCategory("Search")
                        .setLabel("Country Code")
                        .setAction("click_countrycode")
                        .build());
                // On selection the country is kept here and its ISO code is persisted in
                // SearchCache. The history is rebuilt and refiltered with no text, and
                // onBackPressed closes the picker.
                getMainActivity().showFragment(CountryPickerFragment.newInstance(new CountryPickerListener2() {
                    @Override
                    public void onCountrySelected(Country country) {
                        Logger.logDebug("PhoneSearchFragment", "country clicked. name = " + country.name);
                        selectedCountry = country;
                        searchUtil.getCache().setCountry(country);

                        adapter.setNewUIList();
                        adapter.getFilter().filter(null);
                        getMainActivity().onBackPressed();
                    }
                }), getString(R.string.profile_country), false, false);
            }
        });

        searchIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same path as the keyboard search action.
                EditText etsearchnumber = getMainActivity().findViewById(R.id.include_search_bar_et);
                selectedIndex = -1;
                performSearch(etsearchnumber, view);
                CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                        .setCategory("Search")
                        .setLabel("Search")
                        .setAction("click_search")
                        .build());
            }
        });

        //setup search listener
        searchListener = new SearchEntryListener() {
            @Override
            public void onSearchClicked(final CachedSearch search) {
                CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                        .setCategory("Search")
                        .setLabel("Click Search History")
                        .setAction("click_searchhistory")
                        .build());
                // Reopens the result for the stored search string.
                searchUtil.showSearchResult(search.getSearch());
            }

            @Override
            public void onSearchRemoved(final CachedSearch search, final int index) {
                // the entry is removed only once the user confirms
                getMainActivity().getDialogHandler().showSearchRemoveEntryDialog(new Dismissible() {
                    @Override
                    public void dismiss() {
                        // The position comes from indexOf on the adapter's current list rather
                        // than from the index argument, and that position is what is passed to the
                        // cache removal.
                        List<CachedSearch> list = adapter.getmUIList();
                        int idToRemove = list.indexOf(search);
                        searchUtil.removeCacheEntry(idToRemove);
                        // After removal the list is rebuilt and redrawn, and the clear-log row is
                        // re-evaluated so that removing the last entry disables it.
                        adapter.setNewUIList();
                        adapter.notifyDataSetChanged();
                        updateClearLogVisibility(clearLogLayout);
                    }
                });
            }
        };

        // A confirmation pop-up prompt for the search log removal
        clearLogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearLogDialog();
            }
        });

        // The same cache is given to the adapter and is cleared by the clear-log dialog.
        searchCache = searchUtil.getCache();
        adapter = new ContactGeneralAdapter(getMainActivity(), this, searchListener,
                searchCache, selectedCountry);
        recyclerView.setAdapter(adapter);
        adapter.getFilter().filter(null);


        Bundle args = getArguments();
        // A deep link only needs DEEPLINK_DO_SEARCH to be present. The number comes from
        // DEEPLINK_SEARCH and is searched with a "00" prefix, so "4412345" becomes "004412345",
        // and the refresh callback rebuilds the list.
        if (args != null && args.containsKey("DEEPLINK_DO_SEARCH")) {
            String searchQuery = args.getString("DEEPLINK_SEARCH");
            if (searchQuery != null && !searchQuery.isEmpty()) {
                Logger.logDebug("PhoneSearchFragment", "Phone number to search: " + searchQuery);
                searchUtil.search("00" + searchQuery, selectedCountry, true, new Refreshable() {
                    @Override
                    public void refresh() {
                        adapter.setNewUIList();
                        adapter.notifyDataSetChanged();
                    }
                }, getMainActivity().getCoordinatorLayout());
            }
        }

        // Disables the clear-log row if the list starts out empty.
        updateClearLogVisibility(clearLogLayout);

        return rootView;
    }

    /**
     * Enables the clear-log row only while the adapter holds at least one item; ViewUtils also
     * changes its alpha.
     */
    private void updateClearLogVisibility(RelativeLayout clearLogLayout) {
        if (adapter.getItemCount() == 0)
            ViewUtils.setEnabledWithAlpha(clearLogLayout, false);
        else
            ViewUtils.setEnabledWithAlpha(clearLogLayout, true);
    }

    /**
     * Returns false and does nothing for empty text. Otherwise it picks the number form, starts
     * the search with the selected country, hides the keyboard and returns true.
     */
    public boolean performSearch(EditText etsearchnumber, View v) {
        if (!TextUtils.isEmpty(etsearchnumber.getText())) {
            // With dial code "44": "123" becomes "+44123", "00441234567" and "+441234567" are sent
            // as typed, and "7911123456" becomes "+447911123456".
            String countryDial = "+" + selectedCountry.dialCode;
            Logger.logError("PhoneSearchFragment", "country addidtion = " + countryDial);
            String searchText = etsearchnumber.getText().toString();
            // Inputs of three characters or fewer always get the dial code, even when they start
            // with "+" or "00"; this also guarantees at least four characters before substring(0,
            // 2). The third search argument is true only in the two branches that send the text as
            // typed.
            if (searchText.length() <= 3)
                searchUtil.search(countryDial + searchText, selectedCountry, false, new Refreshable() {
                    @Override
                    public void refresh() {
                        // Do nothing here for the moment
                    }
                }, getMainActivity().getCoordinatorLayout());
            else if (searchText.substring(0, 2).equals("00"))
                searchUtil.search(searchText, selectedCountry, true, new Refreshable() {
                    @Override
                    public void refresh() {
                        // Do nothing here for the moment
                    }
                }, getMainActivity().getCoordinatorLayout());
            else if (searchText.charAt(0) == '(' || searchText.charAt(0) == '+')
                searchUtil.search(searchText, selectedCountry, true, new Refreshable() {
                    @Override
                    public void refresh() {
                        // Do nothing here for the moment
                    }
                }, getMainActivity().getCoordinatorLayout());
            else
                searchUtil.search(countryDial + searchText, selectedCountry, false, new Refreshable() {
                    @Override
                    public void refresh() {
                        // Do nothing here for the moment
                    }
                }, getMainActivity().getCoordinatorLayout());

            // The keyboard is hidden only after a search has started.
            InputMethodManager imm = (InputMethodManager) v.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etsearchnumber.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume rebuilds and redraws the history and re-checks the clear-log row.
        adapter.setNewUIList();
        adapter.notifyDataSetChanged();
        updateClearLogVisibility(clearLogLayout);
    }

    @Override
    public void onClick(View view) {
        // Setting empty text also fires the text watcher, which hides the icon and refilters the
        // adapter; the filter counters are reset as well.
        if (view.getId() == R.id.include_search_bar_clear_iv) {
            phoneEditText.setText("");
            plusCount = 0;
            openParenCount = 0;
            clearIconView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public int fragmentLayoutResource() {
        return R.layout.general_search_phone_list_item;
    }

    /**
     * Confirmation dialog that touching outside does not close; Cancel only dismisses it, and
     * Delete clears the log.
     */
    public void showClearLogDialog() {
        LayoutInflater dialLayoutInflater =
                (LayoutInflater) getMainActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Dialog dialog = new Dialog(getMainActivity());
        // From here on rootView refers to the dialog's content view, not the fragment layout.
        rootView = dialLayoutInflater.inflate(R.layout.dialog_clear_search_log, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        dialog.setCanceledOnTouchOutside(false);
        // The window size is set after setContentView: full width, with height wrapped to the
        // content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        Button cancelButton = (Button) rootView.findViewById(R.id.dialogClearLogCancel);
        Button deleteButton = (Button) rootView.findViewById(R.id.dialogClearLogDelete);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logDebug("PhoneSearchFragment", "clear log pressed");
                // If the fragment is no longer attached to an activity, nothing happens and the
                // dialog stays open.
                if (getActivity() != null) {
                    CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                            .setCategory("Search")
                            .setLabel("Clear Search History")
                            .setAction("click_clearsearchhistory")
                            .build());
                    // clearLog only stamps the current time and saves, keeping the entries in the
                    // cache list. The adapter is then rebuilt and refiltered, and the row state is
                    // updated before the dialog closes.
                    searchCache.clearLog();
                    adapter.setNewUIList();
                    adapter.getFilter().filter(null);

                    updateClearLogVisibility(clearLogLayout);
                    dialog.dismiss();
                }
            }
        });

    }

    @Override
    public boolean showSearchIconForFragment() {
        return false;
    }
}
