/*
 * Reports loaded, failed and dismissed events to its slot as HOUSE_ADS.
 */
package com.minevex.libads;

public class HouseAdListener extends AviAdsListener {
	public HouseAdListener(AdSlot slot) {
		super(slot, AdSlot.Provider.HOUSE_ADS);
	}
}
