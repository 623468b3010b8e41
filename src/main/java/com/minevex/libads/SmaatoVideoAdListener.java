/*
 * A Smaato VAST listener that reports its events to the slot as SMAATO_VIDEO.
 */
package com.minevex.libads;

public class SmaatoVideoAdListener extends AviAdsListener implements com.smaato.soma.video.VASTAdListener {
	public SmaatoVideoAdListener(AdSlot slot) {
		super(slot, AdSlot.Provider.SMAATO_VIDEO);
	}
}
