package com.minevex.libads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * A banner slot in the layout given by setAdLayout, made of layers stacked vertically. Each layer
 * loads from the first provider of the chain and, when that fails, from the next one; the banner
 * that loaded is shown and the others are hidden.
 */
public class MultiBannerAdSlot {
	static final AdSlot.Provider[] defaultProviderOrder = {AdSlot.Provider.AMAZON, AdSlot.Provider.GOOGLE};
	static final int LAYER_HEIGHT_DP = 50;

	Activity parentActivity;
	LinearLayout adLayout;
	boolean enabled = true;
	boolean isSetup = false;
	int numLayers = 1;
	HashMap<AdSlot.Provider, String> providerIdMap = new HashMap<>();
	HashMap<AdSlot.Provider, Integer> providerPassThruMap = new HashMap<>();
	HashMap<AdSlot.Provider, AdSlot.Provider> nextProviderMap;
	ArrayList<Layer> layers = new ArrayList<>();
	Random rand = new Random();

	public MultiBannerAdSlot(Activity activity) {
		parentActivity = activity;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setProviderId(AdSlot.Provider p, String id) {
		if (id != null) providerIdMap.put(p, id);
	}

	public void setProviderPassThru(HashMap<AdSlot.Provider, Integer> passthru) {
		if (passthru != null) providerPassThruMap = passthru;
	}

	/**
	 * Builds the chain NONE -> list[0] -> ... -> NONE, as InterstitialAdSlot does; a null or empty
	 * list falls back to defaultProviderOrder.
	 */
	public void setProviderOrder(AdSlot.Provider[] list) {
		if (list == null || list.length == 0) list = defaultProviderOrder;
		nextProviderMap = new HashMap<>();
		AdSlot.Provider prev = AdSlot.Provider.NONE;
		for (AdSlot.Provider p : list) {
			nextProviderMap.put(prev, p);
			prev = p;
		}
		nextProviderMap.put(prev, AdSlot.Provider.NONE);
	}

	public void setAdLayout(LinearLayout layout) {
		adLayout = layout;
		adLayout.setOrientation(LinearLayout.VERTICAL);
	}

	public void setVerticalAdLayers(int n) {
		numLayers = n;
	}

	public void setupAds() {
		if (!enabled || adLayout == null) return;
		if (nextProviderMap == null) setProviderOrder(defaultProviderOrder);
		isSetup = true;
		for (int i = 0; i < numLayers; i++) addLayer();
	}

	public void refreshAds() {
		for (Layer l : layers) l.load(nextProviderMap.get(AdSlot.Provider.NONE));
	}

	int layerHeightInPx() {
		return Math.round(LAYER_HEIGHT_DP * parentActivity.getResources().getDisplayMetrics().density);
	}

	/** The height one more layer takes, when it fits in heightInPx; else 0. */
	public int canUtilizeHeight(int heightInPx) {
		int h = layerHeightInPx();
		return heightInPx >= h ? h : 0;
	}

	public void addVerticalAdLayer() {
		numLayers++;
		if (isSetup) addLayer();
	}

	private void addLayer() {
		Layer l = new Layer();
		layers.add(l);
		adLayout.addView(l.container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, layerHeightInPx()));
		l.load(nextProviderMap.get(AdSlot.Provider.NONE));
	}

	public void onResume() {
		for (Layer l : layers) if (l.googleView != null) l.googleView.resume();
	}

	public void onPause() {
		for (Layer l : layers) if (l.googleView != null) l.googleView.pause();
	}

	public void onStop() {
	}

	public void onDestroy() {
		for (Layer l : layers) {
			if (l.googleView != null) l.googleView.destroy();
			if (l.amazonView != null) l.amazonView.destroy();
		}
	}

	/** One banner layer: a banner view for each provider of the chain that has one. */
	class Layer implements AdSlot {
		FrameLayout container = new FrameLayout(parentActivity);
		AdLayout amazonView;
		AdView googleView;

		Layer() {
			for (AdSlot.Provider p = nextProviderMap.get(AdSlot.Provider.NONE); p != null && p != AdSlot.Provider.NONE; p = nextProviderMap.get(p)) {
				String id = providerIdMap.get(p);
				if (p == AdSlot.Provider.AMAZON && amazonView == null) {
					if (id != null) AdRegistration.setAppKey(id);
					amazonView = new AdLayout(parentActivity);
					amazonView.setListener(new AmazonAdListener(this));
					addBanner(amazonView);
				} else if (p == AdSlot.Provider.GOOGLE && googleView == null) {
					googleView = new AdView(parentActivity);
					googleView.setAdUnitId(id);
					googleView.setAdListener(new GoogleAdListener(this));
					addBanner(googleView);
				}
			}
		}

		private void addBanner(View v) {
			v.setVisibility(View.GONE);
			container.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}

		View getViewForProvider(AdSlot.Provider p) {
			if (p == AdSlot.Provider.AMAZON) return amazonView;
			if (p == AdSlot.Provider.GOOGLE) return googleView;
			return null;
		}

		/**
		 * Loads from p, or from the first provider after it that has a banner view and is not
		 * passed over by its pass-through percent.
		 */
		void load(AdSlot.Provider p) {
			while (p != null && p != AdSlot.Provider.NONE) {
				Integer passthru = providerPassThruMap.get(p);
				if (getViewForProvider(p) != null && (passthru == null || rand.nextInt(100) < passthru)) {
					if (p == AdSlot.Provider.AMAZON) {
						amazonView.loadAd(new AdTargetingOptions().enableGeoLocation(true));
					} else {
						googleView.loadAd(new AdRequest.Builder().build());
					}
					return;
				}
				p = nextProviderMap.get(p);
			}
		}

		@Override
		public void onAdLoadedForProvider(AdSlot.Provider p) {
			for (int i = 0; i < container.getChildCount(); i++) {
				View v = container.getChildAt(i);
				v.setVisibility(v == getViewForProvider(p) ? View.VISIBLE : View.GONE);
			}
		}

		@Override
		public void OnAdFailedToLoadForProvider(AdSlot.Provider p) {
			load(nextProviderMap.get(p));
		}

		@Override
		public void onAdDismissedForProvider(AdSlot.Provider p) {
		}
	}
}
