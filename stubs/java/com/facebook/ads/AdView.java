/*
 * Stand-in for Facebook Audience Network's banner AdView (see README): holds nothing to free.
 */
package com.facebook.ads;

public class AdView implements Ad {

	/**
	 * Does nothing here, while the real Audience Network AdView releases its ad.
	 */
	public void destroy() {
	}
}
