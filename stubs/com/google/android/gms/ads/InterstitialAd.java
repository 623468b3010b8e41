/* Stand-in for the Google Mobile Ads SDK's interstitial (ad networks are not rebuilt); see standin.StandInAd. */
package com.google.android.gms.ads;

import android.content.Context;

import standin.StandInAd;

public class InterstitialAd {
	private final StandInAd ad = new StandInAd("Google");
	private String adUnitId;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String id) {
		adUnitId = id;
	}

	public void setAdListener(AdListener listener) {
		ad.listener = listener;
	}

	public void loadAd(AdRequest request) {
		ad.load(adUnitId);
	}

	public boolean isLoaded() {
		return ad.isLoaded();
	}

	public void show() {
		ad.show();
	}
}
