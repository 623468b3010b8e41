package com.minevex.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown that ticks on the main looper every countDownInterval until millisInFuture has run
 * out. pause() keeps the time left; resume() goes on from it, also after a cancel() that followed
 * the pause.
 */
public abstract class CountDownTimerWithPause {
	private final long millisInFuture;
	private final long countDownInterval;
	private long stopTimeInFuture;
	private long pauseTimeRemaining;
	private boolean paused = false;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long left = stopTimeInFuture - SystemClock.elapsedRealtime();
			if (left <= 0) {
				onFinish();
			} else {
				onTick(left);
				handler.postDelayed(this, Math.min(countDownInterval, left));
			}
		}
	};

	public CountDownTimerWithPause(long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public final CountDownTimerWithPause start() {
		paused = false;
		run(millisInFuture);
		return this;
	}

	public final void cancel() {
		handler.removeCallbacks(tick);
	}

	public void pause() {
		if (!paused) {
			pauseTimeRemaining = Math.max(0, stopTimeInFuture - SystemClock.elapsedRealtime());
			paused = true;
			cancel();
		}
	}

	public void resume() {
		if (paused) {
			paused = false;
			run(pauseTimeRemaining);
		}
	}

	private void run(long millisLeft) {
		cancel();
		stopTimeInFuture = SystemClock.elapsedRealtime() + millisLeft;
		handler.postDelayed(tick, Math.min(countDownInterval, millisLeft));
	}
}
