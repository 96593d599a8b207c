// Stand-in for Facebook Audience Network (an ad service that cannot be had here): no ads are
// served; every native ad request ends with a "No fill" error.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {

	public AdChoicesView(Context context, NativeAdBase nativeAd, boolean expandable) {
		super(context);
	}
}
