/* Stand-in for the Amazon ads SDK (ad networks are not rebuilt): targeting is not used. */
package com.amazon.device.ads;

public class AdTargetingOptions {
	public AdTargetingOptions enableGeoLocation(boolean enable) {
		return this;
	}
}
