/*
 * Stand-in for the Corona engine's view (outside code that is not rebuilt here): it draws a solid
 * placeholder with the game's name, logs each event the app sends the game, and hands events from
 * the game's side to the app's listener through dispatchEvent, as the game's Lua code would.
 */
package com.ansca.corona;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.Hashtable;

public class CoronaView extends View {
	public interface CoronaEventListener {
		Object onReceivedCoronaEvent(CoronaView view, Hashtable<Object, Object> event);
	}

	private CoronaEventListener listener;
	private String name = "";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CoronaView(Context context) {
		super(context);
	}

	public CoronaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(String name) {
		this.name = name;
		Log.i("CoronaView", "init " + name);
		invalidate();
	}

	public void setCoronaEventListener(CoronaEventListener listener) {
		this.listener = listener;
	}

	/** The app's side: hands an event to the game. */
	public void sendEvent(Hashtable<Object, Object> event) {
		Log.i("CoronaView", "sent to game: " + event);
	}

	/** The game's side: hands an event to the app's listener and returns its answer. */
	public Object dispatchEvent(Hashtable<Object, Object> event) {
		return listener == null ? null : listener.onReceivedCoronaEvent(this, event);
	}

	public void resume() {
		Log.i("CoronaView", "resume");
	}

	public void pause() {
		Log.i("CoronaView", "pause");
	}

	public void destroy() {
		Log.i("CoronaView", "destroy");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0, 100, 0));
		paint.setColor(Color.WHITE);
		paint.setTextSize(48);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(name, getWidth() / 2f, getHeight() / 2f, paint);
	}
}
