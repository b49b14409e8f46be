// Stand-in for the ad SDK's view (the SDK cannot be had here): a plain placeholder that shows the
// word "Ad" and fetches nothing; showAds keeps the spec it is given.
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class GoogleAdView extends TextView {
	private AdViewListener listener;
	private DoubleClickSpec spec;

	public GoogleAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
	}

	public void setAdViewListener(AdViewListener listener) {
		this.listener = listener;
	}

	public void showAds(DoubleClickSpec spec) {
		this.spec = spec;
	}
}
