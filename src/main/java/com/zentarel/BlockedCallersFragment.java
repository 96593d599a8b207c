/*
 * Lists the numbers the user has blocked, plus common spammers, with a search box that filters the
 * list. getView pulls three maps from the CallBlockerSettings store (prefixes, numbers and common
 * spammers), turns them into CallLogItem lists and hands them to a BlockedCallersAdapter. When the
 * adapter asks to unblock an item, its number is removed from all three maps and each map is
 * written back. Calldorado is told to unblock the split number, and the adapter's lists are
 * rebuilt from the maps with the current search reapplied. Typing in the search field shows or
 * hides the clear button and filters the adapter.
 */
package com.zentarel;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.calldorado.Calldorado;
import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.SuperFragment;
import com.bridebex.caller.id.call_blocker.blocked_callers.BlockedCallersAdapter;
import com.bridebex.caller.id.call_blocker.call_log.CallLogItem;

import java.util.ArrayList;
import java.util.Map;

public class BlockedCallersFragment extends SuperFragment {

    private final static String TAG = "ng";

    private TextInputLayout searchLayout;
    private ListView blockedList;
    private BlockedCallersAdapter adapter;
    private EditText searchEdit;
    private CallBlockerSettings blockManager;
    private ImageView clearButton;
    private ConfigStore settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu is called, where the top-bar number search item is hidden
        // because this screen has its own search field.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_search_number_topbar).setVisible(false);
    }

    /**
     * Set up the views of the inflated fragment layout
     *
     * @param v the InflatedView
     * @return v the reference to the inflated view so it can be retrieved in other functions
     */
    @Override
    public View getView(View v) {

        // our list of blocked callers
        blockedList = (ListView) v.findViewById(R.id.fragment_blocked_callers_lv);

        searchEdit = (EditText) v.findViewById(R.id.include_search_bar_et);
        View llSpinner = v.findViewById(R.id.include_search_flag_spinner_ll);
        // The search bar layout includes a country spinner that this screen does not use, so it is
        // hidden.
        llSpinner.setVisibility(View.GONE);
        searchLayout = (TextInputLayout) v.findViewById(R.id.include_search_bar_til);
        // The hint is moved from the EditText to its TextInputLayout so only the floating label
        // shows it.
        searchEdit.setHint(null);
        searchLayout.setHint(getString(R.string.search_by_number_or_name));

        clearButton = (ImageView) v.findViewById(R.id.include_search_bar_clear_iv);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watchers below, which hide this button and reset the
                // filter.
                searchEdit.setText("");
            }
        });

        settings = getCiaApplication().getSettings();
        // Holds the prefix, number and common-spammer maps that both list loaders and the unblock
        // handler read and write.
        blockManager = CIApplication.getInstance(getMainActivity()).getCountryStore();

        //construct list for list adapter
        ArrayList<CallLogItem> itemList = loadBlockedNumbers();
        // Both loaders read blockManager, so they must run after it is assigned above.
        ArrayList<CallLogItem> commonSpammerList = loadCommonSpammers();

        // Build a TextChangedListener that filters the results
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The clear button is shown only while the field holds text.
                if (TextUtils.isEmpty(searchEdit.getText())) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // adapter is assigned further down in this method, before any user edit can reach
                // this watcher.
                adapter.getFilter().filter(s);

            }

        });


        // The adapter gets the user's block list and the spammer list as separate lists, and calls
        // back here when a row asks to be unblocked.
        adapter = new BlockedCallersAdapter(getMainActivity(), itemList, commonSpammerList, new BlockedCallersAdapter.ContactUnblockListener() {
            @Override
                public void onUnblockRequested(CallLogItem item) {
                // Unblock the number
                    Logger.logDebug(TAG, "item number" + item.getNumber());
                    Logger.logDebug(TAG, "First Part: " + Calldorado.splitNumber(getActivity().getApplicationContext(), item.getNumber())[0]);
                    Logger.logDebug(TAG, "Second Part: " + Calldorado.splitNumber(getActivity().getApplicationContext(), item.getNumber())[1]);

                    // splitNumber's result is used with index 0 as the base number and index 1 as
                    // the prefix; it is called again for each value here and in the logs above.
                    String baseNumber = Calldorado.splitNumber(getActivity().getApplicationContext(), item.getNumber())[0];
                    String prefix =  Calldorado.splitNumber(getActivity().getApplicationContext(), item.getNumber())[1];

                    Logger.logDebug(TAG, "prefix" + prefix);
                    Logger.logDebug(TAG, "baseNumber" + baseNumber);

                    // The full number is removed from every map, whichever one held it; removing
                    // an absent key does nothing. Each map is then passed back to its setter so
                    // the store receives the edited map.
                    blockManager.getNumberMap().remove(item.getNumber());
                    blockManager.setNumberMap(blockManager.getNumberMap());

                    blockManager.getPrefixMap().remove(item.getNumber());
                    blockManager.setPrefixMap(blockManager.getPrefixMap());

                    blockManager.getCommonSpammersMap().remove(item.getNumber());
                    blockManager.setCommonSpammersMap(blockManager.getCommonSpammersMap());

                    // Calldorado gets the prefix and the base number as separate arguments.
                    Calldorado.unblock(getActivity().getApplicationContext(), prefix, baseNumber);

                    // The lists are rebuilt from the maps rather than by deleting one row, so the
                    // view matches the maps after the removals.
                    adapter.setMyBlockList(loadBlockedNumbers());
                    adapter.setCommonSpammersList(loadCommonSpammers());
                    adapter.setLists(0);
                    // Keeps the search that is typed in on the rebuilt list.
                    adapter.getFilter().filter(searchEdit.getText());
                }
            }
        );
        // set the adapter to the ListView
        blockedList.setAdapter(adapter);

        // Build the TextView on change listener to detect our query
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This second watcher also filters on every edit, so each change runs the filter
                // from both watchers with the same text.
                adapter.getFilter().filter(s);
            }
        });
        // On releases before Lollipop, the search field's text selection handles are tinted by a
        // helper.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            ViewUtils.tintSelectHandles(getMainActivity(), searchEdit);

        return v;
    }

    /**
     * Each spammer map key becomes a row with no name; the map values are not used.
     */
    private ArrayList<CallLogItem> loadCommonSpammers() {
        Logger.logDebug(TAG, "block.getCommonSpammers() " + blockManager.getCommonSpammersMap().size());
        ArrayList<CallLogItem> commonSpammerList = new ArrayList<>();

        for (Map.Entry<String, String> entry : blockManager.getCommonSpammersMap().entrySet()) {
            // Rows here and in loadBlockedNumbers all use the same type value, 3.
            commonSpammerList.add(new CallLogItem(null, 3, entry.getKey()));
        }

        return commonSpammerList;
    }

    /**
     * Prefix entries come first and carry no name; number entries follow, named by their map
     * value. Order within each map is whatever its iteration gives.
     */
    private ArrayList<CallLogItem> loadBlockedNumbers() {
        //construct list for list adapter
        ArrayList<CallLogItem> itemList = new ArrayList<>();
        for (Map.Entry<String, String> entry : blockManager.getPrefixMap().entrySet()) {
            itemList.add(new CallLogItem(null, 3, entry.getKey()));
        }

        for (Map.Entry<String, String> entry : blockManager.getNumberMap().entrySet()) {
            itemList.add(new CallLogItem(entry.getValue(), 3, entry.getKey()));
        }

        return itemList;
    }

    @Override
    public String getTitle() {
        return getString(R.string.block_blocked_callers);
    }

    /**
     * The bundle is empty; it is set so getArguments returns non-null.
     */
    public static BlockedCallersFragment newInstance() {
        Bundle bundle = new Bundle();
        BlockedCallersFragment blockedCallersFragment = new BlockedCallersFragment();
        blockedCallersFragment.setArguments(bundle);
        return blockedCallersFragment;
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public int fragmentLayoutResource() {
        return R.layout.fragment_blocked_callers;
    }

    @Override
    public boolean showSearchIconForFragment(){
        return false;
    }
}
