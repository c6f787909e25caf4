/*
 * Declares an empty public class with no fields or methods.
 */
package com.lorbemex.banner;

public class BannerAdRequest {

}
