package com.calldorado.android.ad;

/** Stand-in: told when the (not rebuilt) ad loading buffers a new ad. */
public interface AdBufferListener {
	void onBufferIncoming();
}
