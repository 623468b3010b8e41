/*
 * Tests the real ad-config fetch against an in-process HTTP server on the loopback interface,
 * whose one /config.json context answers every request with the current `served` string.
 * setUpWithConfig builds the ads helper and VPoints manager as the app would, starts the fetch and
 * pumps the main looper until isSetupComplete. Each test can then check which config values
 * reached the interstitial slot, the refresh interval, the VPoints switch and the message dialog.
 * A test must set `served` before the fetch starts, and any other path gets the server's 404
 * reply.
 */
package com.minevex.libads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad config, served to the real fetch code from this test on a loopback port. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
	HttpServer server;
	/**
	 * Written by the test thread and read on the server's own handler thread, so it is volatile;
	 * it must be set before a fetch reaches the handler.
	 */
	volatile String served;
	Activity activity;
	VPointsManager vpoints;

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system pick a free port, which url() reads back, so parallel or repeated
		// runs do not clash.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/config.json", exchange -> {
			byte[] body = served.getBytes(StandardCharsets.UTF_8);
			// The length is the UTF-8 byte count rather than the character count, which matters
			// once the body holds non-ASCII text.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// A fresh activity per test, which each helper and dialog in the test shares.
		activity = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void stop() {
		// Stops at once without waiting for open exchanges; each test creates its own server and
		// port.
		server.stop(0);
	}

	String url(String path) {
		return "http://localhost:" + server.getAddress().getPort() + path;
	}

	/** Sets up the ads as MainActivity does, with the config at path, and waits for setupAds(true). */
	TwoMultiBannersAndInterstitialGeneric setUpWithConfig(String path) throws Exception {
		TwoMultiBannersAndInterstitialGeneric helper = new TwoMultiBannersAndInterstitialGeneric(activity);
		helper.setAdLayout(new LinearLayout(activity));
		helper.setAdSlot2Enabled(false);
		// Kept in a field so the tests can read vpointsEnabled after the config is applied.
		vpoints = new VPointsManager(activity, helper);
		helper.initConfigFromServer(activity.getPackageName(), false, url(path));
		// The fetch finishes off the main thread, so the loop keeps idling the main looper to run
		// what it posts there, and sleeps to give the fetch time, for up to 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (!helper.isSetupComplete && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Fails with a message instead of handing back a helper whose setup never ran.
		assertTrue("the ads were never set up", helper.isSetupComplete);
		return helper;
	}

	@Test
	public void theFetchedConfigIsAppliedBeforeTheSlotsAreSetUp() throws Exception {
		// The distinct values 7 and 9 show that delay1 reaches both the slot and its interstitial,
		// and that minrefresh sets the refresh interval.
		served = "{\"delay1\": 7, \"minrefresh\": 9, \"vpoints\": false}";
		TwoMultiBannersAndInterstitialGeneric helper = setUpWithConfig("/config.json");
		assertEquals(7, helper.interstitialAdSlot.delay1);
		assertEquals(7, helper.interstitialAdSlot.multiBannerInterstitialAd.delay);
		assertEquals(9, helper.minRefreshAdsInterval);
		assertFalse(vpoints.vpointsEnabled);
		// adslot1 still gets its one layer, so setup ran after the config was applied.
		assertEquals(1, helper.adslot1.layers.size());
	}

	@Test
	public void aFailedOrBrokenFetchKeepsTheDefaultsAndStillSetsUp() throws Exception {
		// Covers both failure cases: /missing.json returns a 404, and /config.json returns a body
		// that is not JSON.
		for (String path : new String[] {"/missing.json", "/config.json"}) {
			served = "not json";
			TwoMultiBannersAndInterstitialGeneric helper = setUpWithConfig(path);
			// These are the defaults that must survive: delay1 4, refresh interval 5, VPoints on
			// and no message title.
			assertEquals(4, helper.interstitialAdSlot.delay1);
			assertEquals(5, helper.minRefreshAdsInterval);
			assertTrue(vpoints.vpointsEnabled);
			assertNull(helper.serverConfig.getSTitle());
			assertEquals(1, helper.adslot1.layers.size());
		}
	}

	@Test
	public void withoutAServerConfigSetupAdsSetsUpAtOnceAndReplaysAPendingRefresh() {
		TwoMultiBannersAndInterstitialGeneric helper = new TwoMultiBannersAndInterstitialGeneric(activity);
		helper.setAdLayout(new LinearLayout(activity));
		helper.setAdSlot2Enabled(false);
		// A refresh asked for before setup is held back, and setupAds without a server config then
		// sets up at once. A nonzero lastRefreshTimeInMillis shows that the held refresh was
		// replayed.
		helper.refreshAds();
		helper.setupAds();
		assertTrue(helper.isSetupComplete);
		assertEquals(1, helper.adslot1.layers.size());
		assertTrue(helper.lastRefreshTimeInMillis > 0);
	}

	AlertDialog messageFor(String json) throws Exception {
		// The reset clears the dialog from an earlier call, so null here means that this config
		// showed no message.
		ShadowAlertDialog.reset();
		served = json;
		setUpWithConfig("/config.json");
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void theConfigMessageOffersTheAppOrTheLinkOrJustGotIt() throws Exception {
		// With sfreq 100 the message appears in these tests, while sfreq 0 in the last case shows
		// none.
		AlertDialog d = messageFor("{\"stitle\": \"New\", \"smsg\": \"Try our other game\", \"sapp\": \"com.example.other\", \"sfreq\": 100}");
		assertEquals("Try our other game", shadowOf(d).getMessage().toString());
		assertEquals("Get App", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.example.other", store.getDataString());

		// Each call runs a full new setup on the same activity and server; a slink gives a
		// two-button dialog that opens the link.
		d = messageFor("{\"smsg\": \"News\", \"slink\": \"https://example.com/news\", \"sfreq\": 100}");
		assertEquals("Let's Go", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Later", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://example.com/news", shadowOf(activity).getNextStartedActivity().getDataString());

		// Without sapp or slink, sbuttontext labels the one button and the negative button is
		// hidden.
		d = messageFor("{\"smsg\": \"Thanks for playing\", \"sfreq\": 100, \"sbuttontext\": \"OK!\"}");
		assertEquals("OK!", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

		assertNull(messageFor("{\"smsg\": \"Never\", \"sfreq\": 0}"));
	}
}
