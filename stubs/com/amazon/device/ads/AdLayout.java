/* Stand-in for the Amazon ads SDK's banner view (ad networks are not rebuilt); see standin.StandInBanner. */
package com.amazon.device.ads;

import android.content.Context;
import android.graphics.Color;

import standin.StandInBanner;

public class AdLayout extends StandInBanner {
	public AdLayout(Context context) {
		super(context, "Amazon", Color.rgb(230, 81, 0));
	}

	public void setListener(AdListener listener) {
		ad.listener = listener;
	}

	public boolean loadAd(AdTargetingOptions options) {
		ad.load(AdRegistration.appKey);
		return true;
	}

	public void destroy() {
	}
}
