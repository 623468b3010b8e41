/* Stand-in for the Facebook Audience Network SDK's interstitial (ad networks are not rebuilt); see standin.StandInAd. */
package com.facebook.ads;

import android.content.Context;

import standin.StandInAd;

public class InterstitialAd {
	private final StandInAd ad = new StandInAd("FAN");
	private final String placementId;

	public InterstitialAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(InterstitialAdListener listener) {
		ad.listener = listener;
	}

	public void loadAd() {
		ad.load(placementId);
	}

	public boolean isAdLoaded() {
		return ad.isLoaded();
	}

	public void show() {
		ad.show();
	}
}
