/*
 * Stand-in for Google Mobile Ads' AdRequest (the ads SDK is not served here; see README):
 * carries nothing, a request to the stand-in views always fills.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
