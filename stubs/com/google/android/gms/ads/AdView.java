// Stand-in for the ad SDK's banner view: a plain stand-in, it shows no ads and uses no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ignores the request here, while the real AdView starts loading an ad.
	 */
	public void loadAd(AdRequest request) {
	}
}
