/*
 * Lets the user pick contacts and block them. getView finds the views and calls loadContacts,
 * which reads entries from DataProvider on a background AsyncTask while a loading overlay is
 * shown. When loading ends it hides the overlay and hands the items to showContacts. showContacts
 * removes duplicates, sorts by name, and attaches a ContactsIndexerAdapter whose selection count
 * is shown in the action bar title; it also wires the search field to the adapter's filter. The
 * Block action in the options menu stores each selected number and name in the CallBlockerSettings
 * number map and passes the split number to Calldorado.blockNumber. It then broadcasts a BLOCK
 * intent and leaves the screen.
 */
package com.zentarel;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calldorado.Calldorado;
import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.SuperFragment;
import com.bridebex.caller.id.call_blocker.call_log.CallLogItem;
import com.bridebex.caller.id.call_blocker.contact_block.ContactsIndexerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fragment to block caller from contacts
 */
public class ContactBlockFragment extends SuperFragment {

    private final static String TAG = "nh";

    private TextInputLayout searchLayout;
    private EditText searchEdit;
    private ListView contactList;
    private ContactsIndexerAdapter adapter;
    private ImageView clearButton;

    /**
     * Shown by onPreExecute and hidden once the contacts have loaded.
     */
    private FrameLayout loadingLayout;

    /**
     * Stores the blocked numbers
     */
    private CallBlockerSettings blockManager;

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the top-bar number search item; menu callbacks arrive because onCreate calls
        // setHasOptionsMenu.
        menu.findItem(R.id.action_search_number_topbar).setVisible(false);
    }

    /**
     * Set up and show the fragment
     * @param v the Inflated View
     * @return the inflated view so it can be retrieved in other functions
     */
    @Override
    public View getView(View v) {

        // Store whose number map the Block action in the options menu writes to.
        blockManager = CIApplication.getInstance(getMainActivity()).getCountryStore();

        contactList = (ListView) v.findViewById(R.id.fragment_contact_block_lv);

        // Loading view that shows when we're fetching contacts
        loadingLayout = (FrameLayout) v.findViewById(R.id.loading_fl);

        searchEdit = (EditText) v.findViewById(R.id.include_search_bar_et);
        View llSpinner = v.findViewById(R.id.include_search_flag_spinner_ll);
        // The search bar's country spinner is not used here.
        llSpinner.setVisibility(View.GONE);
        searchLayout = (TextInputLayout) v.findViewById(R.id.include_search_bar_til);
        searchEdit.setHint(null);
        searchLayout.setHint(getString(R.string.search_by_number_or_name));

        clearButton = (ImageView) v.findViewById(R.id.include_search_bar_clear_iv);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers the search watcher, which exists only once
                // showContacts has run.
                searchEdit.setText("");
            }
        });

