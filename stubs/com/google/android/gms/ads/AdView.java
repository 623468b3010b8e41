/* Stand-in for the Google Mobile Ads SDK's banner view (ad networks are not rebuilt); see standin.StandInBanner. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;

import standin.StandInBanner;

public class AdView extends StandInBanner {
	private String adUnitId;

	public AdView(Context context) {
		super(context, "Google", Color.rgb(21, 101, 192));
	}

	public void setAdUnitId(String id) {
		adUnitId = id;
	}

	public void setAdListener(AdListener listener) {
		ad.listener = listener;
	}

	public void loadAd(AdRequest request) {
		ad.load(adUnitId);
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
