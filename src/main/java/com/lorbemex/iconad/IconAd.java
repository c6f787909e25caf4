/*
 * Uses a FullscreenAd of type iconad and listens to it directly. When the server's answer arrives,
 * the first app's graphic is loaded into the view, and a click on the view opens that app's market
 * page.
 */
package com.lorbemex.iconad;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lorbemex.download.ImageLoader;
import com.lorbemex.interstitial.FullscreenAd;
import com.lorbemex.interstitial.InterstitialAdListener;

/**
 * Icon-sized in-house ad: asks the ad server for apps of type "iconad", puts the first app's
 * graphic into the given view and opens that app's market page on a tap.
 */
public class IconAd implements InterstitialAdListener {
	public static final String ADTYPE_ICONAD = "iconad";

	private ImageView imageView;

	public IconAd(Context context, String developerid, ImageView imageView) {
		this.imageView = imageView;
		// The listener is set right after the constructor starts the request; the answer still
		// reaches it, because it arrives later, in onPostExecute on the main thread.
		new FullscreenAd(context, developerid, ADTYPE_ICONAD).setInterstitialListener(this);
	}

	@Override
	public void onInterstitialAdReceiving(final FullscreenAd ad) {
		ImageLoader.getLoader(imageView.getContext()).loadImage(
				ad.getApplication().getFeaturegraphicUrl(), imageView);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.openMarketPage();
			}
		});
	}

	@Override
	public void onFailToReceiveInHouseInterstitial() {
	}
}
