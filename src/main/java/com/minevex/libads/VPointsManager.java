/*
 * Unclaimed rewards are stored as a JSON array of achievement names under vpoints_unclaimed, and a
 * running claimed total under vpoints_claimed, in the default SharedPreferences. earnAchv appends
 * a name. On Claim, showPortal adds the listed count to the total, removes the array, then gives
 * the client the new unclaimed count. Passing a helper registers this object as its AdClient, so
 * setVPointsEnabled(false) stops earning, the reward toast and the portal.
 */
package com.minevex.libads;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.minevex.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * VPoints rewards: each earned achievement is kept unclaimed in SharedPreferences until the user
 * claims it in the portal. It is the ads helper's AdClient, so the config's vpoints switch reaches it.
 */
public class VPointsManager implements TwoMultiBannersAndInterstitialGeneric.AdClient {
	/**
	 * Receives the number of unclaimed rewards, for example to show a badge.
	 */
	public interface VPointsClient {
		void updateNotifCount(int count);
	}

	static final String PREF_UNCLAIMED = "vpoints_unclaimed";
	static final String PREF_CLAIMED = "vpoints_claimed";

	Activity parentActivity;
	SharedPreferences prefs;
	VPointsClient client = null;
	/**
	 * Stays on until setVPointsEnabled(false) is called.
	 */
	boolean vpointsEnabled = true;

	public VPointsManager(Activity activity, TwoMultiBannersAndInterstitialGeneric helper) {
		parentActivity = activity;
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		if (helper != null) helper.setAdClient(this);
	}

	@Override
	public void setVPointsEnabled(boolean enable) {
		vpointsEnabled = enable;
	}

	@Override
	public void setSessionMEnabled(boolean enable) {
		// this app has no SessionM to switch
	}

	public void setClient(VPointsClient client) {
		this.client = client;
	}

	JSONArray getUnclaimed() {
		try {
			// A missing pref reads as an empty array, and unparsable text also gives an empty
			// array, so callers never get a JSONException.
			return new JSONArray(prefs.getString(PREF_UNCLAIMED, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	public int getNumUnclaimed() {
		return getUnclaimed().length();
	}

	public void earnAchv(String achv) {
		if (!vpointsEnabled) return;
		// Duplicates are kept, so earning the same name twice stores two rewards; commit writes at
		// once. The client is not notified here.
		prefs.edit().putString(PREF_UNCLAIMED, getUnclaimed().put(achv).toString()).commit();
	}

	public void rewardUserActivity() {
		if (!vpointsEnabled) return;
		// Only announces the reward; the count sent to the client is read from the stored
		// unclaimed list, which this method leaves unchanged.
		Toast.makeText(parentActivity, "You earned a VPoints reward! Tap VPoints to claim it.", Toast.LENGTH_SHORT).show();
		notifyClient();
	}

	void notifyClient() {
		if (client != null) client.updateNotifCount(getNumUnclaimed());
	}

	public void showPortal() {
		if (!vpointsEnabled) return;
		JSONArray unclaimed = getUnclaimed();
		// Taken when the portal opens and captured by the Claim listener, together with count
		// below.
		final int claimed = prefs.getInt(PREF_CLAIMED, 0);
		if (unclaimed.length() == 0) {
			Utils.showDialogBoxMsgWithPNButtons(parentActivity, "VPoints",
					"You have no unclaimed rewards.\nClaimed so far: " + claimed, "Close", null, null, null);
			return;
		}
		StringBuilder msg = new StringBuilder("Unclaimed rewards:\n");
		for (int i = 0; i < unclaimed.length(); i++) msg.append(unclaimed.optString(i)).append('\n');
		msg.append("Claimed so far: ").append(claimed);
		final int count = unclaimed.length();
		Utils.showDialogBoxMsgWithPNButtons(parentActivity, "VPoints", msg.toString(), "Claim",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// For example, 2 unclaimed and 3 claimed store 5, and removing the list
						// makes getNumUnclaimed return 0 before the client is told.
						prefs.edit().putInt(PREF_CLAIMED, claimed + count).remove(PREF_UNCLAIMED).commit();
						notifyClient();
					}
				}, "Close", null);
	}
}
