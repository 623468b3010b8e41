/*
 * A Google AdListener that reports its events to the slot as GOOGLE.
 */
package com.minevex.libads;

public class GoogleAdListener extends AviAdsListener implements com.google.android.gms.ads.AdListener {
	public GoogleAdListener(AdSlot slot) {
		super(slot, AdSlot.Provider.GOOGLE);
	}
}
