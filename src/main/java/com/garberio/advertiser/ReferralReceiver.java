/*
 * Turns the install referrer into stored campaign values. onReceive decodes the referrer string
 * once, keeps only the five expected utm_* names in a private preferences file and then starts
 * ReferrelService. retrieveReferralParams reads the same file back, in EXPECTED_PARAMETERS order.
 */
package com.garberio.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Receives the store's INSTALL_REFERRER broadcast, keeps the expected utm_* values of its
 * URL-encoded "referrer" extra and starts ReferrelService to report them.
 */
public class ReferralReceiver extends BroadcastReceiver {

	public static final String[] EXPECTED_PARAMETERS = { "utm_source", "utm_medium", "utm_term",
			"utm_content", "utm_campaign" };
	private static final String PREFS_NAME = "referral_params";

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		Log.d("advertiserSDK", "referrer " + referrer);
		if (referrer == null) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE).edit();
		try {
			// The whole string is decoded before splitting, so
			// "utm_campaign%3Dwinter+sale%26gclid%3D42" becomes "utm_campaign=winter
			// sale&gclid=42" and splits into two pairs.
			for (String pair : URLDecoder.decode(referrer, "UTF-8").split("&")) {
				// A limit of 2 keeps any later '=' inside the value. A pair without '=', or with
				// another name such as gclid, is dropped.
				String[] nameValue = pair.split("=", 2);
				if (nameValue.length == 2 && Arrays.asList(EXPECTED_PARAMETERS).contains(nameValue[0])) {
					editor.putString(nameValue[0], nameValue[1]);
				}
			}
		} catch (Exception e) {
			// A malformed escape ends here before commit, so nothing is stored and the service is
			// not started.
			Log.d("advertiserSDK", "bad referrer " + e);
			return;
		}
		// Committed synchronously before the service starts, so the service reads the new values.
		// Names missing from this referrer keep any value stored earlier.
		editor.commit();
		context.startService(new Intent(context, ReferrelService.class));
	}

	/**
	 * The kept values by parameter name; parameters never received are absent.
	 */
	public static HashMap<String, String> retrieveReferralParams(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		HashMap<String, String> params = new HashMap<String, String>();
		for (String name : EXPECTED_PARAMETERS) {
			String value = prefs.getString(name, null);
			if (value != null) {
				params.put(name, value);
			}
		}
		return params;
	}
}
