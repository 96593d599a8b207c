package com.facebook.ads.internal.m;

import java.util.Map;

/*
 * Stand-in for an internal type of Facebook Audience Network (an ad service, which can't be had
 * here), with only what the ad link actions (com.facebook.ads.internal.a e, i, k) call.
 */
/** Reports what an ad did to the ad network. */
public interface c_2 {
	void b(String link, Map<String, String> extraData);
}
