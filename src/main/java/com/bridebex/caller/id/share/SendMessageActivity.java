/*
 * Shows a text shared via ACTION_SEND and, on the send button, confirms it with a toast naming the
 * chosen sample contact, then finishes. The contact id comes from the intent extra, then from
 * saved state, and if still -1 on a first launch, from SelectContactActivity via onActivityResult.
 */
package com.bridebex.caller.id.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zentarel.ContactViewBinder;
import com.zentarel.SampleContact;
import com.bridebex.arayan.cia.engelle.R;

/**
 * Receives a shared text and sends it to a sample contact: the one the direct-share target names
 * in "contact_id", or else the one picked in SelectContactActivity.
 */
public class SendMessageActivity extends Activity {

	private static final int REQUEST_SELECT_CONTACT = 1;

	private String body;
	private int contactId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Any other action closes the activity before a layout is set.
		if (!Intent.ACTION_SEND.equals(intent.getAction())) {
			finish();
			return;
		}
		setContentView(R.layout.activity_send_message);
		body = intent.getStringExtra(Intent.EXTRA_TEXT);
		((TextView) findViewById(R.id.send_message_body)).setText(body);
		findViewById(R.id.send_message_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		contactId = intent.getIntExtra("contact_id", -1);
		if (savedInstanceState != null) {
			// Saved state wins over the extra, so a contact picked after launch survives
			// recreation.
			contactId = savedInstanceState.getInt("contact_id", contactId);
		}
		// Only a first launch opens the picker; after recreation with -1, e.g. rotation while the
		// picker is open, the pending result still arrives through onActivityResult, so neither
		// branch runs.
		if (contactId == -1 && savedInstanceState == null) {
			Intent select = new Intent("com.example.android.directshare.intent.action.SELECT_CONTACT");
			select.setClass(this, SelectContactActivity.class);
			startActivityForResult(select, REQUEST_SELECT_CONTACT);
		} else if (contactId != -1) {
			showContact();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("contact_id", contactId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_SELECT_CONTACT) {
			return;
		}
		// Cancelling the picker, or a result without data, ends the share.
		if (resultCode == RESULT_OK && data != null) {
			contactId = data.getIntExtra("contact_id", -1);
			showContact();
		} else {
			finish();
		}
	}

	private void showContact() {
		ContactViewBinder.bind(SampleContact.getSample(contactId), (TextView) findViewById(R.id.send_message_contact));
	}

	private void send() {
		Toast.makeText(this, getString(R.string.share_sent_to, SampleContact.getSample(contactId).getName()), Toast.LENGTH_SHORT).show();
		finish();
	}
}
