/* Stand-in for the Facebook Audience Network SDK's interstitial listener type (ad networks are not rebuilt). */
package com.facebook.ads;

public interface InterstitialAdListener extends standin.StandInAd.Listener {
}
