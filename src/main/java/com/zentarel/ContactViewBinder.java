package com.zentarel;

import android.widget.TextView;

/**
 * Shows a sample contact in a TextView: its name, with its icon at the start.
 */
public class ContactViewBinder {

	public static void bind(SampleContact contact, TextView textView) {
		textView.setText(contact.getName());
		textView.setCompoundDrawablesWithIntrinsicBounds(contact.getIconResId(), 0, 0, 0);
	}
}
