/*
 * An Amazon AdListener that reports its events to the slot as AMAZON.
 */
package com.minevex.libads;

public class AmazonAdListener extends AviAdsListener implements com.amazon.device.ads.AdListener {
	public AmazonAdListener(AdSlot slot) {
		super(slot, AdSlot.Provider.AMAZON);
	}
}
