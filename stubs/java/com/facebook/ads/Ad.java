/*
 * Stand-in for Facebook Audience Network's Ad (the ads SDK is not served here; see README).
 */
package com.facebook.ads;

public interface Ad {
}
