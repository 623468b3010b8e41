package com.minevex.libads;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * An interstitial whose ad is a web page, loaded into a WebView and shown full screen.
 */
public class WebInterstitialAd {
	// The web ad page: stubs/server/webad.html served on this machine (see README).
	static final String WEB_AD_URL = "http://localhost:8765/webad.html";

	Activity parentActivity;
	AviAdsListener listener;
	WebView webView;
	int delay = 0;
	boolean ready = false;
	boolean failed = false;

	public WebInterstitialAd(Activity activity) {
		parentActivity = activity;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public void setListener(AviAdsListener listener) {
		this.listener = listener;
	}

	public void loadNewAd() {
		ready = false;
		failed = false;
		if (webView == null) {
			webView = new WebView(parentActivity);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					failed = true;
					if (listener != null) listener.onAdFailedToLoad();
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// A page that failed still finishes; only one that did not is ready.
					if (failed) return;
					ready = true;
					if (listener != null) listener.onAdLoaded();
				}
			});
		}
		webView.loadUrl(WEB_AD_URL);
	}

	public boolean isReady() {
		return ready;
	}

	public void show() {
		HouseInterstitialAd.showFullScreenAd(parentActivity, webView, delay, listener);
	}

	public void onPause() {
		if (webView != null) webView.onPause();
	}
}
