package com.calldorado.android.ad;

import android.content.Context;

/** Stand-in for the SDK's ad preloading job (API 23+), not rebuilt here: it loads no ads. */
public class AdLoadingJobService {

	public static void start(Context context, String trigger) {
	}

	public static void schedule(Context context, String trigger) {
	}
}
