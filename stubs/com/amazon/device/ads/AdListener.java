/* Stand-in for the Amazon ads SDK's listener type (ad networks are not rebuilt). */
package com.amazon.device.ads;

public interface AdListener extends standin.StandInAd.Listener {
}
