/*
 * A light, full-screen dialog built in code, with the given text in a scroll view above an OK
 * button that dismisses it.
 */
package com.calldorado.android.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calldorado.permissions.DynamicOptIn;

/** A text of the opt-in page (terms, privacy policy) over the whole screen, closed with its button. */
public class OptinDialog extends Dialog {

	public OptinDialog(DynamicOptIn optIn, String text) {
		// Theme_Light_NoTitleBar makes the dialog fill the screen without a title bar.
		super(optIn, android.R.style.Theme_Light_NoTitleBar);
		LinearLayout content = new LinearLayout(optIn);
		content.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(optIn);
		TextView textView = new TextView(optIn);
		textView.setText(text);
		textView.setTextColor(Color.BLACK);
		// 16 dp is converted to pixels; at density 2.0 the padding is 32 px.
		int padding = (int) (16 * optIn.getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);
		scroll.addView(textView);
		// A height of 0 with weight 1 gives the scroll view all the remaining height, so the
		// button stays visible however long the text is.
		content.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button close = new Button(optIn);
		close.setText(android.R.string.ok);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		content.addView(close);
		setContentView(content);
	}
}
