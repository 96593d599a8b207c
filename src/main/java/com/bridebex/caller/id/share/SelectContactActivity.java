/*
 * Lets the user pick one sample contact from a list and returns its position to the caller as a
 * result. onCreate first checks the launching intent's action, then wires a ListView to an adapter
 * that reads SampleContact.SAMPLES and to a click listener that puts the tapped position into the
 * result intent under "contact_id" and finishes.
 */
package com.bridebex.caller.id.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zentarel.ContactViewBinder;
import com.zentarel.SampleContact;
import com.bridebex.arayan.cia.engelle.R;

public class SelectContactActivity extends Activity {
  /**
   * Positions map one-to-one onto SampleContact indices, so getCount, getItem and getItemId all
   * work from the same index.
   */
  private final ListAdapter contactAdapter =
      new BaseAdapter() {
        @Override
        public int getCount() {
          return SampleContact.SAMPLES.length;
        }

        @Override
        public Object getItem(int position) {
          return SampleContact.getSample(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
          if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(
                    R.layout.share_contact, parent, false);
          }
          // The cast requires the root view of the share_contact layout to be a TextView;
          // otherwise a ClassCastException follows.
          ContactViewBinder.bind((SampleContact) getItem(position), (TextView) convertView);
          return convertView;
        }

        @Override
        public long getItemId(int position) {
          return position;
        }
      };

  private final AdapterView.OnItemClickListener itemClickListener =
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          Intent result = new Intent();
          result.putExtra("contact_id", position);
          setResult(RESULT_OK, result);
          finish();
        }
      };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.share_select_contact);
    // Any other action, including no action at all, closes the activity before the list is wired
    // up and without setting a result.
    if (!"com.example.android.directshare.intent.action.SELECT_CONTACT".equals(getIntent().getAction())) {
      finish();
      return;
    }
    ListView listView = (ListView) findViewById(R.id.list);
    listView.setAdapter(contactAdapter);
    listView.setOnItemClickListener(itemClickListener);
  }
}
