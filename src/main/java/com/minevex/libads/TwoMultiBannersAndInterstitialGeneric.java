/*
 * Coordinates two multi-banner ad slots and two interstitial ad slots for one Activity, passing
 * provider IDs, orders and passthru maps, layouts and lifecycle events down to each slot. Setup
 * runs either at once through setupAds() or, after initConfigFromServer, only once the server
 * config has been fetched, when its point-system flags, delay and message settings are applied
 * before the slots are set up. Banner refreshes asked for before setup are held as pending and
 * replayed when setup completes, and every refresh is throttled by a minimum interval. A pausable
 * countdown timer checks every few seconds and forces a banner refresh when none has happened
 * within the maximum wait. Setup may also show a server-supplied message dialog linking to an app
 * or a web page.
 */
package com.minevex.libads;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.minevex.utils.CountDownTimerWithPause;
import com.minevex.utils.Utils;

import java.util.HashMap;
import java.util.Random;

public class TwoMultiBannersAndInterstitialGeneric {
	public interface AdClient {
		public void setSessionMEnabled(boolean enable);
		public void setVPointsEnabled(boolean enable);
	}
	AdClient adClient = null;
	
	public enum AMAZON_AD_MODE {BOTH_AMAZON, BOTTOM_AMAZON, TOP_AMAZON, NO_AMAZON};
	boolean isRefreshPending = false;
	boolean isSetupComplete = false;

    MultiBannerAdSlot adslot1;
    MultiBannerAdSlot adslot2;
    InterstitialAdSlot interstitialAdSlot;
    InterstitialAdSlot interstitialvAdSlot;
    
    boolean isAdSlot1Enabled = true, isAdSlot2Enabled = true;
    boolean interstitialEnabled = true, interstitialvEnabled = true;
    int minRefreshAdsInterval = 5;
    long lastRefreshTimeInMillis = 0;
    boolean deepClean = false;
    
    /**
     * Periodic watchdog: each tick compares the time since the last successful banner refresh with
     * the maximum wait and calls refreshAds when it is exceeded. Because refreshAds still applies
     * its own throttle and setup check, a forced refresh may be deferred or skipped. The forced
     * refresh itself goes no further than that.
     */
    class MyAdTimer extends CountDownTimerWithPause {
		public MyAdTimer(long startTime, long interval) {
			super(startTime, interval);
		}
		
		public void onFinish() {}
		
		public void onTick(long millisUntilFinished) {
			// local is set to this in the constructor, so the check only matters if a tick arrives
			// before that assignment.
			if(local != null) {
				long curTime = System.currentTimeMillis();
	    		// A maximum wait of 0 disables forcing. Example: a 20000 ms wait with the last
	    		// refresh 21000 ms ago refreshes on this tick.
	    		if((local.maxWaitForBannerRefreshInMillis > 0) && 
	    			((curTime-local.lastRefreshTimeInMillis) > local.maxWaitForBannerRefreshInMillis)) {
					local.refreshAds();
				}
		    }
		}
	}
	MyAdTimer timer = null;
    /**
     * The timer only serves to deliver ticks every TIMER_CHECK_INTERVAL ms, and onFinish does
     * nothing.
     */
    long TIMER_TIME = 3600000; //Just a large number, does not matter
    long TIMER_CHECK_INTERVAL = 5000; //every 5 seconds
    /**
     * 5000 * 4 gives a default of 20000 ms. The constructor passes this as 20 seconds to
     * setMaxWaitForBannerRefresh, which starts the timer.
     */
    long maxWaitForBannerRefreshInMillis = TIMER_CHECK_INTERVAL*4;
    TwoMultiBannersAndInterstitialGeneric local = null;
    TwoBannersAndInterstitialConfig serverConfig = null;
    Activity parentActivity = null;
    
    Random rand;
    
    /**
     * Creates all four slots eagerly, so the setters below can be called on them before setupAds.
     * The timer also starts here, before any setup.
     */
    public TwoMultiBannersAndInterstitialGeneric(Activity activity) {
    	local = this;
    	parentActivity = activity;
    	rand = new Random();
        
        adslot1 = new MultiBannerAdSlot(activity);
        adslot2 = new MultiBannerAdSlot(activity);
        interstitialAdSlot = new InterstitialAdSlot(activity);
        interstitialvAdSlot = new InterstitialAdSlot(activity);
        setMaxWaitForBannerRefresh(maxWaitForBannerRefreshInMillis / 1000);
    }
    
