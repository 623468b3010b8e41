/*
 * A Smaato interstitial listener that reports its events to the slot as SMAATO.
 */
package com.minevex.libads;

public class SmaatoAdListener extends AviAdsListener implements com.smaato.soma.interstitial.InterstitialAdListener {
	public SmaatoAdListener(AdSlot slot) {
		super(slot, AdSlot.Provider.SMAATO);
	}
}
