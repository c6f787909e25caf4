/*
 * Stand-in for Facebook Audience Network's NativeAdView (see README): only its Type.
 */
package com.facebook.ads;

public class NativeAdView {

	public enum Type {
		HEIGHT_300
	}
}
