/* Stand-in for the Smaato SDK's video ad (ad networks are not rebuilt); see standin.StandInAd. */
package com.smaato.soma.video;

import android.content.Context;

import com.smaato.soma.AdSettings;

import standin.StandInAd;

public class Video {
	private final StandInAd ad = new StandInAd("Smaato video");
	private final AdSettings settings = new AdSettings();

	public Video(Context context) {
	}

	public AdSettings getAdSettings() {
		return settings;
	}

	public void setVastAdListener(VASTAdListener listener) {
		ad.listener = listener;
	}

	public void asyncLoadNewBanner() {
		ad.load(settings.adUnitId());
	}

	public boolean isVideoPlayable() {
		return ad.isLoaded();
	}

	public void show() {
		ad.show();
	}
}
