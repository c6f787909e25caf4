/*
 * Stand-in for Google Mobile Ads' InterstitialAd (see README): a load fills on the main thread;
 * show() opens a plain full-screen dialog with the word "Ad", closed by a tap.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class InterstitialAd {

	private final Context context;
	private String adUnitId;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loaded = true;
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Opens the dialog even when isLoaded() is false, unlike Google Mobile Ads, whose show()
	 * displays nothing until an ad has loaded.
	 */
	public void show() {
		loaded = false;
		showPlainAd(context);
	}

	/** Opens the plain full-screen "Ad" dialog that a tap closes; the Facebook stand-in shows it too. */
	public static Dialog showPlainAd(Context context) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView word = new TextView(context);
		word.setText("Ad");
		word.setTextSize(48);
		word.setTextColor(Color.WHITE);
		word.setGravity(Gravity.CENTER);
		word.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(word);
		dialog.show();
		return dialog;
	}
}
