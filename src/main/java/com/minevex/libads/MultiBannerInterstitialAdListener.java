/*
 * Reports the multi-banner interstitial's events to its slot as MULTIBANNER_INTERSTITIAL.
 */
package com.minevex.libads;

public class MultiBannerInterstitialAdListener extends AviAdsListener {
	public MultiBannerInterstitialAdListener(AdSlot slot) {
		super(slot, AdSlot.Provider.MULTIBANNER_INTERSTITIAL);
	}
}
