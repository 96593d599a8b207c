package com.facebook.ads.internal.a;

import android.content.Context;

import java.util.Map;

/*
 * Stand-in for an internal type of Facebook Audience Network (an ad service, which can't be had
 * here), with only what the ad link actions (com.facebook.ads.internal.a e, i, k) call.
 */
/** An action that reports its outcome: the ad's link with the extra data when done, and to its listener. */
abstract class h extends b {
	private final l d_1;

	h(Context context, com.facebook.ads.internal.m.c_2 client, String identifier, l listener) {
		super(context, client, identifier);
		d_1 = listener;
	}

	@Override
	public void b() {
		e();
	}

	abstract void e();

	void a(Map<String, String> extraData, a failure) {
		if (failure == null) {
			b_1.b(c, extraData);
		}
		if (d_1 != null) {
			d_1.a(this, failure);
		}
	}
}