    public void setAdClient(AdClient ac) {
    	adClient = ac;
    }
    
    public void setDeepClean(boolean deepClean) {
    	this.deepClean = deepClean;
    }
    
    public void setMinRefreshAdsInterval(int interval) {
    	minRefreshAdsInterval = interval;
    }
    
    public void setDelay1(int interval) {
    	if(interstitialAdSlot != null) interstitialAdSlot.setDelay1(interval);
    	if(interstitialvAdSlot != null) interstitialvAdSlot.setDelay1(interval);
    }
    
    /**
     * Replaces any running timer. A value of 0 cancels the old timer and starts no new one, so no
     * refresh is forced.
     */
    public void setMaxWaitForBannerRefresh(long maxWaitInSecs) {
    	maxWaitForBannerRefreshInMillis = maxWaitInSecs * 1000;
    	if(timer != null) timer.cancel();
    	if(maxWaitInSecs != 0) {
    		timer = new MyAdTimer(TIMER_TIME, TIMER_CHECK_INTERVAL);
    		timer.start();
    	}
    }
    
    public void setAdSlot1Enabled(boolean enabled) {
    	isAdSlot1Enabled = enabled;
    	if(adslot1 != null) adslot1.setEnabled(enabled);
    }
    
    public void setAdSlot2Enabled(boolean enabled) {
    	isAdSlot2Enabled = enabled;
    	if(adslot2 != null) adslot2.setEnabled(enabled);
    }
    
    public void setInterstitialEnabled(boolean enabled) {
    	interstitialEnabled = enabled;
    }
    
    public void setInterstitialvEnabled(boolean enabled) {
    	interstitialvEnabled = enabled;
    }
    
    /**
     * Setters without a suffix target banner slot 1, those ending in 2 target slot 2, and those
     * with Interstitial and Interstitialv target the two interstitial slots.
     */
    public void setProviderId(AdSlot.Provider provider, String providerId) {
    	adslot1.setProviderId(provider, providerId);
    }
    
    public void setProviderId2(AdSlot.Provider provider, String providerId) {
    	adslot2.setProviderId(provider, providerId);
    }
    
    public void setInterstitialProviderId(AdSlot.Provider provider, String providerId) {
    	interstitialAdSlot.setProviderId(provider, providerId);
    }
    
    public void setInterstitialvProviderId(AdSlot.Provider provider, String providerId) {
    	interstitialvAdSlot.setProviderId(provider, providerId);
    }

    public void setProviderPassthru(HashMap<AdSlot.Provider, Integer> map) {
    	adslot1.setProviderPassThru(map);
    }
    
    public void setProviderPassthru2(HashMap<AdSlot.Provider, Integer> map) {
    	adslot2.setProviderPassThru(map);
    }
    
    public void setInterstitialProviderPassthru(HashMap<AdSlot.Provider, Integer> map) {
    	interstitialAdSlot.setProviderPassThru(map);
    }
    
    public void setInterstitialvProviderPassthru(HashMap<AdSlot.Provider, Integer> map) {
    	interstitialvAdSlot.setProviderPassThru(map);
    }
    
    /**
     * Sets the same ID on both banner slots and the first interstitial slot, but not on the second
     * interstitial slot.
     */
    public void setAmazonId(String providerId) {
    	setProviderId(AdSlot.Provider.AMAZON, providerId);
    	setProviderId2(AdSlot.Provider.AMAZON, providerId);
    	setInterstitialProviderId(AdSlot.Provider.AMAZON, providerId);
    }
    
    public void setAmazonAdMode(AMAZON_AD_MODE amazonAdMode) {
    }
    
    public void setGoogleBannerId(String googleId) {
    	setProviderId(AdSlot.Provider.GOOGLE, googleId);
    }
    
    public void setGoogleBannerId2(String googleId) {
    	setProviderId2(AdSlot.Provider.GOOGLE, googleId);
    }
    
    public void setGoogleInterstitialId(String googleId) {
    	setInterstitialProviderId(AdSlot.Provider.GOOGLE, googleId);
    }
    
