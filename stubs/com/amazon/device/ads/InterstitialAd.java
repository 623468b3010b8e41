/* Stand-in for the Amazon ads SDK's interstitial (ad networks are not rebuilt); see standin.StandInAd. */
package com.amazon.device.ads;

import android.content.Context;

import standin.StandInAd;

public class InterstitialAd {
	private final StandInAd ad = new StandInAd("Amazon");

	public InterstitialAd(Context context) {
	}

	public void setListener(AdListener listener) {
		ad.listener = listener;
	}

	public void setTimeout(int millis) {
	}

	public boolean loadAd(AdTargetingOptions options) {
		ad.load(AdRegistration.appKey);
		return true;
	}

	public boolean showAd() {
		return ad.show();
	}
}
