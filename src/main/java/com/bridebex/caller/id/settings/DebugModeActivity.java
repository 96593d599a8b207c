/*
 * A small debug screen with two labelled checkboxes and two buttons. Change shows a
 * not-implemented toast when the first box is checked and then closes the screen. Cancel just
 * closes it.
 */
package com.bridebex.caller.id.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;

/**
 * A screen that offers debug mode options for the app.
 *
 */
public class DebugModeActivity extends Activity implements View.OnClickListener {

	private CIApplication application;

	private TextView debugOption1Text;
	private TextView debugOption2Text;

	private CheckBox debugCheckbox1;
	private CheckBox debugCheckbox2;

	private Button changeButton;
	private Button cancelButton;

	@Override
	protected void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_debug_mode);
		application = CIApplication.getInstance(getApplicationContext());
		setupViews();
	}

	/**
	 * The click listener for the buttons.
	 */
	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.debug_options_change: {
			// Only the first checkbox is read, and only to decide whether the toast appears; the
			// screen closes either way.
			showNotImplementedToast(debugCheckbox1.isChecked());
			finish();
			break;
		}
		case R.id.debug_options_cancel: {
			finish();
			break;
		}
		}
	}

	private void setupViews() {

		debugOption1Text = (TextView) findViewById(R.id.debug_option_text_1);
		// The option labels are set in code here, replacing whatever text the layout gives these
		// views.
		debugOption1Text.setText("Activate old debug mode?");
		debugCheckbox1 = (CheckBox) findViewById(R.id.debug_checkbox_1);
		debugOption2Text = (TextView) findViewById(R.id.debug_option_text_2);
		debugOption2Text.setText("feature 2");
		debugCheckbox2 = (CheckBox) findViewById(R.id.debug_checkbox_2);

		changeButton = (Button) findViewById(R.id.debug_options_change);
		changeButton.setOnClickListener(this);

		cancelButton = (Button) findViewById(R.id.debug_options_cancel);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * A method to indicate that the old debug mode isn't implemented yet.
	 * 
	 * @param oldDebug whether the old debug mode option was checked
	 */
	private void showNotImplementedToast(final boolean oldDebug) {
		// When the box is unchecked nothing is shown, so the change button then simply closes the
		// screen.
		if (oldDebug) {
			Toast.makeText(this, "Old debug mode not yet implemented", Toast.LENGTH_SHORT).show();
		}
	}

}
