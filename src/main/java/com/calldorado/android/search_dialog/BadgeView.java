/*
 * Builds the floating badge's root view: a frame filling its parent that holds one image view with
 * the badge icon, 75 dp square and pinned to the right. All four constructors end in init, so the
 * frame and icon are set up the same way whichever one the framework or SearchBadge calls.
 * SearchBadge adds this view as its overlay window and finds the icon through ID_BADGE to animate
 * it and attach the drag listener.
 */
package com.calldorado.android.search_dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calldorado.android.R;

/*
* handles the badge, draws the icon
*/

public class BadgeView extends FrameLayout {
	private static final String TAG = "BadgeView";
	/**
	 * Id given to the icon in createBadge; SearchBadge looks the icon up by this value, so the two
	 * must stay equal.
	 */
	public static final int ID_BADGE = 1001;
	public static final int ID_CONTENT = 1002;
	public static final int ID_SEARCH_ET = 1003;
	private EditText searchEt;

	public BadgeView(Context context) {
		super(context);
		init(context);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public BadgeView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context) {
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Lets the frame itself take focus while the user is touching the screen.
		setFocusableInTouchMode(true);
		createBadge(context);
	}

	@SuppressWarnings("deprecation")
	private void createBadge(Context context) {
		ImageView badge = new ImageView(context);
		badge.setId(ID_BADGE);
		// Each dp size is turned into pixels with applyDimension and rounded up with ceil, so a
		// fractional result never loses a pixel: 75 dp at density 1.5 is 112.5, which becomes 113
		// px. A null context gives 0, leaving the icon with no size.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				context != null ? (int) Math.ceil(TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 75,
						context.getResources().getDisplayMetrics())) : 0,
				context != null ? (int) Math.ceil(TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 75, context.getResources()
								.getDisplayMetrics())) : 0);
		// Places the icon at the frame's right side, since the frame itself is as wide as its
		// parent.
		params.gravity = Gravity.RIGHT;
		badge.setLayoutParams(params);
		int px = context != null ? (int) Math.ceil(TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context
						.getResources().getDisplayMetrics())) : 0;
		// Padding is given as left, top, right, bottom, which is 5, 4, 8 and 4 dp, so the icon has
		// a little more room on its right than its left.
		badge.setPadding(context != null ? (int) Math.ceil(TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context
						.getResources().getDisplayMetrics())) : 0, context != null ? (int) Math
				.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
						context.getResources().getDisplayMetrics())) : 0,
				context != null ? (int) Math.ceil(TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources()
								.getDisplayMetrics())) : 0, context != null ? (int) Math
						.ceil(TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 4,
								context.getResources().getDisplayMetrics()))
						: 0);
		badge.setImageResource(R.drawable.cdo_ic_badge);
		addView(badge);
	}
}
