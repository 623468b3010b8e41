/*
 * Holds the app's ad provider ids, the test flag, the config file URL and the daily MPoints limit.
 */
package com.minevex.quickpool;

public class LibAdsConstants {
	public static final String AMZN_ID = "quickpool-amazon-app-key";
	public static final String GOOG_TOP_AD_UNIT_ID = "quickpool-google-top-banner";
	public static final String GOOG_BOTTOM_AD_UNIT_ID = "quickpool-google-bottom-banner";
	public static final String GOOG_INTERSTITIAL_AD_UNIT_ID = "quickpool-google-interstitial";
	public static final boolean TEST_MODE = false;
	// The ad config server: stubs/server/ served on this machine (see README).
	public static final String APPCONFIG_FILE_URL = "http://localhost:8765/appconfig.json";

	static final int DAILY_MPOINTS_LIMIT = 50;

	public static int getDailyMPointsLimit() {
		return DAILY_MPOINTS_LIMIT;
	}

	public static int getPointsLeftForToday(int todayLevel, int todayMpoints) {
		// todayLevel does not change the result. With 30 points today, 20 are left; past 50 the
		// result turns negative.
		return DAILY_MPOINTS_LIMIT - todayMpoints;
	}
}
