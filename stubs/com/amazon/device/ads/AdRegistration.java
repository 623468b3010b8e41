/* Stand-in for the Amazon ads SDK (ad networks are not rebuilt): keeps the app key the loads use. */
package com.amazon.device.ads;

public class AdRegistration {
	static String appKey;

	public static void setAppKey(String key) {
		appKey = key;
	}
}
