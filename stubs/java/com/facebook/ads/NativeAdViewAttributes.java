/*
 * Stand-in for Facebook Audience Network's NativeAdViewAttributes (see README): no attributes.
 */
package com.facebook.ads;

public class NativeAdViewAttributes {
}
