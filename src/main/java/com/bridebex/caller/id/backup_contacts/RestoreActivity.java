/*
 * onCreate turns the static restoreItems into rows, sorts them by name and binds them through
 * RowAdapter; a tap on a row flips its selection. The toolbar's text action starts RestoreTask,
 * which registers each ticked row's image through DataProvider off the main thread, then sets the
 * result and finishes.
 */
package com.bridebex.caller.id.backup_contacts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bridebex.arayan.cia.engelle.R;
import com.zentarel.BackupRestoreFragment;
import com.zentarel.ContactImage;
import com.zentarel.ContactNameComparator;
import com.zentarel.ContactRow;
import com.zentarel.DataProvider;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the contacts read back from the backup (BackupRestoreFragment.restoreItems) by name, lets
 * the user tick the ones to restore, and writes those to the phone. Returns the number written
 * under "result", with RESULT_OK only when the phone took every ticked contact.
 */
public class RestoreActivity extends AppCompatActivity {

	/**
	 * Shared by the adapter, the click listener and RestoreTask; list positions index it directly,
	 * so any reordering has to be followed by notifying the adapter.
	 */
	private ArrayList<ContactRow> rows = new ArrayList<ContactRow>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restore);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// One row per restored contact; the row keeps its contact as its image. A contact that is
		// already on the phone is labelled as existing, the others as new.
		for (int i = 0; i < BackupRestoreFragment.restoreItems.size(); i++) {
			ContactImage entry = BackupRestoreFragment.restoreItems.get(i).getEntry();
			ContactRow row = new ContactRow(i, getString(entry.isComplete() ? R.string.ax_existing : R.string.ax_backup_restore_new),
					entry.name, null, entry.getDetail(), null, false, 0);
			row.setImage(entry);
			rows.add(row);
		}
		// Sorting happens before the adapter is set, so every position the list and the click
		// listener use already refers to the sorted order.
		Collections.sort(rows, new ContactNameComparator());

		ListView list = (ListView) findViewById(R.id.restoreList);
		adapter = new RowAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position matches this list because RowAdapter.getItem reads the same
				// list; notifyDataSetChanged then redraws so the checkbox shows the new state.
				ContactRow row = rows.get(position);
				row.setSelected(!row.isSelected());
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_top_right, menu);

		MenuItem menuItem = menu.findItem(R.id.menuTopRight);
		menuItem.setActionView(R.layout.top_bar_right_header);

		// The action view is cast to TextView, so the root of top_bar_right_header has to be a
		// TextView or this throws ClassCastException.
		TextView tv = (TextView) menuItem.getActionView();
		tv.setText(R.string.restore_selected);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task is made on each tap because an AsyncTask instance can be executed
				// only once.
				new RestoreTask().execute();
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Writes the ticked contacts to the phone off the main thread, then returns the result.
	 */
	class RestoreTask extends AsyncTask<Void, Void, Integer> {

		private ProgressDialog progressDialog;
		private boolean failed;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(RestoreActivity.this);
			progressDialog.setMessage(getString(R.string.ax_please));
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Only ticked rows are written; count grows only when register returns true, and any
			// false sets failed, e.g. three ticked with one refused gives count 2 and
			// RESULT_CANCELED.
			int count = 0;
			for (ContactRow row : rows) {
				if (row.isSelected()) {
					if (DataProvider.getInstance().register(getApplicationContext(), row.getImage())) {
						count++;
					} else {
						failed = true;
					}
				}
			}
			return count;
		}

		@Override
		protected void onPostExecute(Integer count) {
			progressDialog.dismiss();
			Intent result = new Intent();
			// The count goes in as a String, so the receiver has to read it as a string extra.
			// With nothing ticked, count is 0 and failed stays false, giving RESULT_OK with "0".
			result.putExtra("result", String.valueOf(count));
			setResult(failed ? RESULT_CANCELED : RESULT_OK, result);
			finish();
		}
	}

	class RowAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public ContactRow getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when the list offers one; since the label, name, detail and
			// checkbox are all set on every call, a recycled row does not keep another contact's
			// values.
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.item_contact_update_item, parent, false);
			ContactRow row = getItem(position);
			((TextView) view.findViewById(R.id.itemContactUpdateItemIndicator)).setText(row.getLabel());
			((TextView) view.findViewById(R.id.itemContactUpdateItemName)).setText(row.getName());
			((TextView) view.findViewById(R.id.itemContactUpdateItemAddress)).setText(row.getDetail1());
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.itemContactUpdateItemCheckBox);
			// The row takes the click; the box only shows the choice.
			checkBox.setClickable(false);
			checkBox.setFocusable(false);
			checkBox.setChecked(row.isSelected());
			return view;
		}
	}
}
