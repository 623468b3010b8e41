/*
 * Tests drive VPoints from the game side: achievements sent through sendFromGame add unclaimed
 * rewards, which are counted on the badge text view. Clicking the badge's parent opens a portal
 * dialog that lists the rewards and claims them. Unclaimed rewards survive a second launch, and
 * turning vpoints off in the server config stops both earning and the portal.
 */
package com.minevex.quickpool;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.minevex.quickpool.AppStarter.sendFromGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VPointsTest {

	/**
	 * Returns the latest dialog, which can be an older one if this click shows none, so a test
	 * checking for no dialog must reset first.
	 */
	static AlertDialog openPortal(MainActivity a) {
		((View) a.vPointsNotifCountTextView.getParent()).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void anAchievementFromTheGameEarnsARewardShownOnTheBadge() {
		MainActivity a = AppStarter.launch().get();
		// A single space is the badge text when no reward is unclaimed.
		assertEquals(" ", a.vPointsNotifCountTextView.getText().toString());
		sendFromGame(a, "type", "sessionm", "achv", "FIVEHITS");
		assertEquals("1", a.vPointsNotifCountTextView.getText().toString());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("VPoints reward"));
	}

	@Test
	public void thePortalListsUnclaimedRewardsAndClaimMovesThemToTheTotal() {
		MainActivity a = AppStarter.launch().get();
		sendFromGame(a, "type", "sessionm", "achv", "LEVEL2P");
		AlertDialog portal = openPortal(a);
		assertTrue(shadowOf(portal).getMessage().toString().contains("LEVEL2P"));
		// The negative button closes the portal without claiming, so the count stays at 1.
		portal.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(a.getMainLooper()).idle();
		assertEquals("1", a.vPointsNotifCountTextView.getText().toString());

		// Claiming blanks the badge and moves the reward into the claimed total that the portal
		// then reports.
		openPortal(a).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(a.getMainLooper()).idle();
		assertEquals(" ", a.vPointsNotifCountTextView.getText().toString());
		assertEquals("You have no unclaimed rewards.\nClaimed so far: 1", shadowOf(openPortal(a)).getMessage().toString());
	}

	@Test
	public void unclaimedRewardsSurviveARestartAndTheConfigSwitchStopsVPoints() throws Exception {
		MainActivity first = AppStarter.launch().get();
		sendFromGame(first, "type", "sessionm", "achv", "LEVEL1P");

		// A second launch in the same test reads the saved state, so the unclaimed reward is
		// counted again.
		MainActivity a = AppStarter.launch().get();
		assertEquals("1", a.vPointsNotifCountTextView.getText().toString());

		// The switch is injected into the helper's config by reflection and applied by calling
		// handlePointSystems again, with no fetch.
		Object config = ReflectionHelpers.getField(a.adHelper, "serverConfig");
		ReflectionHelpers.setField(config, "config", new JSONObject("{\"vpoints\": false}"));
		a.adHelper.handlePointSystems();
		sendFromGame(a, "type", "sessionm", "achv", "LEVEL1P");
		assertEquals("1", a.vPointsNotifCountTextView.getText().toString());
		ShadowAlertDialog.reset();
		((View) a.vPointsNotifCountTextView.getParent()).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
