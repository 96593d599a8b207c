package com.calldorado.android.ad;

import android.content.Context;

/** Stand-in for the SDK's ad cache, not rebuilt here: there are no cached ads to refresh. */
public class AdCache {

	public static void refresh(Context context) {
	}
}
