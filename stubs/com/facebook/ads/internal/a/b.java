package com.facebook.ads.internal.a;

import android.content.Context;

/*
 * Stand-in for an internal type of Facebook Audience Network (an ad service, which can't be had
 * here), with only what the ad link actions (com.facebook.ads.internal.a e, i, k) call.
 */
/** One action of an ad click: its context, the client that reports it, the ad's identifier. */
public abstract class b {
	protected final Context a_4;
	protected final com.facebook.ads.internal.m.c_2 b_1;
	protected final String c;

	public b(Context context, com.facebook.ads.internal.m.c_2 client, String identifier) {
		a_4 = context;
		b_1 = client;
		c = identifier;
	}

	public abstract com.facebook.ads.internal.j.a.a_2 a();

	public abstract void b();
}
