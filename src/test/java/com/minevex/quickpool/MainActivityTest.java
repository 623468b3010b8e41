/*
 * Tests start MainActivity through AppStarter, which waits for the ad setup. They observe the game
 * side only through the log tag "CoronaView" and the answers that sendFromGame returns. They cover
 * the full-screen layout with ads and the VPoints button, daily progress kept in shared
 * preferences across launches, how game events change GameData, and the back-button confirmation.
 */
package com.minevex.quickpool;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static com.minevex.quickpool.AppStarter.sendFromGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Scans the whole log and keeps the last matching message, or null if the app sent the game
	 * nothing.
	 */
	static String lastSentToGame() {
		String sent = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CoronaView")) {
			if (item.msg.startsWith("sent to game: ")) sent = item.msg;
		}
		return sent;
	}

	@Test
	public void startShowsTheGameFullScreenWithAdsAndVPointsThenSendsTodaysProgress() {
		MainActivity a = AppStarter.launch().get();
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// Index 0: initialising the game view is the first thing logged under the tag.
		assertEquals("init QuickPool", ShadowLog.getLogsForTag("CoronaView").get(0).msg);
		// The badge text view's parent is the VPoints button, which must sit in topLayout aligned
		// to the parent's right edge.
		RelativeLayout vpointsButton = (RelativeLayout) a.vPointsNotifCountTextView.getParent();
		assertEquals(a.topLayout, vpointsButton.getParent());
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) vpointsButton.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
		assertEquals(1, a.adLayout.getChildCount());
		assertTrue(a.onCreateOptionsMenu(new RoboMenu(a)));

		// The level is changed after launch, and the event sent 500 ms later carries todaylevel=2,
		// so the value is read when the event is built.
		a.gamedata.todayLevel = 2;
		shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(500));
		String sent = lastSentToGame();
		assertTrue(sent, sent.contains("name=app2corona") && sent.contains("todaylevel=2") && sent.contains("todayscore=0"));
	}

	@Test
	public void progressIsSavedOnPauseKeptTheSameDayAndResetOnANewDay() {
		ActivityController<MainActivity> first = AppStarter.launch();
		MainActivity.GameData g = first.get().gamedata;
		g.todayLevel = 3;
		g.todayScore = 120;
		g.todayMpoints = 7;
		g.highscore = 500;
		// Pausing saves the progress, which the next launch in the same test reads back.
		first.pause();

		MainActivity.GameData sameDay = Robolectric.buildActivity(MainActivity.class).setup().get().gamedata;
		assertEquals(3, sameDay.todayLevel);
		assertEquals(120, sameDay.todayScore);
		assertEquals(7, sameDay.todayMpoints);

		// An old currentdate makes the next launch a new day: the daily counters reset to 1, 0 and
		// 0, but the highscore of 500 is kept.
		PreferenceManager.getDefaultSharedPreferences(first.get()).edit().putString("currentdate", "2000/01/01").commit();
		MainActivity.GameData newDay = Robolectric.buildActivity(MainActivity.class).setup().get().gamedata;
		assertEquals(1, newDay.todayLevel);
		assertEquals(0, newDay.todayScore);
		assertEquals(0, newDay.todayMpoints);
		assertEquals(500, newDay.highscore);
	}

	@Test
	public void gameEventsSetScoreLevelAndPointsAndAnswerTheirStatus() {
		MainActivity a = AppStarter.launch().get();
		// Score and level arrive as strings and are parsed into GameData; a score above the old
		// highscore also raises the highscore.
		assertEquals("status ok", sendFromGame(a, "type", "newgame", "score", "300", "level", "4"));
		assertEquals(300, a.gamedata.todayScore);
		assertEquals(4, a.gamedata.todayLevel);
		assertEquals(300, a.gamedata.highscore);

		// a lower score leaves the highscore; a missing level counts as 1
		assertEquals("status ok", sendFromGame(a, "type", "refreshInterstitialAd", "score", "100"));
		assertEquals(100, a.gamedata.todayScore);
		assertEquals(1, a.gamedata.todayLevel);
		assertEquals(300, a.gamedata.highscore);

		// a listed achievement earns its points, an unlisted one 5
		sendFromGame(a, "type", "sessionm", "achv", "level3p");
		sendFromGame(a, "type", "sessionm", "achv", "SOMETHINGELSE");
		// Since the unlisted achievement adds 5, level3p must be worth 3 here: 3 + 5 = 8.
		assertEquals(8, a.gamedata.todayMpoints);

		// Any type the app does not handle gets "status unknown".
		assertEquals("status unknown", sendFromGame(a, "type", "whatever"));
	}

	@Test
	public void backAsksToConfirmAndRemindsOfRewardsLeft() {
		MainActivity a = AppStarter.launch().get();
		// With no points earned, the exit dialog starts with a reminder about rewards, and the
		// negative button keeps the activity open.
		a.gamedata.todayMpoints = 0;
		a.onBackPressed();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().startsWith("You might not have yet earned all the mPlus Rewards (50+)"));
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(a.getMainLooper()).idle();
		assertFalse(a.isFinishing());

		// Twenty points short of the daily limit, the message is the plain exit question and the
		// positive button finishes the activity.
		a.gamedata.todayMpoints = LibAdsConstants.getDailyMPointsLimit() - 20;
		a.onBackPressed();
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to exit the game ?", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(a.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}
}
