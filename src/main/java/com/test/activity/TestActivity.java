/*
 * A demo screen for the ad library. It shows an icon ad and lets a spinner pick the fullscreen ad
 * type. Buttons recreate the FullscreenAd with that type, show it if it is ready, or open
 * SecondActivity. adType and fullscreenAd are shared between the handlers and the listener
 * callback. A new spinner choice only takes effect when the ad is re-initialised.
 */
package com.test.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.lorbemex.iconad.IconAd;
import com.lorbemex.interstitial.FullscreenAd;
import com.lorbemex.interstitial.InterstitialAdListener;

public class TestActivity extends FragmentActivity implements
		InterstitialAdListener {
	FullscreenAd fullscreenAd;
	Spinner spinner ;
	String[] adNames;
	String adType = FullscreenAd.ADTYPE_FULLSCREEN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_main);
		ImageView imageAd = (ImageView) findViewById(R.id.iconad);
		// The IconAd reference is not kept; it is only created with the image view it uses.
		IconAd iconad = new IconAd(this, "testdev", imageAd);

		spinner = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter<CharSequence> adapterVar = ArrayAdapter.createFromResource(
				this, R.array.ads, android.R.layout.simple_spinner_item);
		adapterVar
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapterVar);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> adapter, View view,
					int pos, long id) {

				int position = adapter.getSelectedItemPosition();
				adNames = getResources().getStringArray(R.array.ads);

				Toast.makeText(getBaseContext(),
						"You have selected : " + adNames[position],
						Toast.LENGTH_SHORT).show();
				// Position 0 maps to MOREAPP, 1 to FULLSCREEN and 2 to SMARTFULSCREEN, and any
				// other position leaves adType unchanged. The existing fullscreenAd is not rebuilt
				// here.
				switch (pos) {
				case 0:
					adType = FullscreenAd.ADTYPE_MOREAPP;
					break;
				case 1:
					adType = FullscreenAd.ADTYPE_FULLSCREEN;
					break;
				case 2:
					adType = FullscreenAd.ADTYPE_SMARTFULSCREEN;
					break;
				default:
					break;
				}

			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// The first FullscreenAd is created just below, so adType is set from the spinner's
		// starting item before that.
		switch (spinner.getSelectedItemPosition()) {
		case 0:
			adType = FullscreenAd.ADTYPE_MOREAPP;
			break;
		case 1:
			adType = FullscreenAd.ADTYPE_FULLSCREEN;
			break;
		case 2:
			adType = FullscreenAd.ADTYPE_SMARTFULSCREEN;
			break;
		default:
			break;
		}

		findViewById(R.id.button1);
		fullscreenAd = new FullscreenAd(this, "testdev",adType);
		fullscreenAd.setInterstitialListener(this);

		Button initializeButton = (Button) findViewById(R.id.interstitialbtn);
		initializeButton.setText("Re Initialise Ad");
		initializeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Toast.makeText(TestActivity.this, "Re initialised app", Toast.LENGTH_SHORT).show();
				// Replaces the previous ad. Callbacks from the old instance then fail the identity
				// check in onInterstitialAdReceiving.
				fullscreenAd = new FullscreenAd(TestActivity.this, "testdev",adType);
				fullscreenAd.setInterstitialListener(TestActivity.this);
			}
		});

		Button cache = (Button) findViewById(R.id.cache);
		cache.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
			}
		});

		Button showInterstitialbtn = (Button) findViewById(R.id.moreappbtn);
		showInterstitialbtn.setText("Show Ad");
		showInterstitialbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Log.d("mobAd", "interstitial isready " + fullscreenAd.isReady());
				// If the ad is not ready, the click does nothing.
				if (fullscreenAd.isReady()) {
					fullscreenAd.showInterstitialAd();
				}

			}
		});
		findViewById(R.id.secondscreen).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View arg0) {
						startActivity(new Intent(TestActivity.this,
								SecondActivity.class));

					}
				});

	}

	public void onInterstitialAdReceiving(FullscreenAd ad) {
		Log.d("mobAd", "onInterstitialAdReceiving() ");
		// Compares by reference, so only the current fullscreenAd is shown automatically when it
		// arrives.
		if (ad == fullscreenAd)
			fullscreenAd.showInterstitialAd();
	}

	public void onFailToReceiveInHouseInterstitial() {
		Log.d("mobAd", "onFailToReceiveInHouseInterstitial() ");
		Toast.makeText(this, "onFailToReceiveInHouseInterstitial()", Toast.LENGTH_SHORT).show();

	}
}
