package com.facebook.ads.internal.a;

/*
 * Stand-in for an internal type of Facebook Audience Network (an ad service, which can't be had
 * here), with only what the ad link actions (com.facebook.ads.internal.a e, i, k) call.
 */
/** The install state an ad's condition asks for. */
public enum d {
	NONE, INSTALLED, NOT_INSTALLED
}
