package com.calldorado.android.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** One icon glyph (a character of the SDK's icon font), white and centred. */
public class SvgFontView extends TextView {

	public SvgFontView(Context context, String glyph) {
		super(context);
		setText(glyph);
		setTextColor(Color.WHITE);
		setTextSize(24);
		setGravity(Gravity.CENTER);
	}
}
