/*
 * Shows the interstitial held in WrapperActivity if one has loaded, then finishes in onCreate
 * either way, so the activity never sets content of its own.
 */
package com.weldetra.draw.paint;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened when a Facebook interstitial has loaded while the app is in the foreground: shows that
 * interstitial and closes.
 */
public class SplashScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (WrapperActivity.facebookInterstitial != null
				&& WrapperActivity.facebookInterstitial.isAdLoaded()) {
			WrapperActivity.facebookInterstitial.show();
		}
		finish();
	}
}
