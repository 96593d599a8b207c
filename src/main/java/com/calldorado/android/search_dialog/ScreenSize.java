/*
 * Keeps the display metrics of one context in static fields, so any class can read the screen
 * width and height in pixels. initialize must run first, as SearchBadge.create does, or the
 * getters throw a NullPointerException.
 */
package com.calldorado.android.search_dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public final class ScreenSize {

	private static WindowManager windowManager;
	private static DisplayMetrics displayMetrics;
	private static Display display;

	public static void initialize(Context context) {
		windowManager = (WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE);
		displayMetrics = context.getResources().getDisplayMetrics();
		display = windowManager.getDefaultDisplay();
	}

	public static int getScreenWidth() {
		return displayMetrics.widthPixels;
	}

	public static int getScreenHeight() {
		return displayMetrics.heightPixels;
	}
}
