/*
 * Runs the start screen: it begins loading the interstitial ads, slides the buttons in, shows a
 * banner that is replaced by a fallback unit when loading fails, and routes each button press.
 * Start and the older gallery button both open MainActivity, the latter with GALLERY_CALL set. The
 * photo button opens PhotoActivity only when the app's folder holds at least one file, and help
 * opens HelpScreen. The more-apps button shows whichever full-screen ad is ready.
 */
package com.weldetra.draw.paint;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.lorbemex.interstitial.FullscreenAd;

import java.io.File;

public class Welcome extends WrapperActivity implements View.OnTouchListener {

	public static final String GALLERY_CALL = "gallery_call";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.welcomeactivity);
		loadAdmobInterstitial();

		fullscreenAd = new FullscreenAd(this, "YOUR_FULLSCREEN_AD_APP_ID",
				FullscreenAd.ADTYPE_MOREAPP);
		
		showIconAd();
		loadFacebookInterstitial();
		facebookInterstitial.setAdListener(new SplashInterstitialListener(this));
		
		ImageView glow = (ImageView) findViewById(R.id.glow);
		ImageButton start = (ImageButton) findViewById(R.id.startbutton);
		ImageButton gallery = (ImageButton) findViewById(R.id.photobutton);
		ImageButton galleryOld = (ImageButton) findViewById(R.id.gallerybutton);
		ImageButton instruction = (ImageButton) findViewById(R.id.instruction);
		ImageButton more = (ImageButton) findViewById(R.id.moreapps);

		Animation slideAnimation = AnimationUtils.loadAnimation(this,
				R.anim.horizontal_slide);
		Animation slideAnimationPos = AnimationUtils.loadAnimation(this,
				R.anim.horizontal_slide_pos);
		Animation slideAnimationNeg = AnimationUtils.loadAnimation(this,
				R.anim.horizontal_slide_neg);

		// start and instruction share one Animation instance, and gallery and more share another,
		// so each pair slides in together.
		glow.startAnimation(slideAnimation);
		start.startAnimation(slideAnimationNeg);
		gallery.startAnimation(slideAnimationPos);

		instruction.startAnimation(slideAnimationNeg);
		more.startAnimation(slideAnimationPos);
		
		final ViewGroup adContainer = (ViewGroup) findViewById(R.id.adView);
		PublisherAdView adView = createBannerAd(adContainer,
				"YOUR_BANNER_AD_UNIT_ID", 300, 250);

		adContainer.removeAllViews();
		adContainer.addView(adView);

		adView.setAdListener(new AdListener() {

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				adContainer.removeAllViews();
				createBannerAd(adContainer,
						"YOUR_FALLBACK_BANNER_AD_UNIT_ID", 300, 250);
			}

		});


		
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.startbutton:

					Intent startIntent = new Intent(Welcome.this,
							MainActivity.class);
					startActivity(startIntent);

					break;
				case R.id.gallerybutton:

					Intent galleryIntent = new Intent(Welcome.this,
							MainActivity.class);
					galleryIntent.putExtra(GALLERY_CALL, true);

					startActivity(galleryIntent);
					break;
					
				case R.id.photobutton:
					// Same folder path that PhotoActivity builds into galleryPath.
					File[] photoFiles = null;
					String galleryPath = Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/"
							+ getResources().getString(R.string.app_name)
							+ "/";

					File storeFolder = new File(galleryPath);

					if (storeFolder.isDirectory()) {
						photoFiles = storeFolder.listFiles();
					}

					// listFiles returns null when the folder cannot be read, so null and empty
					// both lead to the toast instead of an empty gallery.
					if (photoFiles != null && photoFiles.length > 0) {
						Intent intent = new Intent(Welcome.this, PhotoActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(Welcome.this, "Photos Not Available",
								Toast.LENGTH_LONG).show();
					}
					break;

				case R.id.instruction:
					Intent helppageIntent = new Intent(Welcome.this,
							HelpScreen.class);
					startActivity(helppageIntent);
					break;

				case R.id.moreapps:

					// fullscreenAd is preferred; if neither ad is ready, the press does nothing.
					if (fullscreenAd != null && fullscreenAd.isReady()) {
						
						fullscreenAd.showInterstitialAd();

					} else if (facebookInterstitial != null
							&& facebookInterstitial.isAdLoaded()) {

						facebookInterstitial.show();
						// Reloads so the next press has an ad to show.
						loadFacebookInterstitial();

					}

					break;

				default:
					break;
				}
			}
		};

		start.setOnClickListener(onClickListener);
		galleryOld.setOnClickListener(onClickListener);
		gallery.setOnClickListener(onClickListener);
		instruction.setOnClickListener(onClickListener);
		more.setOnClickListener(onClickListener);

		super.onCreate(savedInstanceState);
	}

	/**
	 * Returns false so touches routed here are not consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return false;
	}
}
