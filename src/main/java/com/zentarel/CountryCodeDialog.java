/*
 * Shows a single-choice dialog of dial codes and reports the tapped one to a listener with a
 * leading plus sign. The dialog opens from the constructor, so creating the object is all a caller
 * does.
 */
package com.zentarel;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.bridebex.arayan.cia.engelle.R;

import java.util.ArrayList;

public class CountryCodeDialog
{
	private static final String TAG = "sd";

	private final Context context;
	private final ArrayList<String> items;
	private final CodeSelectListener listener;

	public CountryCodeDialog(Context context, ArrayList<String> simList, CodeSelectListener listener)
	{
		this.context = context;
		this.items = simList;
		this.listener = listener;

		showDialog();
	}

	private void showDialog()
	{
		// The list is copied into an array because setSingleChoiceItems takes CharSequence[];
		// index 0 is shown as checked, but the listener fires only on a tap.
		CharSequence[] items = new CharSequence[this.items.size()];

		for (int i = 0; i < items.length; i++)
		{
			items[i] = this.items.get(i);
		}

		Logger.logDebug(TAG, "items: " + items.toString() + ", simList: " + this.items.toString());

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Runs on every tap, not on OK, so one dialog can call the listener several times;
				// an item "44" is delivered as "+44".
				listener.onCodeSelected("+" + CountryCodeDialog.this.items.get(which));

				Logger.logDebug(TAG, "which " + CountryCodeDialog.this.items.get(which));
			}
		});

		// Both buttons have no listener and only close the dialog; the choice was already
		// delivered when it was tapped.
		builder.setNegativeButton(context.getString(R.string.ax_cancel), null);
		builder.setPositiveButton(context.getString(R.string.ax_ok), null);
		builder.setTitle("Choose country code from SIM");

		builder.show();
	}

	public interface CodeSelectListener
	{
		void onCodeSelected(String number);
	}
}
