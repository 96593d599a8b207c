// Stand-in for Facebook Audience Network (an ad service that cannot be had here): no ads are
// served; every native ad request ends with a "No fill" error.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {

	public NativeAd(Context context, String placementId) {
		super(context, placementId);
	}

	public void registerViewForInteraction(View container, MediaView mediaView, AdIconView adIconView, List<View> clickableViews) {
	}
}
