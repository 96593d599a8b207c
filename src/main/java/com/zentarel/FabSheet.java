package com.zentarel;

import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

/**
 * A sheet of menu entries that a floating action button opens. A tap on the button hides it and
 * shows the sheet over a dimming overlay; a tap on the overlay, or close(), hides the sheet and
 * brings the button back.
 */
public class FabSheet<T extends FloatingActionButton> {

	private T fab;
	private View sheet;
	private View overlay;
	private FabSheetListener listener;
	private boolean open;

	public FabSheet(T fab, View sheet, View overlay, int sheetColor, int fabColor) {
		this.fab = fab;
		this.sheet = sheet;
		this.overlay = overlay;

		sheet.setBackgroundColor(sheetColor);
		fab.setBackgroundTintList(ColorStateList.valueOf(fabColor));
		sheet.setVisibility(View.GONE);
		overlay.setVisibility(View.GONE);

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open();
			}
		});
		overlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}

	public void setListener(FabSheetListener listener) {
		this.listener = listener;
	}

	private void open() {
		if (open) {
			return;
		}
		open = true;
		if (listener != null) {
			listener.onOpenStart();
		}
		fab.hide();
		overlay.setVisibility(View.VISIBLE);
		sheet.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onOpenEnd();
		}
	}

	public void close() {
		if (!open) {
			return;
		}
		open = false;
		if (listener != null) {
			listener.onCloseStart();
		}
		sheet.setVisibility(View.GONE);
		overlay.setVisibility(View.GONE);
		fab.show();
		if (listener != null) {
			listener.onCloseEnd();
		}
	}
}
