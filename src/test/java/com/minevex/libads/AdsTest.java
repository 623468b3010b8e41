/*
 * Robolectric tests that launch MainActivity through AppStarter, or use a bare Activity with its
 * own InterstitialAdSlot. They cover banner fallback and pass-through, refresh throttling and the
 * refresh timer, filling height with layers, interstitial order and auto-show rounds, Close
 * delays, a failed web ad, and lifecycle handling. Time moves only through idle, which runs the
 * main looper for a chosen span, so posted loads, timers and Close enables happen at known points.
 * Shown ads are counted from messages logged under tag StandInAd.
 */
package com.minevex.libads;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.minevex.quickpool.AppStarter;
import com.minevex.quickpool.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/**
	 * Reads MainActivity's private adHelper field by reflection so the tests can reach the
	 * helper's package fields.
	 */
	static TwoMultiBannersAndInterstitialGeneric helperOf(MainActivity a) {
		return ReflectionHelpers.getField(a, "adHelper");
	}

	/**
	 * Runs main-looper tasks due within millis of simulated time; idle(0) runs only those already
	 * due.
	 */
	static void idle(long millis) {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static boolean showing(View banner) {
		return banner.getVisibility() == View.VISIBLE;
	}

	/**
	 * Counts StandInAd messages starting with the network name; the tests use this as that
	 * network's number of shown ads.
	 */
	static int showCount(String network) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StandInAd")) if (item.msg.startsWith(network)) n++;
		return n;
	}

	@Test
	public void theBottomBannerShowsTheFirstProviderThatLoadsAndFallsBack() {
		MainActivity a = AppStarter.launch().get();
		TwoMultiBannersAndInterstitialGeneric helper = helperOf(a);
		// Lets the posted banner loads finish before checking which view is visible.
		idle(0);
		MultiBannerAdSlot.Layer layer = helper.adslot1.layers.get(0);
		assertTrue(showing(layer.amazonView));
		assertFalse(showing(layer.googleView));

		// an empty Amazon key fails, and the next provider in the chain shows
		com.amazon.device.ads.AdRegistration.setAppKey("");
		// Zeroing the last refresh time gets refreshAds past its throttle.
		helper.lastRefreshTimeInMillis = 0;
		helper.refreshAds();
		idle(0);
		assertFalse(showing(layer.amazonView));
		assertTrue(showing(layer.googleView));
	}

	@Test
	public void passThroughZeroSkipsAProvider() {
		MainActivity a = AppStarter.launch().get();
		TwoMultiBannersAndInterstitialGeneric helper = helperOf(a);
		HashMap<AdSlot.Provider, Integer> passthru = new HashMap<>();
		// At 0 percent, rand.nextInt(100) < 0 is never true, so Layer.load always skips AMAZON and
		// goes on to GOOGLE.
		passthru.put(AdSlot.Provider.AMAZON, 0);
		helper.setProviderPassthru(passthru);
		helper.lastRefreshTimeInMillis = 0;
		helper.refreshAds();
		idle(0);
		assertTrue(showing(helper.adslot1.layers.get(0).googleView));
	}

	@Test
	public void refreshesAreThrottledAndTheTimerForcesOneAfterTheMaxWait() {
		MainActivity a = AppStarter.launch().get();
		TwoMultiBannersAndInterstitialGeneric helper = helperOf(a);
		// One second ago is within the throttle window, so the game's refreshAds message leaves
		// the time unchanged.
		long recent = System.currentTimeMillis() - 1000;
		helper.lastRefreshTimeInMillis = recent;
		AppStarter.sendFromGame(a, "type", "refreshAds");
		assertEquals(recent, helper.lastRefreshTimeInMillis);

		// Twenty-one seconds ago is old enough that the refresh timer, run for 5 seconds, forces a
		// refresh and moves the time forward.
		long old = System.currentTimeMillis() - 21000;
		helper.lastRefreshTimeInMillis = old;
		idle(5000);
		assertTrue(helper.lastRefreshTimeInMillis > old);
	}

	@Test
	public void verticalAdLayersFillTheHeightLeft() {
		MainActivity a = AppStarter.launch().get();
		TwoMultiBannersAndInterstitialGeneric helper = helperOf(a);
		int layer = helper.adslot1.layerHeightInPx();
		int screen = a.getResources().getDisplayMetrics().heightPixels;
		// room for four layers, alternating from slot 2 (not set up in this app) to slot 1
		helper.addVerticalAdLayers(a, screen - 4 * layer - layer / 2);
		// addLayer adds a Layer and its container together, so the layer count and the child count
		// of adLayout must match.
		assertEquals(3, helper.adslot1.layers.size());
		assertEquals(3, ((ViewGroup) helper.adslot1.adLayout).getChildCount());
	}

	@Test
	public void aGameRefreshShowsTheFirstLoadedInterstitialAndAutoShowCountsRounds() {
		MainActivity a = AppStarter.launch().get();
		TwoMultiBannersAndInterstitialGeneric helper = helperOf(a);
		idle(0);
		AppStarter.sendFromGame(a, "type", "refreshInterstitialAd");
		// The refresh shows the first loaded interstitial in the order, Amazon, once.
		assertEquals(1, showCount("Amazon"));

		idle(0);
		a.showAutoInterstitials(2);
		idle(0);
		assertEquals(2, helper.getAutoShown());
		// Subtracting the earlier Amazon show leaves the two auto-shown rounds, from Amazon or
		// Google.
		assertEquals(2, showCount("Amazon") + showCount("Google") - 1);
	}

	@Test
	public void autoShowWithNothingLoadedStillEndsAndShowsNone() {
		Activity a = Robolectric.setupActivity(Activity.class);
		InterstitialAdSlot slot = new InterstitialAdSlot(a);
		slot.setProviderOrder(new AdSlot.Provider[] {AdSlot.Provider.GOOGLE, AdSlot.Provider.FAN});
		// With empty ids neither GOOGLE nor FAN loads, so no round has an ad to show.
		slot.setProviderId(AdSlot.Provider.GOOGLE, "");
		slot.setProviderId(AdSlot.Provider.FAN, "");
		slot.setupAds();
		idle(0);
		final int[] callbacks = {0};
		slot.startAutoShow(3, new Runnable() {
			public void run() {
				callbacks[0]++;
			}
		});
		idle(0);
		// The callback runs exactly once, although none of the three rounds showed an ad.
		assertEquals(1, callbacks[0]);
		assertEquals(0, slot.getAutoShown());
	}

	/** Shows the only ad of the given order and returns its full-screen dialog. */
	static Dialog showOnly(InterstitialAdSlot slot, AdSlot.Provider p, Runnable callback) {
		// A one-provider order leaves p as the only ad the slot can show.
		slot.setProviderOrder(new AdSlot.Provider[] {p});
		slot.setupAds();
		idle(0);
		if (p == AdSlot.Provider.WEBADS) {
			// The client's page-finished callback is invoked directly so that the web ad becomes
			// ready.
			shadowOf(slot.webInterstitialAd.webView).getWebViewClient().onPageFinished(slot.webInterstitialAd.webView, WebInterstitialAd.WEB_AD_URL);
		}
		slot.startAutoShow(1, callback);
		// The latest dialog is the one opened by the single auto-show round.
		return ShadowDialog.getLatestDialog();
	}

	static Button closeOf(Dialog d) {
		// The dialog content holds the box from showFullScreenAd, and its first child is the Close
		// button.
		return (Button) ((ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	@Test
	public void multiBannerHouseAndWebInterstitialsCloseAfterTheirDelay() {
		Activity a = Robolectric.setupActivity(Activity.class);
		AdSlot.Provider[] providers = {AdSlot.Provider.MULTIBANNER_INTERSTITIAL, AdSlot.Provider.HOUSE_ADS, AdSlot.Provider.WEBADS};
		for (AdSlot.Provider p : providers) {
			InterstitialAdSlot slot = new InterstitialAdSlot(a);
			// With a 2-second delay, only the house ad starts with Close enabled, because
			// HouseInterstitialAd.show passes 0.
			slot.setDelay1(2);
			final boolean[] dismissed = {false};
			Dialog d = showOnly(slot, p, new Runnable() {
				public void run() {
					dismissed[0] = true;
				}
			});
			assertTrue(p.name(), d.isShowing());
			assertEquals(p.name(), p == AdSlot.Provider.HOUSE_ADS, closeOf(d).isEnabled());
			// After 2000 ms the posted Runnable has enabled Close for the other two providers as
			// well.
			idle(2000);
			closeOf(d).performClick();
			idle(0);
			assertFalse(p.name(), d.isShowing());
			// The callback having run shows the dismissal reached the slot and ended the
			// auto-show.
			assertTrue(p.name(), dismissed[0]);
		}
	}

	@Test
	public void aWebAdThatFailsToLoadIsNotShown() {
		Activity a = Robolectric.setupActivity(Activity.class);
		InterstitialAdSlot slot = new InterstitialAdSlot(a);
		slot.setProviderOrder(new AdSlot.Provider[] {AdSlot.Provider.WEBADS});
		slot.setupAds();
		WebInterstitialAd web = slot.webInterstitialAd;
		// The error arrives before the finish, and the failed flag then keeps onPageFinished from
		// marking the ad ready.
		shadowOf(web.webView).getWebViewClient().onReceivedError(web.webView, -2, "no server", WebInterstitialAd.WEB_AD_URL);
		shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, WebInterstitialAd.WEB_AD_URL);
		assertFalse(web.isReady());
		// The slot refuses to show a web ad that is not ready.
		assertFalse(slot.showAdForProvider(AdSlot.Provider.WEBADS));
	}

	@Test
	public void pauseHoldsTheRefreshTimerAndDestroyTrimsTheCache() throws Exception {
		ActivityController<MainActivity> c = AppStarter.launch();
		MainActivity a = c.get();
		TwoMultiBannersAndInterstitialGeneric helper = helperOf(a);
		// While paused the refresh timer is held, so 10 seconds of looper time leave the old
		// refresh time untouched.
		c.pause();
		long old = System.currentTimeMillis() - 21000;
		helper.lastRefreshTimeInMillis = old;
		idle(10000);
		assertEquals(old, helper.lastRefreshTimeInMillis);
		// Restarting and resuming lets the timer run again and force the overdue refresh.
		c.stop().restart().start().resume();
		idle(5000);
		assertTrue(helper.lastRefreshTimeInMillis > old);

		File cached = new File(a.getCacheDir(), "ad.tmp");
		File kept = new File(a.getFilesDir(), "game.dat");
		assertTrue(cached.createNewFile() && kept.createNewFile());
		// Destroy empties the cache dir, but without deep clean it leaves the files dir.
		c.pause().stop().destroy();
		assertFalse(cached.exists());
		assertTrue(kept.exists());

		// With deep clean on, onDestroy also empties the files dir.
		helper.setDeepClean(true);
		helper.onDestroy(a.getApplicationContext());
		assertFalse(kept.exists());
	}
}
