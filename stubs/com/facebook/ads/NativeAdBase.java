// Stand-in for Facebook Audience Network (an ad service that cannot be had here): no ads are
// served; every native ad request ends with a "No fill" error.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class NativeAdBase implements Ad {

	public enum MediaCacheFlag {
		ALL
	}

	private NativeAdListener listener;

	public NativeAdBase(Context context, String placementId) {
	}

	public void setAdListener(NativeAdListener listener) {
		this.listener = listener;
	}

	/**
	 * Answers later on the main thread, as the real service does: there is no ad to give.
	 */
	public void loadAd(MediaCacheFlag flag) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onError(NativeAdBase.this, new AdError(1001, "No fill"));
				}
			}
		});
	}

	public void unregisterView() {
	}

	public void destroy() {
		listener = null;
	}

	public String getAdvertiserName() {
		return null;
	}

	public String getAdCallToAction() {
		return null;
	}
}
