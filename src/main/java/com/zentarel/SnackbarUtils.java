/*
 * Shows Snackbars whose message text uses the Roboto Medium font loaded from the app's assets.
 * show sets a 14dp text size and defaults to 6000 ms. showStyled also lasts 6000 ms, replaces the
 * background with a list-headline color, centers the text vertically and puts an icon to its
 * right. The font is created again from its asset path on every call.
 */
package com.zentarel;

import android.graphics.Typeface;
import android.support.design.widget.Snackbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.calldorado.android.R;

public class SnackbarUtils
{
	public static void show(View container, String s, int duration)
	{
		Snackbar snackbar = Snackbar.make(container, s, duration);
		TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
		textView.setTypeface(Typeface.createFromAsset(container.getContext().getAssets(),
				"fonts/Roboto-Medium.ttf"));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		snackbar.show();
	}

	public static void show(View container, String s)
	{
		// 6000 is a duration in milliseconds, not one of the Snackbar LENGTH constants.
		show(container, s, 6000);
	}

	/**
	 * @param iconId drawable resource shown to the right of the text
	 */
	public static void showStyled(View container, String s, int iconId)
	{
		// setDuration replaces the LENGTH_LONG passed to make with 6000 ms.
		Snackbar snackbar = Snackbar.make(container, s, Snackbar.LENGTH_LONG).setDuration(6000);
		View view = snackbar.getView();
		view.setBackgroundResource(com.bridebex.arayan.cia.engelle.R.color.list_headline_bg);
		TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
		textView.setTypeface(Typeface.createFromAsset(container.getContext().getAssets(),
				"fonts/Roboto-Medium.ttf"));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setCompoundDrawablesWithIntrinsicBounds(0,
				0,
				iconId,
				0);
		snackbar.show();
	}
}
