package com.calldorado.android.ad;

import android.content.Context;

/** Stand-in: a loaded ad waiting in the buffer of the SDK's (not rebuilt) ad loading. */
public class AdBufferItem {
	private final String provider;

	public AdBufferItem(String provider) {
		this.provider = provider;
	}

	public String describe(Context context) {
		return provider;
	}
}
