/*
 * Shows every country from DeviceUtils, sorted, in a RecyclerView with a search bar that filters
 * the list as the user types. getView(View) receives the root view and looks up the search field,
 * list and clear button in it. It wires them to a CountryAdapter2 built over a sorted copy of the
 * countries. The listener given to newInstance goes straight to that adapter, which handles the
 * choice. One text watcher drives both the clear button and the filter, so clearing the field also
 * resets the filter input.
 */
package com.zentarel;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.SuperFragment;
import com.bridebex.caller.id.search.CountryAdapter2;
import com.bridebex.caller.id.search.CountryPickerListener2;
import com.bridebex.caller.id.search.Country;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountryPickerFragment extends SuperFragment {
    private EditText searchEditText;
    private RecyclerView recyclerView;
    private CountryAdapter2 adapter;
    private ImageView clearButton;
    /**
     * The sorted copy backing the adapter; public, so other code sees the same order the list
     * shows.
     */
    public List<Country> countries;

    private CountryPickerListener2 listener;

    /**
     * Use this factory: the listener is stored only in a field, so a fragment made with the plain
     * constructor hands a null listener to the adapter.
     */
    public static CountryPickerFragment newInstance(CountryPickerListener2 listener) {
        CountryPickerFragment f = new CountryPickerFragment();
        f.listener = listener;
        return f;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View getView(View view) {

        searchEditText = view.findViewById(R.id.include_search_bar_et);
        // The shared search bar layout also holds a flag spinner, which this screen hides.
        view.findViewById(R.id.include_search_flag_spinner_ll).setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.countryPickerRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Sorting a copy leaves DeviceUtils' list in its own order. Country must be Comparable.
        countries = new ArrayList<>(DeviceUtils.getAllCountries());
        Collections.sort(countries);

        adapter = new CountryAdapter2(getMainActivity(), countries, listener);
        recyclerView.setAdapter(adapter);

        clearButton = view.findViewById(R.id.include_search_bar_clear_iv);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Setting empty text fires onTextChanged, which hides this button and filters
                    // with the empty text.
                    searchEditText.setText("");
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
                                                    public void afterTextChanged(Editable s) {
                                                    }

                                                    public void beforeTextChanged(CharSequence s, int start,
                                                                                  int count, int after) {
                                                    }

                                                    public void onTextChanged(CharSequence s, int start,
                                                                              int before, int count) {
                                                        // The button shows only while there is text to
                                                        // clear.
                                                        if (TextUtils.isEmpty(searchEditText.getText())) {
                                                            clearButton.setVisibility(View.INVISIBLE);
                                                        } else {
                                                            clearButton.setVisibility(View.VISIBLE);
                                                        }
                                                        // Every change, deletions included, re-runs the
                                                        // adapter's filter on the full current text.
                                                        adapter.getFilter().filter(s);
                                                    }
                                                }
        );

        return view;
    }

    @Override
    public String getTitle() {
        // The screen title comes from the profile country string.
        return getString(R.string.profile_country);
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public boolean showSearchIconForFragment() {
        return false;
    }

    @Override
    public int fragmentLayoutResource() {
        return R.layout.country_picker;
    }
}
