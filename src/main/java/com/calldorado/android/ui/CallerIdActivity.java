/*
 * Builds the caller view once from the intent extras "search", "phone", "screen_type", "time" and
 * "outgoing". The number and name of the first contact item of the parsed search take precedence
 * over the "phone" extra. The client colours, titles, details and spam marker are applied to the
 * layout. Two buttons broadcast to the host package and close the screen. The host's after-call
 * view is moved into a frame, and leaving the screen puts up the search badge.
 */
package com.calldorado.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridebex.arayan.cia.engelle.R;
import com.calldorado.Calldorado;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.search_dialog.SearchBadge;
import com.calldorado.android.ui.views.custom.CalldoradoCustomView;
import com.zentarel.Address3;
import com.zentarel.ContactItem;
import com.zentarel.Logger;
import com.zentarel.SearchResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The caller-ID screen: after a call (completed, missed, not answered, unknown caller) and for
 * the result of a number search. It shows the caller from the "search" extra (a search result as
 * JSON) and, below, the host app's own after-call view.
 */
public class CallerIdActivity extends Activity {

	private static final String TAG = "CallerIdActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cdo_activity_caller_id);

		// search stays null when the extra is missing or its JSON cannot be parsed; every later
		// use checks item for null.
		SearchResult search = null;
		String json = getIntent().getStringExtra("search");
		if (json != null) {
			try {
				search = SearchResult.fromJson(new JSONObject(json));
			} catch (JSONException e) {
				Logger.logError(TAG, "Unreadable search: " + e.getMessage());
			}
		}
		ContactItem item = SearchResult.getFirstItem(search);
		// "phone" is only the fallback; it is replaced by the first phone of the item when that
		// phone has a number.
		String number = getIntent().getStringExtra("phone");
		if (item != null && item.getPhones() != null && !item.getPhones().isEmpty()
				&& item.getPhones().get(0).getNumber() != null) {
			number = item.getPhones().get(0).getNumber();
		}
		// A null or empty name is shown as the unknown-caller text.
		String name = item != null ? item.getName() : null;

		ClientConfig config = CalldoradoApplication.getInstance(this).getClientConfig();
		View header = findViewById(R.id.cdo_caller_id_header);
		TextView title = findViewById(R.id.cdo_caller_id_title);
		// A colour of 0 counts as not configured, and the layout's own colour is kept.
		if (config.getToolbarColor() != 0) {
			header.setBackgroundColor(config.getToolbarColor());
		}
		if (config.getTextColor() != 0) {
			title.setTextColor(config.getTextColor());
		}
		// A missing extra gives 1, which, like 5 or any unlisted value, shows the search-result
		// title.
		title.setText(screenTitle(getIntent().getIntExtra("screen_type", 1)));
		((TextView) findViewById(R.id.cdo_caller_id_name)).setText(
				name != null && !name.isEmpty() ? name : getString(R.string.cdo_unknown_caller));
		((TextView) findViewById(R.id.cdo_caller_id_number)).setText(number);

		StringBuilder details = new StringBuilder();
		// The time line appears only when "time" is present; "outgoing" picks the wording, for
		// example outgoing at "14:05".
		if (getIntent().hasExtra("time")) {
			details.append(getString(getIntent().getBooleanExtra("outgoing", false)
					? R.string.cdo_outgoing_call_at : R.string.cdo_incoming_call_at, getIntent().getStringExtra("time")));
		}
		if (item != null && item.getAddresses() != null && !item.getAddresses().isEmpty()) {
			Address3 address = item.getAddresses().get(0);
			// The newline is added only when a time line precedes the address.
			if (details.length() > 0) {
				details.append('\n');
			}
			String street = Address3.streetOf(address);
			// With a street, the line reads "street zip city"; with a null street, only the zip
			// and city appear.
			details.append(street != null ? street + " " : "").append(Address3.formatZipCity(address));
		}
		((TextView) findViewById(R.id.cdo_caller_id_details)).setText(details.toString().trim());
		// The marker shows only when getSpam is Boolean.TRUE, so a null flag hides it.
		findViewById(R.id.cdo_caller_id_spam).setVisibility(
				item != null && Boolean.TRUE.equals(item.getSpam()) ? View.VISIBLE : View.GONE);

		// The host app opens its own settings or ad-free screen on these broadcasts.
		findViewById(R.id.cdo_caller_id_settings).setOnClickListener(v -> openInHost("com.bridebex.caller.id.OPEN_SETTINGS_FROM_CALLDORADO"));
		findViewById(R.id.cdo_caller_id_remove_ads).setOnClickListener(v -> openInHost("com.bridebex.caller.id.OPEN_BANNERFREE_FROM_CALLDORADO"));

		CalldoradoCustomView customView = Calldorado.getAftercallCustomView();
		if (customView != null) {
			customView.setCallData(this, number, name);
			View content = customView.getRootView();
			// A view can have only one parent, and addView would throw if the content were still
			// attached to an earlier screen.
			if (content.getParent() != null) {
				((ViewGroup) content.getParent()).removeView(content);
			}
			((FrameLayout) findViewById(R.id.cdo_caller_id_custom)).addView(content);
			// refresh runs only after the content is attached, as CalldoradoCustomView expects.
			customView.refresh();
		}
	}

	/** Leaving the screen (not by back) leaves the search badge, whose tap brings it back. */
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		SearchBadge.create(this);
		SearchBadge.scheduleLockscreenCheck(this, 1000);
	}

	private void openInHost(String action) {
		// setPackage limits the broadcast to this app, and the screen finishes once it is sent.
		sendBroadcast(new Intent(action).setPackage(getPackageName()).putExtra("fromCalldorado", true));
		finish();
	}

	private String screenTitle(int screenType) {
		switch (screenType) {
			case 2:
				return getString(R.string.cdo_call_ended);
			case 3:
				return getString(R.string.cdo_missed_call);
			case 4:
				return getString(R.string.cdo_no_answer);
			case 6:
				return getString(R.string.cdo_unknown_caller);
			default:
				return getString(R.string.cdo_search_result);
		}
	}
}
