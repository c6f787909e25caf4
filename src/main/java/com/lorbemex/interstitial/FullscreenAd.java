/*
 * Requests one promoted app for an ad type and shows it. The constructor builds the request url
 * and starts InterstitialAdRequest; its background step fetches and parses the server's JSON, and
 * its main-thread step stores the first app and tells the listener. The stored application is the
 * state that isReady, showInterstitialAd and openMarketPage read, so showing the ad or opening the
 * market page needs that answer to be in first.
 */
package com.lorbemex.interstitial;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lorbemex.download.ImageLoader;
import com.lorbemex.moreapp.Application;
import com.lorbemex.utility.ServerInteraction;

import org.json.JSONObject;

/**
 * Full-screen in-house ad. It asks the ad server for apps of its ad type as soon as it is made;
 * once the answer is in it is ready, and showing it opens a full-screen dialog of the first app's
 * feature graphic whose tap opens that app's market page.
 */
public class FullscreenAd {
	public static final String ADTYPE_MOREAPP = "moreapp";
	public static final String ADTYPE_FULLSCREEN = "fullscreen";
	public static final String ADTYPE_SMARTFULSCREEN = "smartfullscreen";

	Context context;
	String developerid;
	String adtype;
	/**
	 * Set after construction. An answer that arrives while this is still null is only stored, with
	 * no callback.
	 */
	InterstitialAdListener interstitialAdListener;
	/** The first app of the server's answer; null until it is in. */
	Application application;

	public FullscreenAd(Context context, String developerid, String adtype) {
		this.context = context;
		this.developerid = developerid;
		this.adtype = adtype;
		new InterstitialAdRequest().execute(getInterstitialRequestUrl());
	}

	String getInterstitialRequestUrl() {
		// Wifi or mobile, read once when the url is built, not when the answer comes back.
		String connection_mode = ServerInteraction.isConnectedToWIFI(context) ? "wifi" : "mobile";
		return "http://promo.example/promotion/interstitialad.php?pkg_name=" + context.getPackageName()
				+ "&connectionmode=" + connection_mode + "&version=4.0&adtype=" + adtype
				+ "&developerid=" + developerid;
	}

	public void setInterstitialListener(InterstitialAdListener interstitialAdListener) {
		this.interstitialAdListener = interstitialAdListener;
	}

	public boolean isReady() {
		return application != null;
	}

	public Application getApplication() {
		return application;
	}

	public void showInterstitialAd() {
		// The theme covers the whole screen with no title bar, and the image view is the dialog's
		// only content.
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ImageView graphic = new ImageView(context);
		graphic.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The dialog shows at once, and the graphic appears when its download finishes. If the
		// download fails, the view stays empty.
		ImageLoader.getLoader(context).loadImage(application.getFeaturegraphicUrl(), graphic);
		graphic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, so it is already gone when the market page opens.
				dialog.dismiss();
				openMarketPage();
			}
		});
		dialog.setContentView(graphic);
		dialog.show();
	}

	/**
	 * Opens the first app's market page, with this ad's type as the referrer's source.
	 */
	public void openMarketPage() {
		// The referrer is percent-encoded as a single query value: %3D and %26 are '=' and '&'.
		// The store therefore passes on "utm_source=<adtype>&utm_medium=appredirect&..." for a
		// receiver such as ReferralReceiver to split; utm_campaign carries the connectionmode
		// number.
		Uri uri = Uri.parse("market://details?id=" + Uri.encode(application.getPkgname())
				+ "&referrer=utm_source%3D" + adtype + "%26utm_medium%3Dappredirect%26utm_term%3D"
				+ context.getPackageName() + "%26utm_content%3Dinhouse%26utm_campaign%3D"
				+ ServerInteraction.connectionmode);
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	private class InterstitialAdRequest extends AsyncTask<String, Void, Application> {

		@Override
		protected Application doInBackground(String... url) {
			try {
				// Only entry 0 of the "apps" array is used. A null body from requestServer, a
				// missing array or an empty array fails here and ends in the catch as null.
				JSONObject app = new JSONObject(ServerInteraction.requestServer(context, url[0]))
						.getJSONArray("apps").getJSONObject(0);
				return new Application(app.getString("pkg_name"), app.getString("featureurl"));
			} catch (Exception e) {
				Log.d("mobAd", "fail to load interstitial " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Application result) {
			// Stored even when null, so a failed request leaves isReady false.
			application = result;
			if (interstitialAdListener == null) {
				return;
			}
			if (result != null) {
				interstitialAdListener.onInterstitialAdReceiving(FullscreenAd.this);
			} else {
				interstitialAdListener.onFailToReceiveInHouseInterstitial();
			}
		}
	}
}
