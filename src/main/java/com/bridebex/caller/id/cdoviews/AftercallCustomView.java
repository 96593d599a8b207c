/*
 * Shows the after-call screen for the last caller, with a block card or an unblock card and a
 * share action. getRootView inflates the layout, loads the country store and Calldorado's
 * blocked-number list, and attaches the click listeners. refresh decides which card is visible by
 * looking up a "prefix;number;null" key in that list, and it opens the block confirmation when the
 * "wic" flag in the "local" preferences is set. Blocking adds the caller to the store's number
 * map, calls Calldorado.blockNumber and sends a broadcast to this package; unblocking removes the
 * map entry and calls Calldorado.unblock. Sharing writes the caller to a vCard file and passes it
 * to a send intent.
 */
package com.bridebex.caller.id.cdoviews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.zentarel.DeviceUtils;
import com.zentarel.CallBlockerSettings;
import com.zentarel.TunnelRequests;
import com.calldorado.Calldorado;
import com.calldorado.android.ui.views.custom.CalldoradoCustomView;
import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Telephone;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class AftercallCustomView extends CalldoradoCustomView
{

	/**
	 * The context passed to the constructor, used for preferences, Calldorado calls, broadcasts,
	 * resources and file paths; the dialogs are built on getCalldoradoContext() instead.
	 */
	private Context context;

	/**
	 * Linear layout to be inflated to
	 */
	private LinearLayout rootLayout;

	/**
	 * Block list storage
	 */
	private CallBlockerSettings blockStore;

	/**
	 * Cardviews for each action
	 */
	private CardView blockCard, unblockCard;

	/**
	 * Layout for the share action
	 */
	private LinearLayout shareLayout;

	/**
	 * Assigned only in getRootView, from Calldorado.getBlockedNumbers; every membership test in
	 * this class reads this reference.
	 */
	private ArrayList<String> blockList;

	Bundle extras = new Bundle();

	/**
	 * Class constructor
	 *
	 * @param context context used to build this custom view
	 */
	public AftercallCustomView(Context context)
	{
		super(context);

		this.context = context;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void refresh()
	{
		super.refresh();

		// splitNumber returns an array, with index 1 used as the prefix and index 0 as the number.
		// Spaces are removed from the number before the key is built. For example, a prefix "45"
		// and a number "12 34 56" give the key "45;123456;null".
		String prefix = Calldorado.splitNumber(context,getPhoneNumber())[1];
		String contactNumber = Calldorado.splitNumber(context,getPhoneNumber())[0];

		contactNumber = contactNumber.replace(" ","");
		// The button labels come from string resources and are upper-cased on every refresh.
		String yesButton = this.getResources().getString(R.string.ax_yes).toUpperCase();
		String noButton = this.getResources().getString(R.string.ax_cancel).toUpperCase();
		// Block list entries have the form "prefix;number;null"
		final String blockKey = prefix+";"+contactNumber+";null";
		Log.d(tag, "getRootView: Full name: "+blockKey);

		// blockList and both cards are assigned in getRootView, so that method must run before
		// refresh. A matching key shows only the unblock card; any other result shows only the
		// block card.
		if(blockList.contains(blockKey)){
			Log.d(tag, "getRootView: Already in the list");
			unblockCard.setVisibility(View.VISIBLE);
			blockCard.setVisibility(View.GONE);
		}
		else{
			Log.d(tag, "getRootView: Not in the list");
			Log.d(tag, "getRootView: Current number: "+getPhoneNumber());
			Log.d(tag, "onClick: CDO Block list size: "+blockList.size());
			unblockCard.setVisibility(View.GONE);
			blockCard.setVisibility(View.VISIBLE);
		}
		// The "wic" flag is set when the WicActionFragment button is pressed. It is cleared and
		// committed before the dialog is built, so the confirmation opens once per press rather
		// than on every call to refresh().
		if(context.getSharedPreferences("local", Context.MODE_PRIVATE).getBoolean("wic", false)){

			SharedPreferences.Editor editor = context.getSharedPreferences("local", Context.MODE_PRIVATE).edit();
			editor.putBoolean("wic", false);
			editor.commit();
			// Only the positive button has a listener; the negative button has none, so pressing
			// it just dismisses the dialog.
			AlertDialog alert_dialog = new AlertDialog.Builder(getCalldoradoContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)

					.setMessage(R.string.confirm_block)
					.setPositiveButton(yesButton, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							// The prefix and number are split again when the button is pressed,
							// while blockKey keeps the value captured when refresh ran.
							String prefix = Calldorado.splitNumber(context,getPhoneNumber())[1];
							String contactNumber = Calldorado.splitNumber(context,getPhoneNumber())[0];
							TunnelRequests.formatPhoneNumber(context, contactNumber, null, prefix);


							Log.d(tag, "fullname: "+blockKey);
							// The number is blocked only if its key is not already in blockList,
							// but the cards switch to unblock in both cases. The number map uses
							// the full phone number as key and the contact name as value, and the
							// same map is passed back to setNumberMap to store it.
							if(!blockList.contains(blockKey)){
								Log.d(tag, "onClick: Number is not on the list");
								blockStore.getNumberMap().put(getPhoneNumber(), getContactName());
								blockStore.setNumberMap(blockStore.getNumberMap());
								Calldorado.blockNumber(context, prefix, contactNumber, null);
								// setPackage limits the broadcast to this app; the extra carries
								// the full phone number as it was before splitting.
								context.sendBroadcast(new Intent("com.bridebex.caller.id.BLOCK_FROM_AFTERCALL").setPackage(context.getPackageName()).putExtra("phonenumber", getPhoneNumber()));
							}
							blockCard.setVisibility(View.GONE);
							unblockCard.setVisibility(View.VISIBLE);
						}
					})
					.setNegativeButton(noButton, null)
					.show();
			// AlertDialog.getButton returns null until the dialog has been created, so the buttons
			// are styled after show().
			alert_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(Color.parseColor("#3399ff"));
			alert_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#ffffff"));
			alert_dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(noButton);
			for(int i = 0; i < blockList.size(); i++){
				Log.d(tag, "getRootView: cdo block item: "+blockList.get(i));
			}
		}

	}

	/**
	 * Inflates the layout, loads blockStore and blockList, and wires the share, block and unblock
	 * actions. The prefix, number and key are captured once here, so the listeners use the values
	 * from inflation time.
	 */
	@Override
	public View getRootView()
	{
		Log.d(tag, "onCreateView() 1");
		// With a non-null root, View.inflate attaches the layout to getLinearViewGroup() and
		// returns that group, so the cast needs the group to be a LinearLayout.
		rootLayout = (LinearLayout) inflate(context, R.layout.aftercall_native_layout, getLinearViewGroup());
		unblockCard = (CardView)rootLayout.findViewById(R.id.unblock_native_layout);
		blockCard = (CardView)rootLayout.findViewById(R.id.native_layout);
		shareLayout = (LinearLayout)rootLayout.findViewById(R.id.share_native_layout);
		final String yesButton = this.getResources().getString(R.string.ax_yes).toUpperCase();
		final String noButton = this.getResources().getString(R.string.ax_cancel).toUpperCase();
		
		// This store instance holds the number map that WicActionFragment and
		// SetupFragmentReceiver also read and write.
		blockStore = CIApplication.getInstance(context).getCountryStore();
		blockList = Calldorado.getBlockedNumbers(context);
		// These values are final so the anonymous listeners can capture them. The unblock listener
		// uses these inflation-time values, while the block listener splits the number again when
		// it is pressed.
		final String prefix = Calldorado.splitNumber(context,getPhoneNumber())[1];
		final String contactNumber = Calldorado.splitNumber(context,getPhoneNumber())[0];
		// Same "prefix;number;null" key form as built in refresh(), so both places test membership the
		// same way.
		final String blockKey = prefix+";"+contactNumber+";null";

		shareLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				shareContact(context);
			}
		});

		// Same confirmation flow as the "wic" path in refresh(), started here by tapping the block card
		// instead.
		blockCard.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				AlertDialog alert_dialog = new AlertDialog.Builder(getCalldoradoContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)

						.setMessage(R.string.confirm_block)
						.setPositiveButton(yesButton, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which)
							{
								String prefix = Calldorado.splitNumber(context,getPhoneNumber())[1];
								String contactNumber = Calldorado.splitNumber(context,getPhoneNumber())[0];
								TunnelRequests.formatPhoneNumber(context, contactNumber, null, prefix);


								Log.d(tag, "fullname: "+blockKey);
								// The number is blocked only when the inflation-time key is
								// absent, and the cards always switch to show unblock.
								if(!blockList.contains(blockKey)){
									Log.d(tag, "onClick: Number is not on the list");
									blockStore.getNumberMap().put(getPhoneNumber(), getContactName());
									blockStore.setNumberMap(blockStore.getNumberMap());
									Calldorado.blockNumber(context, prefix, contactNumber, null);
									context.sendBroadcast(new Intent("com.bridebex.caller.id.BLOCK_FROM_AFTERCALL").setPackage(context.getPackageName()).putExtra("phonenumber", getPhoneNumber()));
								}
								blockCard.setVisibility(View.GONE);
								unblockCard.setVisibility(View.VISIBLE);
							}
						})
						.setNegativeButton(noButton, null)
						.show();
				// Styling has to follow show(), because the dialog's buttons don't exist before
				// then.
				alert_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(Color.parseColor("#3399ff"));
				alert_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#ffffff"));
				alert_dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(noButton);

				for(int i = 0; i < blockList.size(); i++){
					Log.d(tag, "getRootView: cdo block item: "+blockList.get(i));
				}


			}
		});

		// Unblocking doesn't check blockList. It calls Calldorado.unblock with the prefix and
		// number captured at inflation, removes the full phone number from the number map, stores
		// the map again and shows the block card.
		unblockCard.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{


				AlertDialog alert_dialog = new AlertDialog.Builder(getCalldoradoContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
						.setMessage(R.string.confirm_unblock)
						.setPositiveButton(yesButton, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which)
							{
								Calldorado.unblock(context,prefix, contactNumber);

								blockStore.getNumberMap().remove(getPhoneNumber());
								blockStore.setNumberMap(blockStore.getNumberMap());
								unblockCard.setVisibility(View.GONE);
								blockCard.setVisibility(View.VISIBLE);
							}
						})
						.setNegativeButton(noButton, null)
						.show();
				alert_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(Color.parseColor("#3399ff"));
				alert_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#ffffff"));
				alert_dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(noButton);
			}
		});


		return rootLayout;
	}

	/**
	 * Builds a vCard with a formatted name and one telephone entry, each added only when the value
	 * is non-null and non-empty; if both are missing, the vCard has neither. The card is written
	 * to a file, and the file is passed to shareVcardFile.
	 */
	private void shareContact(Context context)
	{
		VCard contactVCard = new VCard();

		String name = (getContactName() != null && !TextUtils.isEmpty(getContactName())) ?
				getContactName() : null;

		String phone = (getPhoneNumber() != null && !getPhoneNumber().isEmpty()
				&& getPhoneNumber() != null && !TextUtils.isEmpty(getPhoneNumber())) ?
				getPhoneNumber() : null;

		if (name != null)
		{
			contactVCard.setFormattedName(name);
		}
		if (phone != null)
		{
			contactVCard.addTelephoneNumber(new Telephone(phone));
		}
		// The path is always contact.vcf in the app's external files directory, so each share
		// overwrites the previous file. If writing fails, the trace is printed and nothing is
		// shared.
		File outputDir = new File(context.getExternalFilesDir(null), "contact.vcf");
		// try-with-resources closes the writer before the file is shared, so the send intent sees
		// the complete file.
		try (FileWriter writer = new FileWriter(outputDir))
		{
			Ezvcard.write(contactVCard).go(writer);
		} catch (IOException e)
		{
			e.printStackTrace();
			return;
		}
		shareVcardFile(context, context.getResources().getString(R.string.SHARE_CONTACT_SUBJECT), outputDir);
	}

	/**
	 * Does nothing when outputDir is null. FLAG_ACTIVITY_NEW_TASK is needed because startActivity
	 * from a Context that is not an Activity requires it.
	 */
	public static void shareVcardFile(Context context, String subject, File outputDir) {
		if (outputDir != null) {
			final android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.setType("text/x-vcard");

			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

			// The body text is a description string followed by the store URL that DeviceUtils
			// builds from this package name.
			String extraText = context.getResources().getString(R.string.SHARE_CONTACT_DESCRIPTION)+DeviceUtils.playStoreUrl(context.getPackageName());
			intent.putExtra(android.content.Intent.EXTRA_TEXT, extraText);

			// The URI comes from FileProvider with authority "fileprovider". That authority must
			// match a provider declared for this app whose paths include the external files
			// directory, or getUriForFile throws.
			intent.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "fileprovider", outputDir));

			try {
				// If no app handles ACTION_SEND for this type, the exception is printed and
				// nothing opens.
				context.startActivity(intent);
			} catch (android.content.ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}



}
