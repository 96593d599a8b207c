// Stand-in for the MagicViews library (a JCenter library, not on Maven Central): a TextView whose
// custom-font attribute is not applied, so the text shows in the default font.
package com.ivankocijan.magicviews.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MagicTextView extends TextView {

	public MagicTextView(Context context) {
		super(context);
	}

	public MagicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
