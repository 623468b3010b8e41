package com.minevex.libads;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * An interstitial made of banners: a full-screen dialog filled with the banner layers of a
 * MultiBannerAdSlot.
 */
public class MultiBannerInterstitialAd {
	Activity parentActivity;
	MultiBannerInterstitialAdListener listener;
	MultiBannerAdSlot bannerSlot;
	LinearLayout bannerLayout;
	String id;
	int delay = 0;

	public MultiBannerInterstitialAd(Activity activity, MultiBannerInterstitialAdListener listener) {
		parentActivity = activity;
		this.listener = listener;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	/**
	 * The banners use the app's registered Amazon key and, when an id is set, it as the Google ad
	 * unit; one layer less than fits the screen leaves room for Close.
	 */
	public void setupAds() {
		bannerLayout = new LinearLayout(parentActivity);
		bannerSlot = new MultiBannerAdSlot(parentActivity);
		bannerSlot.setAdLayout(bannerLayout);
		bannerSlot.setProviderId(AdSlot.Provider.GOOGLE, id);
		int screenHeight = parentActivity.getResources().getDisplayMetrics().heightPixels;
		bannerSlot.setVerticalAdLayers(Math.max(1, screenHeight / bannerSlot.layerHeightInPx() - 1));
		bannerSlot.setupAds();
	}

	public boolean isReady() {
		return bannerSlot != null;
	}

	public void show() {
		bannerSlot.refreshAds();
		HouseInterstitialAd.showFullScreenAd(parentActivity, bannerLayout, delay, listener);
	}
}
