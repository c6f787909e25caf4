/*
 * Base activity that gives its screens shared ad helpers: loading a banner declared in the layout,
 * building one in code, showing an icon ad and loading interstitials. The interstitial instances
 * and the resumed flag are static, so every activity that extends this class shares them, and each
 * new load replaces the previous ad.
 */
package com.weldetra.draw.paint;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.ads.AdView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.lorbemex.iconad.IconAd;
import com.lorbemex.interstitial.FullscreenAd;

public class WrapperActivity extends FragmentActivity {

	public static final String ADMOB_BANNER_ID="YOUR_ADMOB_BANNER_ID";
	public static final String ADMOB_BANNER_IMAGE_ID="YOUR_ADMOB_BANNER_IMAGE_ID";
	public static final String ADMOB_INTERSTITIAL_ID="YOUR_ADMOB_INTERSTITIAL_ID";


	public static final String MOBAD_PUBLISHER_ID="YOUR_MOBAD_PUBLISHER_ID";

	public static final String FB_BANNERAD_ID="YOUR_FB_BANNER_PLACEMENT_ID";
	public static final String FB_INTERSTITIAL_ID="YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
	public static final String FB_NATIVEAD_ID="YOUR_FB_BANNER_PLACEMENT_ID";

	public static final String MOBILECORE_ID="YOUR_MOBILECORE_ID";

	public static com.facebook.ads.InterstitialAd facebookInterstitial;
	public static InterstitialAd admobInterstitial;
	protected static boolean admobInterstitialRequested=false;
	/**
	 * Set true in onResume and false in onPause. Being static and shared across subclasses, it
	 * reflects the latest of those calls from any of them.
	 */
	protected static boolean activityResumed=false;

	public AdView bannerAdView;

	/**
	 * Set by SplashInterstitialListener after it opens SplashScreen.
	 */
	protected boolean splashStarted=false; 

	public NativeAdView.Type nativeAdType=NativeAdView.Type.HEIGHT_300;
	public NativeAdViewAttributes nativeAdAttributes;

	int accentColor;
	FullscreenAd fullscreenAd;


	public WrapperActivity()
	{
		super();

		nativeAdAttributes=new NativeAdViewAttributes();
		accentColor=Color.parseColor("#0080FF");

	}

	@Override
	protected void onResume() {
		super.onResume();
		activityResumed=true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		activityResumed=false;
	}
	
	public final void loadBannerAd()
	{
		AdSize size=new AdSize(120, 20);
		
		// Only layouts that contain a view with id adViewbanner get a banner; for any other layout
		// this call does nothing.
		PublisherAdView adview=(PublisherAdView) findViewById(R.id.adViewbanner);
		
		if(adview!=null)
		{
			adview.loadAd(new PublisherAdRequest.Builder().build());
		}
	
	}
	
	/**
	 * Creates a banner for the given ad unit and size, starts its request and adds it to the
	 * container at full width. The layout params are RelativeLayout ones.
	 */
	public final PublisherAdView createBannerAd(ViewGroup container, String id, int xsize, int ysize)
	{
		PublisherAdView view=new PublisherAdView(this);
		view.setAdUnitId(id);
		view.setAdSizes(new AdSize(xsize, ysize));
		PublisherAdRequest request=new PublisherAdRequest.Builder().build();
		view.loadAd(request);

		container.addView(view,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		return view;
	}

	public final void showIconAd()
	{
		IconAd iconAd=new IconAd(this, MOBAD_PUBLISHER_ID, (ImageView) findViewById(R.id.iconad));
	}

	public final void loadAdmobInterstitial()
	{
		Log.d("test", "loadAdmobInterstitial()");
		admobInterstitial = new InterstitialAd(this);
		admobInterstitial.setAdUnitId(ADMOB_INTERSTITIAL_ID);

		AdRequest adRequest = new AdRequest.Builder()
		.build();
		admobInterstitial.loadAd(adRequest);
		// Records that a request was made, whether or not the ad then loads.
		admobInterstitialRequested=true;
	}

	public final void loadFacebookInterstitial()
	{
		// Each call replaces the previous static interstitial and requests a new one. This method
		// attaches no listener.
		facebookInterstitial=new com.facebook.ads.InterstitialAd(this, FB_INTERSTITIAL_ID);
		facebookInterstitial.loadAd();

	}
	
	boolean destroyed;


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Marks the activity destroyed and releases the banner view when one was set.
		destroyed=true;
	
		if(bannerAdView!=null)
		bannerAdView.destroy();
	}

}
