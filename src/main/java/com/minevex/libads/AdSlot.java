package com.minevex.libads;

/**
 * A place in the app that shows ads from a chain of providers. The ad listeners report each
 * provider's loaded, failed and dismissed events here.
 */
public interface AdSlot {
	enum Provider {NONE, AMAZON, GOOGLE, MILLENIAL_MEDIA, AMAZON_ASSOC, SMAATO, SMAATO_VIDEO, MULTIBANNER_INTERSTITIAL,
		HOUSE_ADS, FAN, FAN2, WEBADS, NEXAGE, CONVERSANT, AOL};

	void onAdLoadedForProvider(Provider p);
	void OnAdFailedToLoadForProvider(Provider p);
	void onAdDismissedForProvider(Provider p);
}
