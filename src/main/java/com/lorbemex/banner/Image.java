/*
 * Pairs a downloaded bitmap with the url it came from; toString gives the url, so printing an
 * image shows its source.
 */
package com.lorbemex.banner;

import android.graphics.Bitmap;

/**
 * One downloaded banner image and the url it came from.
 */
public class Image {
  private String url;
  private Bitmap bitmap;

  public Image(String url, Bitmap bitmap) {
    this.url = url;
    this.bitmap = bitmap;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  @Override
  public String toString() {
    return url;
  }
}
