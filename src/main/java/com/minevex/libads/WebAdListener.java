/*
 * Reports loaded, failed and dismissed events to its slot as WEBADS.
 */
package com.minevex.libads;

public class WebAdListener extends AviAdsListener {
	public WebAdListener(AdSlot slot) {
		super(slot, AdSlot.Provider.WEBADS);
	}
}
