/*
 * Getters read config with defaults: true for the vpoints and sessionm switches, -1 for delay1 and
 * minrefresh, 0 for sfreq, and null for the s-strings. An empty config therefore answers each
 * getter with its default, both before the fetch ends and after it fails. The URL comes from
 * setConfigFileUrl, or is built from the package name and test flag. Both setters only count when
 * called before fetchApplyConfigAndSetupAds, which reads the URL at once.
 */
package com.minevex.libads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The ads config from the server: fetched off the main thread, then kept and applied on the main
 * thread by the helper's setupAds(true). A failed fetch keeps the defaults and still sets up.
 */
public class TwoBannersAndInterstitialConfig {
	// The ad config server: stubs/server/ served on this machine (see README).
	static final String CONFIG_SERVER_URL = "http://localhost:8765/";

	TwoMultiBannersAndInterstitialGeneric helper;
	String packageName;
	/**
	 * When set, it is returned as is, and the package name and test flag are ignored.
	 */
	String configFileUrl = null;
	boolean testMode = false;
	/**
	 * Starts empty so the getters work before any fetch; it is replaced only on the main thread.
	 */
	JSONObject config = new JSONObject();

	public TwoBannersAndInterstitialConfig(TwoMultiBannersAndInterstitialGeneric helper, String packageName) {
		this.helper = helper;
		this.packageName = packageName;
	}

	public void setConfigFileUrl(String url) {
		configFileUrl = url;
	}

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	String getConfigFileUrl() {
		if (configFileUrl != null) return configFileUrl;
		// For example, package a.b with test mode on gives CONFIG_SERVER_URL followed by
		// "a.b.test.json".
		return CONFIG_SERVER_URL + packageName + (testMode ? ".test" : "") + ".json";
	}

	public void fetchApplyConfigAndSetupAds() {
		// The URL is fixed on the calling thread before the worker starts, so later setter calls
		// do not change this fetch.
		final String url = getConfigFileUrl();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				JSONObject fetched = null;
				try {
					fetched = new JSONObject(fetch(url));
				} catch (Exception e) {
					Log.w("AdsConfig", "Config not fetched from " + url + ", keeping defaults: " + e);
				}
				// A final copy lets the posted Runnable capture it; null marks a failed fetch or
				// parse.
				final JSONObject result = fetched;
				main.post(new Runnable() {
					public void run() {
						// Assigning on the main thread right before setupAds means setup sees the
						// fetched values.
						if (result != null) config = result;
						helper.setupAds(true);
					}
				});
			}
		}).start();
	}

	static String fetch(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connect and read each wait at most 5 seconds, so an unreachable server fails the fetch
		// instead of holding the worker.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (String line; (line = in.readLine()) != null; ) sb.append(line).append('\n');
			in.close();
			return sb.toString();
		} finally {
			// Disconnects whether reading succeeded or threw.
			conn.disconnect();
		}
	}

	String getString(String key) {
		// optString alone would turn a JSON null into the text "null"; isNull gives Java null for
		// both absent and null keys.
		return config.isNull(key) ? null : config.optString(key);
	}

	public boolean isVPointsEnabled() {
		return config.optBoolean("vpoints", true);
	}

	public boolean isSessionMEnabled() {
		return config.optBoolean("sessionm", true);
	}

	public int getDelay1() {
		// optInt also falls back to -1 when the value is not a number.
		return config.optInt("delay1", -1);
	}

	public int getMinRefresh() {
		return config.optInt("minrefresh", -1);
	}

	public int getSFreq() {
		return config.optInt("sfreq", 0);
	}

	public String getSTitle() {
		return getString("stitle");
	}

	public String getSMsg() {
		return getString("smsg");
	}

	public String getSApp() {
		return getString("sapp");
	}

	public String getSLink() {
		return getString("slink");
	}

	public String getSButtonText() {
		return getString("sbuttontext");
	}
}
