/*
 * Stand-in banner view for the ad SDK stand-ins in stubs/: a plain coloured placeholder with the
 * network's name, loading as StandInAd does.
 */
package standin;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class StandInBanner extends TextView {
	protected final StandInAd ad;

	public StandInBanner(Context context, String network, int color) {
		super(context);
		ad = new StandInAd(network);
		setText(network + " banner");
		setGravity(Gravity.CENTER);
		setBackgroundColor(color);
		setTextColor(Color.WHITE);
		setMinWidth(Math.round(320 * context.getResources().getDisplayMetrics().density));
	}
}
