/*
 * loadNewAd needs no network: it marks the ad ready and reports loaded inside the call. show
 * clears ready and puts the purple "House ad" text view into the static full-screen dialog, which
 * the multi-banner and web interstitials also use. setupAds must run before show, because show
 * passes adView to that dialog.
 */
package com.minevex.libads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's own interstitial: always ready once loaded, shown as a full-screen placeholder.
 */
public class HouseInterstitialAd {
	Activity parentActivity;
	AviAdsListener listener;
	TextView adView;
	/**
	 * Set by loadNewAd and cleared by show, so each load allows one show.
	 */
	boolean ready = false;

	public HouseInterstitialAd(Activity activity) {
		parentActivity = activity;
	}

	public void setListener(AviAdsListener listener) {
		this.listener = listener;
	}

	public void setupAds() {
		adView = new TextView(parentActivity);
		adView.setText("House ad");
		adView.setTextSize(32);
		adView.setGravity(Gravity.CENTER);
		adView.setBackgroundColor(Color.rgb(106, 27, 154));
		adView.setTextColor(Color.WHITE);
	}

	public void loadNewAd() {
		ready = true;
		if (listener != null) listener.onAdLoaded();
	}

	public boolean isReady() {
		return ready;
	}

	public void show() {
		ready = false;
		// A delay of 0 keeps Close enabled from the start.
		showFullScreenAd(parentActivity, adView, 0, listener);
	}

	/**
	 * Shows content in a full-screen dialog whose Close button works after delaySecs seconds;
	 * closing it reports dismissed to the listener.
	 */
	static Dialog showFullScreenAd(Activity activity, View content, int delaySecs, final AviAdsListener listener) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		LinearLayout box = new LinearLayout(activity);
		box.setOrientation(LinearLayout.VERTICAL);
		final Button close = new Button(activity);
		close.setText("Close");
		// A delay of 0 or less enables Close at once; a positive one waits for the posted enable
		// below.
		close.setEnabled(delaySecs <= 0);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		box.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// A view can have only one parent, so the view is taken out of an earlier dialog's box
		// before it is shown again.
		if (content.getParent() != null) ((ViewGroup) content.getParent()).removeView(content);
		// Height 0 with weight 1 makes the content fill the height left below Close.
		box.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		dialog.setContentView(box);
		// The Back key cannot close it, so Close is the way out, and closing fires onAdDismissed.
		dialog.setCancelable(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				if (listener != null) listener.onAdDismissed();
			}
		});
		if (delaySecs > 0) {
			// Views are changed on the main looper; for example, a delay of 2 posts the enable
			// after 2000 ms.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				public void run() {
					close.setEnabled(true);
				}
			}, delaySecs * 1000L);
		}
		dialog.show();
		return dialog;
	}
}
