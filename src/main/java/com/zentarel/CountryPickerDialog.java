/*
 * Full-screen dialog that shows a list of countries in a RecyclerView and filters it as the user
 * types. The constructor stores the context, list and listener, then builds the layout. Building
 * the layout sorts the list, attaches a CountryAdapter2 wired to the listener, and connects the
 * search field and clear button. Each edit toggles the clear button and runs the adapter's filter
 * with the new text.
 */
package com.zentarel;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.search.CountryAdapter2;
import com.bridebex.caller.id.search.CountryPickerListener2;
import com.bridebex.caller.id.search.Country;

import java.util.Collections;
import java.util.List;

/**
 * A dialog for displaying a list of countries, which can be filtered with a search field
 */
public class CountryPickerDialog extends Dialog {

    private static final String TAG = "nk";

    private Context context;

    /**
     * Countries shown in the list
     */
    public List<Country> countries;

    private LayoutInflater inflater;

    private EditText searchEdit;

    private RecyclerView countryList;

    private CountryAdapter2 adapter;

    private CountryPickerListener2 listener;

    private ImageView clearButton;


    public CountryPickerDialog(Context context, List<Country> countries, CountryPickerListener2 listener) {
        // Uses the full_screen_dialog style; the window is also stretched to match its parent at
        // the end of buildLayout.
        super(context, R.style.full_screen_dialog);
        this.context = context;
        this.listener = listener;
        this.countries = countries;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // buildLayout reads context, countries, listener and inflater, so it must run after they
        // are assigned.
        buildLayout();
    }

    private void buildLayout() {
        // Inflated with no parent because the view becomes the dialog's content.
        View view = inflater.inflate(R.layout.country_picker, null);

        searchEdit = (EditText) view.findViewById(R.id.include_search_bar_et);

        // Hide the spinner since it's not used in the dialog
        View llSpinner = view.findViewById(R.id.include_search_flag_spinner_ll);
        llSpinner.setVisibility(View.GONE);

        countryList = (RecyclerView) view.findViewById(R.id.countryPickerRecyclerView);
        countryList.setLayoutManager(new LinearLayoutManager(context));

        // Sorts the caller's list in place by Country's natural order, so the list that was passed
        // in is reordered too.
        Collections.sort(countries);

        adapter = new CountryAdapter2(context, countries ,listener);
        countryList.setAdapter(adapter);

        clearButton = (ImageView) view.findViewById(R.id.include_search_bar_clear_iv);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field fires the watcher below, which hides this button and filters
                // with empty text.
                searchEdit.setText("");
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (TextUtils.isEmpty(searchEdit.getText())) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

               adapter.getFilter().filter(s);
            }
        });

        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);

        // Set after the content so the dialog fills the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

}
