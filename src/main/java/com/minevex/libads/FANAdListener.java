/*
 * An InterstitialAdListener that reports its events to the slot as FAN.
 */
package com.minevex.libads;

public class FANAdListener extends AviAdsListener implements com.facebook.ads.InterstitialAdListener {
	public FANAdListener(AdSlot slot) {
		super(slot, AdSlot.Provider.FAN);
	}
}
