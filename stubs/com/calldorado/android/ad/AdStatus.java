package com.calldorado.android.ad;

/** Stand-in: the states of an ad request of the SDK's (not rebuilt) ad loading. */
public enum AdStatus {
	SUCCESS, FAILED, NOT_REQUESTED, IN_TRANSIT
}
