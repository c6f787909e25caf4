/*
 * Stand-in for Facebook Audience Network's AdError (see README): the stand-in never fails.
 */
package com.facebook.ads;

public final class AdError {
}
