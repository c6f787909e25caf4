/*
 * Stand-in for Google Mobile Ads' AdListener (see README): the banner stand-in calls onAdLoaded
 * once its load fills.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