    public void setMMId(String mmId) {
    	setProviderId(AdSlot.Provider.MILLENIAL_MEDIA, mmId);
    }
    
    public void setMMId2(String mmId) {
    	setProviderId2(AdSlot.Provider.MILLENIAL_MEDIA, mmId);
    }
    
    public void setMMInterstitialId(String mmId) {
    	setInterstitialProviderId(AdSlot.Provider.MILLENIAL_MEDIA, mmId);
    }
    
    public void setGoogleTopDominant(boolean topDominant) {
    }
    
    public void setAdLayout(LinearLayout adLayout) {
    	adslot1.setAdLayout(adLayout);
    }
    
    public void setAdLayout2(LinearLayout adLayout) {
    	adslot2.setAdLayout(adLayout);
    }
    
    public void setProviderOrder(AdSlot.Provider[] ids) {
    	adslot1.setProviderOrder(ids);
    }
    
    public void setProviderOrder2(AdSlot.Provider[] ids) {
    	adslot2.setProviderOrder(ids);
    }
    
    public void setInterstitialProviderOrder(AdSlot.Provider[] ids) {
    	interstitialAdSlot.setProviderOrder(ids);
    }
    
    public void setInterstitialvProviderOrder(AdSlot.Provider[] ids) {
    	interstitialvAdSlot.setProviderOrder(ids);
    }
    
    public void setupAds() {
    	setupAds(false);
    }

    public void setupAds(boolean useConfig) {
    	// With a server config, the slots wait for it: its fetch calls setupAds(true). Without one,
    	// the no-argument setupAds sets them up at once.
    	if(useConfig || (serverConfig == null)) {
    		handlePointSystems();
    		handlePreSetupParams();
    		
	    	// Only enabled slots are set up. The enabled flags should be set before this point,
	    	// because refresh and lifecycle calls skip disabled slots.
	    	if(isAdSlot1Enabled) adslot1.setupAds();
	    	if(isAdSlot2Enabled) adslot2.setupAds();
	    	if(interstitialEnabled) interstitialAdSlot.setupAds();
	    	if(interstitialvEnabled) interstitialvAdSlot.setupAds();
	    	// The flag is set before the pending refresh is replayed, so refreshAds runs now
	    	// instead of deferring again.
	    	isSetupComplete = true;
	    	if(isRefreshPending) refreshAds();
	    	handleSMsgApp();
    	}
    }
    
    /**
     * Both flags are pushed to the client only when a server config and a client both exist.
     * Otherwise the client is left untouched.
     */
    public void handlePointSystems() {
    	if((serverConfig != null) && (adClient != null)) 
    		adClient.setVPointsEnabled(serverConfig.isVPointsEnabled());
    	if((serverConfig != null) && (adClient != null)) 
    		adClient.setSessionMEnabled(serverConfig.isSessionMEnabled());
    }
    
    /**
     * -1 means the config gave no delay, so the interstitials keep their own. This runs before the
     * slots' setupAds so the delay is in place when they start.
     */
    public void handlePreSetupParams() {
    	int delay1 = (serverConfig != null) ? serverConfig.getDelay1() : -1;
		if(delay1 != -1) {
			setDelay1(delay1);
		}
    }
    
