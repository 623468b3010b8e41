/* Stand-in for the Google Mobile Ads SDK's listener type (ad networks are not rebuilt). */
package com.google.android.gms.ads;

public interface AdListener extends standin.StandInAd.Listener {
}
