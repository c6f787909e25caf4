/*
 * Callbacks that FullscreenAd makes on the main thread when its request ends, one per request.
 */
package com.lorbemex.interstitial;

/**
 * Hears whether a full-screen ad could be loaded.
 */
public interface InterstitialAdListener {
	public void onInterstitialAdReceiving(FullscreenAd ad);

	public void onFailToReceiveInHouseInterstitial();
}
