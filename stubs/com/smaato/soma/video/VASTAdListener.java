/* Stand-in for the Smaato SDK's video listener type (ad networks are not rebuilt). */
package com.smaato.soma.video;

public interface VASTAdListener extends standin.StandInAd.Listener {
}
