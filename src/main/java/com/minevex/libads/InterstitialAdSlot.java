/*
 * Runs one interstitial ad slot that tries an ordered chain of ad networks and shows the first one
 * with an ad ready. setProviderOrder links the providers into a chain that starts and ends at
 * Provider.NONE. setupAds then creates an ad object for each listed provider, starts its first
 * load, and records the first provider whose object exists. refreshAds walks the chain on the UI
 * thread, optionally gating each provider by a percentage roll, and each show attempt queues a
 * reload. Network listeners call back into the load, fail and dismiss methods, which drive
 * auto-show rounds until a count runs out. setupAds must run before refreshAds, since the chain
 * map and ad objects are built there.
 */
package com.minevex.libads;

import android.app.Activity;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.video.Video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class InterstitialAdSlot implements AdSlot {
    /**
     * Used whenever setProviderOrder gets a null or empty array, and by setupAds when no order was
     * set.
     */
    static final Provider[] defaultProviderOrder = {Provider.AMAZON, Provider.GOOGLE, Provider.MULTIBANNER_INTERSTITIAL, Provider.AMAZON_ASSOC};

    /**
     * Passed to the Amazon ad's setTimeout when the object is built in setupAds, so changes after
     * setupAds have no effect on it.
     */
    public int AMZN_AD_TIMEOUT = 7000;
    /**
     * Shared by the Smaato interstitial and video objects, and read only while they are created.
     */
    public int SMAATO_PUBLISHER_ID = 0;
    /**
     * Set true by onResume and false by onDestroy.
     */
    public boolean incrementProviderCounts = true;

    /**
     * Holds the id string handed to each network when its object is created. SMAATO and
     * SMAATO_VIDEO ids go through Integer.parseInt, so a non-numeric id throws
     * NumberFormatException in setupAds.
     */
    HashMap<Provider, String> providerIdMap;
    /**
     * Holds each provider's chance out of 100 of being tried in refreshAds, where a provider with
     * no entry is always tried. With 30, nextInt(100) must land on 0 to 29 for the provider to be
     * tried; 0 skips it every time, and 100 or more always tries it.
     */
    HashMap<Provider, Integer> providerPassThruMap;

    Activity parentActivity;

    Random rand;

    AmazonAdListener amznAdListener;
    GoogleAdListener googAdListener;
    SmaatoAdListener smaatoAdListener;
    MultiBannerInterstitialAdListener multiBannerInterstitialAdListener;
    FANAdListener fanAdListener, fanAdListener2;
    WebAdListener webadListener;
    ConversantAdListener conversantAdListener;
    AOLAdListener aolAdListener;
    SmaatoVideoAdListener smaatoVideoAdListener;
    NexageAdListener nexageAdListener;
    AerservAdListener aerservAdListener;

    /**
     * An ad object stays null while its provider is not in the order list; getViewForProvider
     * hands these back, and null means "not available".
     */
    InterstitialAd amznInterstitialAd;
    com.google.android.gms.ads.InterstitialAd googInterstitialAd;
    Interstitial smaatoInterstitialAd;
    Video smaatoVideoAd;
    MultiBannerInterstitialAd multiBannerInterstitialAd;
    com.facebook.ads.InterstitialAd fanInterstitialAd, fanInterstitialAd2;
    WebInterstitialAd webInterstitialAd;
    AmazonAssociatesInterstitialAd amznassocInterstitialAd;
    NexageInterstitialAd nexageInterstitialAd;
    HouseInterstitialAd houseInterstitialAd;

    HashMap<Provider, Integer> providerCalledCountMap, providerLoadedCountMap, providerDisplayedCountMap, providerFailedCountMap;

    ArrayList<Provider> providers;
    /**
     * Forms a chain such as NONE to first, each provider to the next, and last back to NONE, which
     * both setupAds and refreshAds follow.
     */
    HashMap<Provider, Provider> nextProviderMap;
    Provider currentlyLoadedProvider;
    /**
     * Auto-show state: autoShowCount is the number of dismissals left, and autoShown counts
     * dismissals of ads that were really shown.
     */
    boolean bAutoShow = false;
    int DEFAULT_AUTO_SHOWCOUNT = 3;
    int autoShowCount = DEFAULT_AUTO_SHOWCOUNT;
    /**
     * Handed to the multi-banner and web ad objects through setDelay when they are created.
     */
    int delay1 = 4;
    Runnable autoShowCallback = null;
    int autoShown = 0;

    /**
     * Default ids go in right away, so later setProviderId calls override them; providers and
     * nextProviderMap stay null until setProviderOrder or setupAds runs.
     */
    public InterstitialAdSlot(Activity activity) {
        setParentActivity(activity);

        providerIdMap = new HashMap<>();
        providerPassThruMap = new HashMap<>();

        bAutoShow = false;
        rand = new Random();

        providerCalledCountMap = new HashMap<>();
        providerLoadedCountMap = new HashMap<>();
        providerDisplayedCountMap = new HashMap<>();
        providerFailedCountMap = new HashMap<>();

        setupDefaultProviderIds();
    }

    /**
     * Only ad objects created after this call see the new value, because delay1 is read during
     * creation.
     */
    public void setDelay1(int delay) {
        this.delay1 = delay;
    }

    public void setupDefaultProviderIds() {
        providerIdMap.put(Provider.AMAZON, "YOUR_AMAZON_APP_KEY");
        providerIdMap.put(Provider.GOOGLE, "YOUR_GOOGLE_AD_UNIT_ID");
        providerIdMap.put(Provider.FAN, "YOUR_FAN_PLACEMENT_ID");
        providerIdMap.put(Provider.FAN2, "YOUR_FAN_PLACEMENT_ID");
        providerIdMap.put(Provider.MULTIBANNER_INTERSTITIAL, "");
        providerIdMap.put(Provider.HOUSE_ADS, "interstitial1");
    }

    /**
     * A null id is ignored. Setting the AMAZON id copies the same value to AMAZON_ASSOC, so both
     * share one key.
     */
    public void setProviderId(final Provider p, final String id) {
        if (id != null) {
            providerIdMap.put(p, new String(id));
            if(p == Provider.AMAZON) {
                providerIdMap.put(Provider.AMAZON_ASSOC, id);
            }
        }
    }

    public String getProviderId(final Provider p) {
        return providerIdMap.get(p);
    }

    private void setParentActivity(final Activity activity) {
        parentActivity = activity;
    }

    /**
     * For [GOOGLE, FAN] this gives providers [GOOGLE, FAN] and the links NONE to GOOGLE, GOOGLE to
     * FAN, and FAN to NONE. With duplicates, later links overwrite earlier ones: [A, B, A] ends
     * with A linked to NONE, so B drops out of the chain, yet A is created twice.
     */
    public void setProviderOrder(final Provider[] list) {
        if ((list == null) || (list.length == 0)) {
            setProviderOrder(defaultProviderOrder);
            return;
        }

        providers = new ArrayList<Provider>();
        nextProviderMap = new HashMap<Provider, Provider>();
        Provider curP = Provider.NONE;
        nextProviderMap.put(curP, list[0]);
        providers.add(list[0]);
        for (int i = 0; i < list.length - 1; i++) {
            providers.add(list[i + 1]);
            nextProviderMap.put(list[i], list[i + 1]);
        }
        nextProviderMap.put(list[list.length - 1], Provider.NONE);
    }

    /**
     * Stores the given map itself rather than a copy. A null argument keeps the previous map.
     */
    public void setProviderPassThru(final HashMap<Provider, Integer> passthru) {
        if (passthru != null) {
            providerPassThruMap = passthru;
        }
    }

    /**
     * Returns null for NONE, for providers with no case here, and for providers whose object was
     * never created; setupAds reads null as "skip this one".
     */
    Object getViewForProvider(final Provider p) {
        Object o = null;
        switch (p) {
            case AMAZON:
                o = amznInterstitialAd;
                break;

            case GOOGLE:
                o = googInterstitialAd;
                break;

            case AMAZON_ASSOC:
                o = amznassocInterstitialAd;
                break;

            case SMAATO:
                o = smaatoInterstitialAd;
                break;

            case MULTIBANNER_INTERSTITIAL:
                o = multiBannerInterstitialAd;
                break;

            case NEXAGE:
                o = nexageInterstitialAd;
                break;

            case HOUSE_ADS:
                o = houseInterstitialAd;
                break;

            case FAN:
                o = fanInterstitialAd;
                break;

            case FAN2:
                o = fanInterstitialAd2;
                break;

            case WEBADS:
                o = webInterstitialAd;
                break;

            case SMAATO_VIDEO:
                o = smaatoVideoAd;
                break;

        }
        return o;
    }

    private void createAdObjects() {
        for (final Provider p : providers) {
            createAdObjectForProvider(p);
        }
    }

    /**
     * Builds the network's ad object, attaches a listener that reports back to this slot, then
     * starts the first load at once. Calling it again replaces the previous object and listener.
     */
    private void createAdObjectForProvider(final Provider p) {
        String id = providerIdMap.get(p);
        switch (p) {
            case AMAZON:
                amznAdListener = new AmazonAdListener(this);
                // The Amazon app key goes through the static AdRegistration before the ad object
                // is built.
                AdRegistration.setAppKey(id);
                amznInterstitialAd = new InterstitialAd(parentActivity);
                amznInterstitialAd.setListener(amznAdListener);
                amznInterstitialAd.setTimeout(AMZN_AD_TIMEOUT);
                break;

            case GOOGLE:
                googAdListener = new GoogleAdListener(this);
                googInterstitialAd = new com.google.android.gms.ads.InterstitialAd(parentActivity);
                googInterstitialAd.setAdUnitId(id);
                googInterstitialAd.setAdListener(googAdListener);
                break;

            case SMAATO:
                smaatoInterstitialAd = new Interstitial(parentActivity);
                smaatoInterstitialAd.getAdSettings().setPublisherId(SMAATO_PUBLISHER_ID);
                smaatoInterstitialAd.getAdSettings().setAdspaceId(Integer.parseInt(id));
                smaatoAdListener = new SmaatoAdListener(this);
                smaatoInterstitialAd.setInterstitialAdListener(smaatoAdListener);
                break;

            case MULTIBANNER_INTERSTITIAL:
                multiBannerInterstitialAdListener = new MultiBannerInterstitialAdListener(this);
                multiBannerInterstitialAd = new MultiBannerInterstitialAd(parentActivity, multiBannerInterstitialAdListener);
                multiBannerInterstitialAd.setId(id);
                multiBannerInterstitialAd.setDelay(delay1);
                multiBannerInterstitialAd.setupAds();
                break;

            case HOUSE_ADS:
                houseInterstitialAd = new HouseInterstitialAd(parentActivity);
                houseInterstitialAd.setListener(new HouseAdListener(this));
                houseInterstitialAd.setupAds();
                break;

            case FAN:
                fanAdListener = new FANAdListener(this);
                fanInterstitialAd = new com.facebook.ads.InterstitialAd(parentActivity, id);
                fanInterstitialAd.setAdListener(fanAdListener);
                break;

            case FAN2:
                fanAdListener2 = new FANAdListener(this);
                fanInterstitialAd2 = new com.facebook.ads.InterstitialAd(parentActivity, id);
                fanInterstitialAd2.setAdListener(fanAdListener2);
                break;

            case WEBADS:
                webadListener = new WebAdListener(this);
                webInterstitialAd = new WebInterstitialAd(parentActivity);
                webInterstitialAd.setDelay(delay1);
                webInterstitialAd.setListener(webadListener);
                break;

            case SMAATO_VIDEO:
                smaatoVideoAd = new Video(parentActivity);
                smaatoVideoAd.getAdSettings().setPublisherId(SMAATO_PUBLISHER_ID);
                smaatoVideoAd.getAdSettings().setAdspaceId(Integer.parseInt(id));

                smaatoVideoAdListener = new SmaatoVideoAdListener(this);
                smaatoVideoAd.setVastAdListener(smaatoVideoAdListener);
                break;

        }

        // Every created provider is counted as called and asked to load here, so ads can be ready
        // by the first refreshAds.
        loadAdForProvider(p);
    }

    /**
     * Returns null for a null provider and for providers without a case here, including HOUSE_ADS,
     * whose listener is not kept in a field. onAdLoadedForProvider treats null the same as a
     * listener of another type.
     */
    public Object getListenerForProvider(final Provider p) {
        Object o = null;
        if (p != null) {
            switch (p) {
                case AMAZON:
                    o = amznAdListener;
                    break;

                case GOOGLE:
                    o = googAdListener;
                    break;

                case SMAATO:
                    o = smaatoAdListener;
                    break;

                case MULTIBANNER_INTERSTITIAL:
                    o = multiBannerInterstitialAdListener;
                    break;

                case FAN:
                    o = fanAdListener;
                    break;

                case FAN2:
                    o = fanAdListener2;
                    break;

                case CONVERSANT:
                    o = conversantAdListener;
                    break;

                case WEBADS:
                    o = webadListener;
                    break;

                case AOL:
                    o = aolAdListener;
                    break;

                case SMAATO_VIDEO:
                    o = smaatoVideoAdListener;
                    break;

            }
        }
        return o;
    }

    /**
     * The called count goes up for any non-null provider, including ones with no load case, such
     * as MULTIBANNER_INTERSTITIAL, which prepares itself through setupAds at creation.
     */
    public void loadAdForProvider(final Provider p) {
        if (p != null) {
            updateProviderCalledCount(p);
            switch (p) {
                case AMAZON:
                    AdTargetingOptions adTargetingOptions = new AdTargetingOptions();
                    // enableGeoLocation returns the options object, so the result is assigned back
                    // before loadAd uses it.
                    adTargetingOptions = adTargetingOptions.enableGeoLocation(true);
                    amznInterstitialAd.loadAd(adTargetingOptions);
                    break;

                case GOOGLE:
                    AdRequest.Builder adreqb = new AdRequest.Builder();
                    googInterstitialAd.loadAd(adreqb.build());
                    break;

                case SMAATO:
                    smaatoInterstitialAd.asyncLoadNewBanner();
                    break;

                case HOUSE_ADS:
                    houseInterstitialAd.loadNewAd();
                    break;

                case FAN:
                    fanInterstitialAd.loadAd();
                    break;

                case FAN2:
                    fanInterstitialAd2.loadAd();
                    break;

                case WEBADS:
                    webInterstitialAd.loadNewAd();
                    break;

                case SMAATO_VIDEO:
                    smaatoVideoAd.asyncLoadNewBanner();
                    break;
            }
        }
    }

    /**
     * Amazon reports success through showAd's own return value; every other provider is shown only
     * after its ready or loaded check passes. Only a successful show raises the displayed count.
     */
    public boolean showAdForProvider(final Provider p) {
        boolean b = false;
        if (p != null) {
            switch (p) {
                case AMAZON:
                    b = amznInterstitialAd.showAd();
                    break;

                case GOOGLE:
                    b = googInterstitialAd.isLoaded();
                    if (b) {
                        googInterstitialAd.show();
                    }
                    break;

                case SMAATO:
                    b = smaatoInterstitialAd.isInterstitialReady();
                    if (b) {
                        smaatoInterstitialAd.show();
                    }
                    break;

                case MULTIBANNER_INTERSTITIAL:
                    b = multiBannerInterstitialAd.isReady();
                    if (b) {
                        multiBannerInterstitialAd.show();
                    }
                    break;

                case HOUSE_ADS:
                    b = houseInterstitialAd.isReady();
                    if (b) {
                        houseInterstitialAd.show();
                    }
                    break;

                case FAN:
                    b = fanInterstitialAd.isAdLoaded();
                    if (b) {
                        fanInterstitialAd.show();
                    }
                    break;

                case FAN2:
                    b = fanInterstitialAd2.isAdLoaded();
                    if (b) {
                        fanInterstitialAd2.show();
                    }
                    break;

                case WEBADS:
                    b = webInterstitialAd.isReady();
                    if (b) {
                        webInterstitialAd.show();
                    }
                    break;

                case SMAATO_VIDEO:
                    b = smaatoVideoAd.isVideoPlayable();
                    if (b) {
                        smaatoVideoAd.show();
                    }
                    break;
            }
            if (b) {
                updateProviderDisplayedCount(p);
            }
        }
        // After every attempt, shown or not, each provider except FAN and FAN2 is asked for a
        // fresh ad; a null provider does nothing there.
        if (p != Provider.FAN && p != Provider.FAN2) {
            loadAdForProvider(p);
        }
        return b;
    }

    public void setupAds() {
        if ((providers == null) || (providers.size() == 0)) {
            setProviderOrder(defaultProviderOrder);
        }
        createAdObjects();

        Provider p = Provider.NONE;
        Object view;
        // Starting from NONE, follows the chain to the first provider that has an object. For the
        // order [AMAZON_ASSOC, GOOGLE], AMAZON_ASSOC has no creation case, so its object is null
        // and GOOGLE is chosen. If no provider has one, the walk ends back at NONE and
        // currentlyLoadedProvider keeps its old value.
        do {
            p = nextProviderMap.get(p);
            view = getViewForProvider(p);
        } while (p != Provider.NONE && view == null);

        if (view != null) currentlyLoadedProvider = p;
    }

    public void refreshAds() {
        // The first provider is the one linked from NONE.
        Provider firstProvider = nextProviderMap.get(Provider.NONE);
        refreshAds(firstProvider);
    }

    /**
     * A null start does nothing. Otherwise the walk runs on the UI thread, from the given provider
     * to the end of the chain, and stops at the first ad actually shown.
     */
    private void refreshAds(final Provider pr) {
        if(pr != null) {
            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Provider p = pr;
                    boolean b = false;
                    while ((p != Provider.NONE) && (!b)) {
                        //Provider passthru:
                        Integer passthru = providerPassThruMap.get(p);
                        if (passthru != null) {
                            int rnd = rand.nextInt(100);
                            if (rnd < passthru) {
                                b = InterstitialAdSlot.this.showAdForProvider(p);
                            }
                        } else {
                            b = InterstitialAdSlot.this.showAdForProvider(p);
                        }
                        p = nextProviderMap.get(p);
                    }
                    // When nothing was shown, a dismissal is reported for NONE so that auto-show
                    // still counts down a round without raising autoShown.
                    if (!b) {
                        //Dispatch dummy onAdDismissed for Provider.NONE, if all providers failed to load ads:
                        InterstitialAdSlot.this.onAdDismissedForProvider(Provider.NONE);
                    }
                }
            });
        }
    }

    /**
     * Each of the four counters passes its own action label and map to the shared
     * updateProviderCount.
     */
    private void updateProviderCalledCount(final Provider p) {
        updateProviderCount(p, "InterstitialCalled", providerCalledCountMap);
    }

    private void updateProviderLoadedCount(final Provider p) {
        updateProviderCount(p, "InterstitialLoaded", providerLoadedCountMap);
    }

    private void updateProviderDisplayedCount(final Provider p) {
        updateProviderCount(p, "InterstitialDisplayed", providerDisplayedCountMap);
    }

    private void updateProviderFailedCount(final Provider p) {
        updateProviderCount(p, "InterstitialFailed", providerFailedCountMap);
    }

    private void updateProviderCount(final Provider p, final String action, final HashMap<Provider, Integer> hash) {
    }

    private void sendProviderCounts() {
    }

    public void onResume() {
        this.incrementProviderCounts = true;
    }

    /**
     * Only the web ad is forwarded the pause; it is skipped when it was never created.
     */
    public void onPause() {
        if(webInterstitialAd != null) {
            webInterstitialAd.onPause();
        }
    }

    public void onStop() {

    }

    /**
     * Clears the count flag before calling sendProviderCounts.
     */
    public void onDestroy() {
        this.incrementProviderCounts = false;
        //Send provider counts:
        sendProviderCounts();
    }

    /**
     * Records the failure only; it does not move on to the next provider.
     */
    @Override
    public void OnAdFailedToLoadForProvider(final Provider p) {
        OnAdFailedToLoadForProvider(p, false);
    }

    @Override
    public void onAdDismissedForProvider(final Provider p) {
        // Dismissals outside auto-show are ignored. With startAutoShow(2), the first dismissal
        // leaves 1 and shows the next round, and the second leaves 0 and calls cancelAutoShow,
        // which runs the callback.
        if(bAutoShow) {
            autoShowCount--;
            if(p != Provider.NONE) autoShown++;

            if (autoShowCount > 0) {
                refreshAds();
            } else {
                cancelAutoShow();
            }
        }
    }

    public void startAutoShow(final int count) {
        startAutoShow(count, null);
    }

    /**
     * A count of 0 becomes DEFAULT_AUTO_SHOWCOUNT, which is 3. A negative count starts nothing,
     * but still resets autoShown and stores the callback, which then runs on the next
     * cancelAutoShow.
     */
    public void startAutoShow(final int count, final Runnable callback) {
        autoShowCount = count;
        if (autoShowCount == 0) {
            autoShowCount = DEFAULT_AUTO_SHOWCOUNT;
        }
        autoShown = 0;

        autoShowCallback = callback;

        if(autoShowCount > 0) {
            bAutoShow = true;
            refreshAds();
        }
    }

    /**
     * Resets the count for the next start and runs the callback at most once, since it is cleared
     * after running.
     */
    public void cancelAutoShow() {
        bAutoShow = false;
        autoShowCount = DEFAULT_AUTO_SHOWCOUNT;
        if(autoShowCallback != null) {
            autoShowCallback.run();
            autoShowCallback = null;
        }
    }

    public int getAutoShown() {
        return autoShown;
    }

    /**
     * With bCallNext, the chain continues from the provider after p. If p is last, the walk starts
     * at NONE, shows nothing, and reports a NONE dismissal. If p is not in the chain, the lookup
     * gives null and nothing is posted.
     */
    public synchronized void OnAdFailedToLoadForProvider(Provider p, boolean bCallNext) {
        updateProviderFailedCount(p);
        if (bCallNext) {
            p = nextProviderMap.get(p);
            refreshAds(p);
        }
    }

    @Override
    public synchronized void onAdLoadedForProvider(final Provider p) {
        // During auto-show, an ad loaded by a provider whose listener is not an AviAdsListener
        // stops auto-show and runs its callback, before the load is counted.
        if(bAutoShow) {
            Object listener = getListenerForProvider(p);
            if((listener == null) || (!(listener instanceof AviAdsListener))) {
                cancelAutoShow();
            }
        }
        updateProviderLoadedCount(p);
    }

}
