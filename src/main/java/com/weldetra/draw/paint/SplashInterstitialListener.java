/*
 * Handles interstitial ad events for a WrapperActivity. Once an ad has loaded and the app's
 * process is in the foreground, it opens SplashScreen and sets splashStarted. A click or a
 * dismissal asks the activity to load a fresh interstitial.
 */
package com.weldetra.draw.paint;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

import java.util.List;

final class SplashInterstitialListener implements InterstitialAdListener
{
	final WrapperActivity wrapper;

	SplashInterstitialListener(WrapperActivity activity)
	{
		wrapper=activity;
	}

	@Override
	public void onError(Ad ad, AdError error) {
	}

	@Override
	public void onAdLoaded(Ad ad) {

		if(isAppInForeground(wrapper)){
			wrapper.startActivity(new Intent(wrapper, SplashScreen.class));
			wrapper.splashStarted=true;
		}
	}

	@Override
	public void onAdClicked(Ad ad) {

		wrapper.loadFacebookInterstitial();
	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {
	}

	@Override
	public void onInterstitialDismissed(Ad ad) {

		wrapper.loadFacebookInterstitial();
	}

	/**
	 * Scans the running processes for one named after this package with foreground importance. A
	 * null list, or no match, counts as not in the foreground.
	 */
	private static boolean isAppInForeground(Context context) {
		List<ActivityManager.RunningAppProcessInfo> appProcesses = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningAppProcesses();
		if (appProcesses != null) {
			final String packageName = context.getPackageName();
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
						appProcess.processName.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

}
