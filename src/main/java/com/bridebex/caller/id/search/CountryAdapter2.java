/*
 * Lists countries with their dial code and flag in a RecyclerView and reports a tapped row to a
 * CountryPickerListener2. filteredList is what the list shows. It starts as the same object as
 * countries and is swapped for a new list each time the Filter publishes. The Filter strips
 * leading '+' and '0' characters from the query, then keeps countries whose name or dial code
 * begins with what is left.
 */
package com.bridebex.caller.id.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;
import com.bridebex.arayan.cia.engelle.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryAdapter2 extends RecyclerView.Adapter<CountryAdapter2.CountryHolder> implements Filterable {
	private static final String TAG = CountryAdapter2.class.getSimpleName();

	private Context context;

	private  List<com.bridebex.caller.id.search.Country> countries;

	private List<com.bridebex.caller.id.search.Country> filteredList;

	private CountryPickerListener2 mListener;

	private LayoutInflater mInflater;

	public CountryAdapter2(Context context, List<com.bridebex.caller.id.search.Country> countries, CountryPickerListener2 listener) {
		filteredList = null;
		this.context = context;
		this.countries = countries;
		// Until the first filter result arrives, both fields refer to the caller's list, so
		// changes made by refill are visible right away only during that time.
		this.filteredList = countries;
		this.mListener = listener;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public CountryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.country_item, parent, false);
		return new CountryHolder(view);
	}

	@Override
	public void onBindViewHolder(final CountryHolder holder, int position) {
		final com.bridebex.caller.id.search.Country country = filteredList.get(position);
		// Example: name "France" with dialCode "33" gives "France (+33)". A null or empty code
		// shows only the name.
		if (country.dialCode != null && !country.dialCode.equals("")) {
			holder.titleText.setText(country.name + " (+" + country.dialCode + ")");
		} else {
			holder.titleText.setText(country.name);
		}

		// The flag is found by resource name, so ISO code "FR" looks up drawable flag_fr.
		// getIdentifier returns 0 when no such drawable exists, and then the icon is left as it
		// was.
		String flagName = "flag_" + country.isoCode.toLowerCase(Locale.ENGLISH);
		int flagResourceID =	this.context.getResources().getIdentifier(	flagName	, "drawable", this.context.getPackageName());
		if (flagResourceID != 0) {

			holder.flagIcon.setImageDrawable(ContextCompat.getDrawable(context, flagResourceID));
		}


		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onCountrySelected(country);
			}
		});
	}

	@Override
	public int getItemCount() {
		return filteredList.size();
	}

	/**
	 * Clears and refills the list passed to the constructor, so the caller's list changes too.
	 */
	public void refill(List<com.bridebex.caller.id.search.Country> countryList) {
		countries.clear();
		countries.addAll(countryList);

		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				//Some numbers maybe have + in front of them or 0, we need to parse it away to find the countries
				boolean isParsed = false;
				if (constraint != null && constraint.length() != 0) {
					// Removes each leading '+' or '0' in turn. Example: "+0044" becomes "44", and
					// "+0" becomes the empty string, which then matches every country.
					do {
						if (constraint.charAt(0) == '+' || constraint.charAt(0) == '0') {
							if (constraint.length() > 1) {
								constraint = constraint.subSequence(1, constraint.length());
							} else {
								constraint = "";
								isParsed = true;
							}
						} else {
							isParsed = true;
						}
					} while (!isParsed);
				}


				FilterResults results = new FilterResults();
				final int count = countries.size();
				final List<com.bridebex.caller.id.search.Country> filteredCountries = new ArrayList<>(count);


				if (constraint != null) {
					for (com.bridebex.caller.id.search.Country country:countries) {
						// The name is lower-cased with the English locale, and the dial code is
						// compared against the query as typed. So "fr" matches France by name, and
						// "33" matches it by dial code.
						if (country.name.toLowerCase(java.util.Locale.ENGLISH).startsWith(constraint.toString().toLowerCase()) ||
								country.dialCode.startsWith(constraint.toString().toLowerCase())) {
							filteredCountries.add(country);
						}
					}
					results.values = filteredCountries;
					results.count = filteredCountries.size();
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// From here on, filteredList is a separate list and no longer refers to countries.
				filteredList = (ArrayList<com.bridebex.caller.id.search.Country>) results.values;
				notifyDataSetChanged();
			}
		};
	}

	/**
	 * Looks up the title and flag views once per holder for reuse when binding.
	 */
	public class CountryHolder extends RecyclerView.ViewHolder {
		public TextView titleText;
		public ImageView flagIcon;
		public CountryHolder(View itemView) {
			super(itemView);
			titleText = (TextView) itemView.findViewById(R.id.countryTitle);
			flagIcon = (ImageView) itemView.findViewById(R.id.countryIcon);
		}
	}
}
