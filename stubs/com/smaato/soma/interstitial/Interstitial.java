/* Stand-in for the Smaato SDK's interstitial (ad networks are not rebuilt); see standin.StandInAd. */
package com.smaato.soma.interstitial;

import android.content.Context;

import com.smaato.soma.AdSettings;

import standin.StandInAd;

public class Interstitial {
	private final StandInAd ad = new StandInAd("Smaato");
	private final AdSettings settings = new AdSettings();

	public Interstitial(Context context) {
	}

	public AdSettings getAdSettings() {
		return settings;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		ad.listener = listener;
	}

	/**
	 * Unlike the Smaato SDK, this reaches no network: any nonzero adspace id loads.
	 */
	public void asyncLoadNewBanner() {
		ad.load(settings.adUnitId());
	}

	public boolean isInterstitialReady() {
		return ad.isLoaded();
	}

	public void show() {
		ad.show();
	}
}
