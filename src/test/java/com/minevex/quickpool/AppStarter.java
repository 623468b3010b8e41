package com.minevex.quickpool;

import android.os.Looper;

import java.util.Hashtable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** Starts MainActivity as Android does and waits until its ad config is fetched (or failed) and the ads are set up. */
public class AppStarter {
	public static ActivityController<MainActivity> launch() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		awaitAdsSetup(controller.get());
		return controller;
	}

	public static void awaitAdsSetup(MainActivity activity) {
		long end = System.currentTimeMillis() + 15000;
		while (!(Boolean) ReflectionHelpers.getField(activity.adHelper, "isSetupComplete")) {
			if (System.currentTimeMillis() > end) throw new AssertionError("the ads were never set up");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Sends an event from the game's side, through the CoronaView's listener, and returns the app's answer. */
	public static Object sendFromGame(MainActivity activity, Object... keysAndValues) {
		Hashtable<Object, Object> event = new Hashtable<Object, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) event.put(keysAndValues[i], keysAndValues[i + 1]);
		return activity.cv.dispatchEvent(event);
	}
}