// find contacts
        loadContacts();

        return v;
    }

    @Override
    public String getTitle() {
        return getString(R.string.blocker_action_menu_from_contacts);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The top-right menu item gets a custom text action view labelled as Block, and its click
        // listener does the blocking.
        inflater.inflate(R.menu.menu_top_right, menu);
        MenuItem item = menu.findItem(R.id.menuTopRight);
        item.setActionView(R.layout.top_bar_right_header);
        ((TextView) item.getActionView()).setText(R.string.ax_block);
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Before the contacts finish loading there is no adapter, so a tap does nothing.
                if (adapter != null) {
                    // block all the selected contacts in the adapter
                    List<CallLogItem> selectedItems = adapter.getSelectedItems();

                    //block a list of numbers by storing them in the map
                    for (CallLogItem item : selectedItems) {
                        // The number map is keyed by the full number, with the contact name as the
                        // value; a number already present just has its name replaced.
                        blockManager.getNumberMap().put(item.getNumber(), item.getName());

                        // Index 1 of splitNumber's result is used as the prefix and index 0 as the
                        // base number, the same split the unblock path in BlockedCallersFragment
                        // uses.
                        String prefix =  Calldorado.splitNumber(getContext(), item.getNumber())[1];
                        String baseNumber = Calldorado.splitNumber(getContext(), item.getNumber())[0];

                        Log.d(TAG, "onClick: prefix" + prefix);
                        Log.d(TAG, "onClick: item.getNumber" + item.getNumber());

                        Calldorado.blockNumber(getContext(), prefix, baseNumber, item.getName());

                    }
                    // The edited map is handed back to the store once, after every selected number
                    // has been added.
                    blockManager.setNumberMap(blockManager.getNumberMap());

                    //refresh the list of blocked numbers
                    Intent refreshList = new Intent("com.bridebex.caller.id.BLOCK");
                    getMainActivity().sendBroadcast(refreshList);

                    // After the broadcast, the activity's back handling closes this screen.
                    getMainActivity().onBackPressed();
                }
            }
        });

        // The top-bar search action is hidden here, in addition to the number search hidden in
        // onPrepareOptionsMenu.
        menu.findItem(R.id.action_search_topbar).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * @return a new instance of the fragment
     */
    public static ContactBlockFragment newInstance() {
        // Empty bundle so getArguments returns non-null.
        Bundle bundle = new Bundle();
        ContactBlockFragment contactBlockFragment = new ContactBlockFragment();
        contactBlockFragment.setArguments(bundle);
        return contactBlockFragment;
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public int fragmentLayoutResource() {
        return R.layout.fragment_contact_block;
    }

    @Override
    public boolean showSearchIconForFragment(){
        return false;
    }

    public void loadContacts() {

        // AsyncTask runs onPreExecute and onPostExecute on the main thread and doInBackground on a
        // worker thread, so only the reading of entries happens off the UI thread.
        AsyncTask<Void, Void, ArrayList<CallLogItem>> loadContactAsync = new AsyncTask<Void, Void, ArrayList<CallLogItem>>() {
            @Override
            protected ArrayList<CallLogItem> doInBackground(Void... params) {

                return loadContactItems(params);
            }

            @Override
            protected void onPostExecute(ArrayList<CallLogItem> callLogItems) {

                // Delegates to onContactsLoaded, which hides the overlay and builds the list.
                onContactsLoaded(callLogItems);
            }

            @Override
            protected void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            // Runs on the worker thread; a null list from DataProvider yields an empty result
            // rather than an error.
            protected ArrayList<CallLogItem> loadContactItems(Void ... params) {

                ArrayList<CallLogItem> callItemLogs = new ArrayList<>();
                // Get Caller ID's saved list and populate
                List<ContactLookup> list = DataProvider.getInstance().getEntries(getMainActivity());

                if (list != null) {
                    for (ContactLookup result : list) {
                        // Names pass through NameFormatter, and every contact row uses type value
                        // 2.
                        callItemLogs.add(new CallLogItem(NameFormatter.format(result.getName()), 2, result.getNumber()));
                    }
                }
                return  callItemLogs;
            }

            protected void onContactsLoaded(ArrayList<CallLogItem> callLogItems) {
                // Calls the base onPostExecute with the same items before updating the views.
                super.onPostExecute(callLogItems);


                loadingLayout.setVisibility(View.GONE);
                showContacts(callLogItems);
            }

        };

        // Called with no arguments, so params in doInBackground is empty.
        loadContactAsync.execute();

    }

    // call this when the query is done
    private void showContacts(ArrayList<CallLogItem> callItemLogs) {

        // Remove duplicates
        ArrayList<CallLogItem> uniqueItems = new ArrayList<>();
        // The HashSet drops items that are equal by CallLogItem's equals and hashCode; it keeps no
        // order, which is why the list is sorted afterwards.
        Set<CallLogItem> uniqueSet = new HashSet<>();
        uniqueSet.addAll(callItemLogs);
        uniqueItems.clear();
        uniqueItems.addAll(uniqueSet);

        // Sorted with CallLogItem.nameComparator so rows appear in name order.
        Collections.sort(uniqueItems, CallLogItem.nameComparator);

        // the listener shows the number of selected contacts
        adapter = new ContactsIndexerAdapter(getMainActivity(), uniqueItems, new ContactsIndexerAdapter.ContactListener() {
            @Override
            public void onSelectionChanged() {
                if (adapter != null) {
                    // The title shows the count followed by the selection_count text; for example,
                    // three selected rows give 3 and a space before that text.
                    getMainActivity().setActionBarTitle(adapter.getSelectedItems().size() + " " +  getString(R.string.selection_count));
                }
            }
        });

        contactList.setAdapter(adapter);

        // Set an onTextChangeListener
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The clear button is visible only while the field has text.
                if (TextUtils.isEmpty(searchEdit.getText())) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit filters the adapter built just above.
                adapter.getFilter().filter(s);

            }

        });
        // Below Lollipop, the search field's selection handles are tinted by ViewUtils.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            ViewUtils.tintSelectHandles(getMainActivity(), searchEdit);
    }

}
