/*
 * Hosts the settings list. getView builds a SettingsData over the app's ConfigStore and a
 * SettingsAdapter, and gives the adapter that data, this fragment and clickCounter. The adapter
 * holds this fragment, so it can reach the public actions below, and clickCounter is the only
 * writer of clickCount. The adapter and settingsData fields are set only in getView, so
 * onSettingChanged and sendFeedback need the view built first.
 */
package com.zentarel;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.SuperFragment;
import com.bridebex.caller.id.settings.SettingsAdapter;
import com.bridebex.caller.id.views.dialogs.DialogHandler;
import com.google.android.gms.analytics.HitBuilders;

/**
 * The app's settings list. It counts the taps on the "other" header: from three on, a tap on the
 * build version opens the SDK's settings (see SettingsAdapter). A long press on that header opens
 * the app's debug options.
 */
public class SettingsFragment extends SuperFragment {

	/**
	 * Lets the adapter raise or clear this fragment's tap count without touching the field itself;
	 * clickCounter is the fragment's own implementation.
	 */
	public interface CountListener {
		void onIncrement();

		void onReset();
	}

	private SettingsAdapter adapter;
	private SettingsData settingsData;
	/**
	 * Starts at zero for each new fragment instance; only clickCounter changes it, and
	 * getClickCount reads it.
	 */
	private int clickCount = 0;

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	@Override
	public View getView(View view) {
		// The layout's root view must be the RecyclerView itself, since it is cast directly; any
		// other root throws ClassCastException.
		RecyclerView recyclerView = (RecyclerView) view;
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		settingsData = new SettingsData(getContext());
		adapter = new SettingsAdapter(getContext(), settingsData, this, clickCounter);
		recyclerView.setAdapter(adapter);
		return view;
	}

	@Override
	public String getTitle() {
		return getString(R.string.ax_main_settings);
	}

	@Override
	public boolean canGoBack() {
		return true;
	}

	@Override
	public int fragmentLayoutResource() {
		return R.layout.fragment_settings;
	}

	@Override
	public boolean showSearchIconForFragment() {
		return false;
	}

	/**
	 * Reports the change and shows the new values in the list.
	 */
	public void onSettingChanged(String key) {
		getCiaApplication().getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER)
				.send(new HitBuilders.EventBuilder()
						.setCategory("Settings")
						.setLabel(key)
						.setAction("click_" + key)
						.build());
		// Rebinds every row, so labels such as the display time and placement labels are read
		// again from the store after the change.
		adapter.notifyDataSetChanged();
	}

	public void sendFeedback() {
		// The mailto URI has no recipient, so only mail apps match and the user supplies the
		// address; the subject ends with the version name from SettingsData.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_feedback_subject) + " " + settingsData.getVersion());
		startActivity(Intent.createChooser(intent, getString(R.string.ax_settings_feedback)));
	}

	public void openTerms() {
		new DialogHandler(getActivity()).showWebViewDialog("http://company.example/terms-conditions/");
	}

	public int getClickCount() {
		return clickCount;
	}

	/**
	 * A single instance shared with the adapter, so every increment or reset it receives lands on
	 * this fragment's clickCount.
	 */
	private final CountListener clickCounter = new CountListener() {
		@Override
		public void onIncrement() {
			clickCount++;
		}

		@Override
		public void onReset() {
			clickCount = 0;
		}
	};
}