    /**
     * The minimum refresh interval from the config is applied even when no message is shown.
     */
    public void handleSMsgApp() {
    	if(serverConfig != null) {
	    	final String title = serverConfig.getSTitle();
	    	final String msg = serverConfig.getSMsg();
			final String app = serverConfig.getSApp();
			// Each flag is computed in a temporary and then copied into a final, because the click
			// listeners below capture it.
			boolean tempIsApp = false;
			if((app != null) && !app.equals("")) tempIsApp = true;
			final boolean isApp = tempIsApp;
			final String link = serverConfig.getSLink();
			boolean tempIsLink = false;
			if((link != null) && !link.equals("")) tempIsLink = true;
			final boolean isLink = tempIsLink;
			int freq = serverConfig.getSFreq();
			int minRefresh = serverConfig.getMinRefresh();
			if(minRefresh != -1) {
				setMinRefreshAdsInterval(minRefresh);
			}
			if(msg != null && !msg.equals("")) {
				// nextInt(100) yields 0 to 99, so freq acts as a percentage. A freq of 30 shows
				// the dialog on about 30% of setups, 0 never shows it, and 100 or more always
				// shows it.
				int random = rand.nextInt(100);
				if(random < freq) {
		    		String pButtonText = serverConfig.getSButtonText();
		    		// An app target takes precedence over a link when both are set, both for the
		    		// button text and for the click action.
		    		if(pButtonText == null) pButtonText = isApp ? "Get App" : (isLink ? "Let's Go" : "Got it");
	    			String nButtonText = null;
	    			// The negative button text stays null when there is no app or link to offer.
	    			if(isApp || isLink) nButtonText = "Later";
	    			Utils.showDialogBoxMsgWithPNButtons(parentActivity, title, msg, pButtonText,
    					new DialogInterface.OnClickListener() {
	    					@Override
	    					public void onClick(DialogInterface dialog, int which) {
	    						if(dialog != null) dialog.dismiss();
	    						if(isApp) {
	    		    				Utils.showApp(false, parentActivity, app);
	        					} else if (isLink) {
	        						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
	        						parentActivity.startActivity(browserIntent);
		    					}
	    					}
	    				}, nButtonText, 
    					new DialogInterface.OnClickListener() {
	    					@Override
	    					public void onClick(DialogInterface dialog, int which) {
	    						if(dialog != null) dialog.dismiss();
	    					}
	    				});
				}
			}
    	}
    }
    
    /**
     * Before setup, the request is only recorded, and setupAds replays it. The pending flag is
     * never cleared here.
     */
    public void refreshAds() {
    	if(!isSetupComplete) {
    		isRefreshPending = true;
    	} else {
    		long curTime = System.currentTimeMillis();
    		// The interval is in seconds, and the multiplication uses 1000L to stay in long
    		// arithmetic. Example: with 5 s and the last refresh 3000 ms ago, 3000 < 5000 so the
    		// call returns without updating the timestamp. The initial timestamp of 0 lets the
    		// first refresh through. An interval of 0 or less disables throttling.
    		if(minRefreshAdsInterval > 0) {
    			if((curTime-lastRefreshTimeInMillis) < minRefreshAdsInterval*1000L) {
    				return;
    			}
    		}
    		// The timestamp is recorded only for refreshes that pass, and the timer measures its
    		// maximum wait from it.
    		lastRefreshTimeInMillis = curTime;
    		if(isAdSlot1Enabled) adslot1.refreshAds();
    		if(isAdSlot2Enabled) adslot2.refreshAds();
    	}
    }
    
    /**
     * Unlike refreshAds, a call made before setup is dropped rather than queued.
     */
    public void refreshIntersitialAd() {
    	if(interstitialEnabled && isSetupComplete) interstitialAdSlot.refreshAds();
    }
    
    public void refreshIntersitialvAd() {
    	if(interstitialvEnabled && isSetupComplete) interstitialvAdSlot.refreshAds();
    }
    
    /**
     * Both auto-show overloads drive only the first interstitial slot, and startVAutoShow drives
     * the second.
     */
    public void startAutoShow(int intervalInSecs) {
    	if(interstitialAdSlot != null) interstitialAdSlot.startAutoShow(intervalInSecs);
    }
    
    public void startAutoShow(int intervalInSecs, Runnable runnable) {
    	if(interstitialAdSlot != null) interstitialAdSlot.startAutoShow(intervalInSecs, runnable);
    }
    
    public void startVAutoShow(int intervalInSecs, Runnable runnable) {
    	if(interstitialvAdSlot != null) interstitialvAdSlot.startAutoShow(intervalInSecs, runnable);
    }
    
    public int getAutoShown() {
    	int count = 0;
    	if(interstitialAdSlot != null) count = interstitialAdSlot.getAutoShown();
    	return count;
    }
    
    public int getVAutoShown() {
    	int count = 0;
    	if(interstitialvAdSlot != null) count = interstitialvAdSlot.getAutoShown();
    	return count;
    }
    
