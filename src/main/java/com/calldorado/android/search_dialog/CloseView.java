/*
 * Builds the drop target that SearchBadge shows at the bottom of the screen while the badge is
 * dragged. A full-size frame holds one 50 dp image view. Its picture comes from drawing an
 * icon-font glyph view, with a shaped background, into a bitmap. The glyph view is never added to
 * the hierarchy; only its bitmap is shown.
 */
package com.calldorado.android.search_dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calldorado.android.R;
import com.calldorado.android.ui.views.SvgFontView;
import com.calldorado.util.NetworkUtils;

/*
* Creates the Close (X) button 
*/
public class CloseView extends FrameLayout {
	/**
	 * Id SearchBadge uses to find the image and run its scale-in animation, so it must match the
	 * lookup there.
	 */
	public static final int ID_CLOSE = 1004;

	public CloseView(Context context) {
		super(context);
		init(context);
	}

	public CloseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CloseView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CloseView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	/**
	 * Each call adds one more image view, so it should run once per instance, which the
	 * constructors already do.
	 */
	public void init(Context context) {
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		ImageView close = new ImageView(context);
		close.setLayoutParams(new ViewGroup.LayoutParams(
				context != null ? (int) Math.ceil(TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources()
								.getDisplayMetrics())) : 0,
				context != null ? (int) Math.ceil(TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources()
								.getDisplayMetrics())) : 0));
		close.setId(ID_CLOSE);

		// dpPadding is the space around the image inside its 50 dp box; paddingDP is the space
		// between the glyph and its background shape. Both are dp values rounded up to whole
		// pixels.
		int dpPadding = 5;
		int paddingDP = 2;
		int padding = context != null ? (int) Math.ceil(TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpPadding, context
						.getResources().getDisplayMetrics())) : 0;
		close.setPadding(padding, padding, padding, padding);
		// Background and padding must be set before the conversion below, because the glyph view
		// is shown only as the bitmap made from it.
		View kryss = new SvgFontView(context, "\ue927");
		int innerPadding = context != null ? (int) Math.ceil(TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDP, context
						.getResources().getDisplayMetrics())) : 0;
		kryss.setBackgroundResource(R.drawable.cdo_badge_cross_shape);
		kryss.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
		close.setImageBitmap(NetworkUtils.viewToBitmap(kryss));
		addView(close);
	}
}
