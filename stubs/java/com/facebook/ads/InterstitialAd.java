/*
 * Stand-in for Facebook Audience Network's InterstitialAd (see README): a load fills, posted to the
 * main thread, then the listener hears onAdLoaded; show() opens a plain full-screen dialog with
 * the word "Ad" (onInterstitialDisplayed), closed by a tap (onInterstitialDismissed).
 */
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

	private final Context context;
	private final String placementId;
	private InterstitialAdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context, String placementId) {
		this.context = context;
		this.placementId = placementId;
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	/**
	 * Always fills with no network request, so onError is never called; the real Audience Network
	 * SDK fetches an ad and reports failures through onError.
	 */
	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loaded = true;
				if (listener != null) {
					listener.onAdLoaded(InterstitialAd.this);
				}
			}
		});
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public boolean show() {
		if (!loaded) {
			return false;
		}
		loaded = false;
		Dialog dialog = com.google.android.gms.ads.InterstitialAd.showPlainAd(context);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				if (listener != null) {
					listener.onInterstitialDismissed(InterstitialAd.this);
				}
			}
		});
		if (listener != null) {
			listener.onInterstitialDisplayed(this);
		}
		return true;
	}
}
