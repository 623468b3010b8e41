/* Stand-in for the Smaato SDK's interstitial listener type (ad networks are not rebuilt). */
package com.smaato.soma.interstitial;

public interface InterstitialAdListener extends standin.StandInAd.Listener {
}