    /**
     * Each lifecycle method forwards only to slots that are currently enabled. The timer is
     * resumed or paused along with them, so the banner watchdog does not tick while paused.
     */
    public void onResume() {
    	if(isAdSlot1Enabled) adslot1.onResume();
    	if(isAdSlot2Enabled) adslot2.onResume();
    	if(interstitialEnabled) interstitialAdSlot.onResume();
    	if(interstitialvEnabled) interstitialvAdSlot.onResume();
    	if(timer != null) timer.resume();
    }
    
    public void onPause() {
    	if(isAdSlot1Enabled) adslot1.onPause();
    	if(isAdSlot2Enabled) adslot2.onPause();
    	if(interstitialEnabled) interstitialAdSlot.onPause();
    	if(interstitialvEnabled) interstitialvAdSlot.onPause();
    	if(timer != null) timer.pause();
    }
    
    public void onStop() {
    	if(isAdSlot1Enabled) adslot1.onStop();
    	if(isAdSlot2Enabled) adslot2.onStop();
    	if(interstitialEnabled) interstitialAdSlot.onStop();
    	if(interstitialvEnabled) interstitialvAdSlot.onStop();
    	// onStop cancels the timer but keeps the reference, while onDestroy also clears it.
    	if(timer != null) timer.cancel();
    }
    
	/**
	 * Any exception from slot teardown or cache trimming is caught and printed, so it does not
	 * reach the caller. With deepClean, files are trimmed as well as the cache.
	 */
	public void onDestroy(Context context) {
		try {
			onDestroy();
			Utils.trimAndroidCache(context);
			if(deepClean) Utils.trimAndroidFiles(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    public void onDestroy() {
    	if(isAdSlot1Enabled) adslot1.onDestroy();
    	if(isAdSlot2Enabled) adslot2.onDestroy();
    	if(interstitialEnabled) interstitialAdSlot.onDestroy();
    	if(interstitialvEnabled) interstitialvAdSlot.onDestroy();
    	if(timer != null) {
    		timer.cancel();
    		timer = null;
    	}
    }
    
    public void setVerticalAdLayers(int numLayers) {
    	if(isAdSlot1Enabled) adslot1.setVerticalAdLayers(numLayers);
    }
    
    public void setVerticalAdLayers2(int numLayers) {
    	if(isAdSlot2Enabled) adslot2.setVerticalAdLayers(numLayers);
    }
    
    public void initConfigFromServer(String packageName) {
    	initConfigFromServer(packageName, false);
    }
    
    public void initConfigFromServer(String packageName, boolean testMode) {
    	initConfigFromServer(packageName, testMode, null);
    }
    
    /**
     * An explicit config URL takes precedence, in which case testMode is not applied. serverConfig
     * is assigned before the fetch, so a plain setupAds() call made meanwhile does nothing.
     */
    public void initConfigFromServer(String packageName, boolean testMode, String configFileUrl) {
    	serverConfig = new TwoBannersAndInterstitialConfig(this, packageName);
    	if(configFileUrl != null) {
    		serverConfig.setConfigFileUrl(configFileUrl);
    	} else {
    		serverConfig.setTestMode(testMode);
    	}
    	serverConfig.fetchApplyConfigAndSetupAds();
    }
    
    /**
     * heightUsed is subtracted from the full display height in pixels. Example: 1920 - 1200 leaves
     * 720. If each slot can use 250, slot 2 takes 250 (470 left), then slot 1 takes 250 (220
     * left), and then the loop continues until canUtilizeHeight returns 0.
     */
    public void addVerticalAdLayers(Activity parent, int heightUsed) {
    	DisplayMetrics dm = parent.getResources().getDisplayMetrics();
	    int width = dm.widthPixels;
	    int height = dm.heightPixels;
	    int remainingSpaceInPx = height - heightUsed;
	    // Fill the remaining height by adding layers alternately to slot 2 and slot 1
	    MultiBannerAdSlot curSlot = adslot2;
	    while(remainingSpaceInPx > 0) {
	    	int canUtilize = curSlot.canUtilizeHeight(remainingSpaceInPx);
	    	// A slot that can use none of the remaining height ends the loop. Without this check
	    	// the loop would spin forever on a positive remainder.
	    	if(canUtilize == 0) break;
	    	remainingSpaceInPx -= canUtilize;
	    	curSlot.addVerticalAdLayer();
	    	if(curSlot == adslot2) curSlot = adslot1; 
	    	else curSlot = adslot2; 
	    }
    }
}
