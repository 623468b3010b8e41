package com.minevex.libads;

/**
 * Base of the ad listeners: forwards its provider's loaded, failed and dismissed events to the slot.
 */
public class AviAdsListener {
	protected final AdSlot slot;
	protected final AdSlot.Provider provider;

	public AviAdsListener(AdSlot slot, AdSlot.Provider provider) {
		this.slot = slot;
		this.provider = provider;
	}

	public void onAdLoaded() {
		slot.onAdLoadedForProvider(provider);
	}

	public void onAdFailedToLoad() {
		slot.OnAdFailedToLoadForProvider(provider);
	}

	public void onAdDismissed() {
		slot.onAdDismissedForProvider(provider);
	}
}
