/*
 * Stand-in shared by the ad SDK stand-ins in stubs/ (ad networks are not rebuilt): no network is
 * reached. A load reports "loaded" on the main looper for a non-empty ad unit id and "failed" for
 * an empty one; a loaded interstitial, when shown, logs, closes at once and reports "dismissed".
 */
package standin;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class StandInAd {
	/** The callbacks every stand-in SDK's listener type carries. */
	public interface Listener {
		void onAdLoaded();
		void onAdFailedToLoad();
		void onAdDismissed();
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private final String network;
	private boolean loaded;
	public Listener listener;

	public StandInAd(String network) {
		this.network = network;
	}

	public void load(String adUnitId) {
		final boolean ok = adUnitId != null && adUnitId.length() > 0;
		main.post(() -> {
			loaded = ok;
			if (listener == null) return;
			if (ok) listener.onAdLoaded();
			else listener.onAdFailedToLoad();
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean show() {
		if (!loaded) return false;
		loaded = false;
		Log.i("StandInAd", network + " interstitial shown");
		main.post(() -> {
			if (listener != null) listener.onAdDismissed();
		});
		return true;
	}
}
