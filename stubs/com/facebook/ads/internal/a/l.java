package com.facebook.ads.internal.a;

/*
 * Stand-in for an internal type of Facebook Audience Network (an ad service, which can't be had
 * here), with only what the ad link actions (com.facebook.ads.internal.a e, i, k) call.
 */
/** Hears how an ad action ended (failure null: done). */
public interface l {
	void a(b action, a failure);
}
