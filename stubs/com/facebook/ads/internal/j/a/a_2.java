package com.facebook.ads.internal.j.a;

/*
 * Stand-in for an internal type of Facebook Audience Network (an ad service, which can't be had
 * here), with only what the ad link actions (com.facebook.ads.internal.a e, i, k) call.
 */
/** The kinds of ad actions. */
public enum a_2 {
	OPEN_LINK
}
