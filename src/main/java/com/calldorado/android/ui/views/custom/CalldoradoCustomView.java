package com.calldorado.android.ui.views.custom;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Base of the host app's own views on the SDK's screens: the in-call overlay (WIC) and the
 * after-call screen. The SDK hands the view the call's number and caller name and the screen that
 * shows it, takes the content from {@link #getRootView()} and then calls {@link #refresh()} to let the
 * view bring its state up to date.
 */
public abstract class CalldoradoCustomView extends LinearLayout {

	/** Log tag of the view. */
	protected final String tag = getClass().getSimpleName();

	private Context calldoradoContext;
	private String phoneNumber;
	private String contactName;

	public CalldoradoCustomView(Context context) {
		super(context);
		calldoradoContext = context;
	}

	/** The content the SDK shows; built anew on each call. */
	@Override
	public abstract View getRootView();

	/** Called by the SDK once the content is shown, to bring it up to date. */
	public void refresh() {
	}

	/** Sets the call the view is shown for and the screen that shows it. */
	public void setCallData(Context screen, String phoneNumber, String contactName) {
		calldoradoContext = screen;
		this.phoneNumber = phoneNumber;
		this.contactName = contactName;
	}

	/** The screen (activity or overlay context) that shows the view. */
	public Context getCalldoradoContext() {
		return calldoradoContext;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getContactName() {
		return contactName;
	}

	/** A new vertical group for the content to be inflated into. */
	public LinearLayout getLinearViewGroup() {
		LinearLayout group = new LinearLayout(getContext());
		group.setOrientation(LinearLayout.VERTICAL);
		return group;
	}

	/** Converts dp to pixels. */
	public int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
