package com.lorbemex.banner;

import java.util.ArrayList;

/**
 * An image banner: the images it flips through and their size in the server's units.
 */
public class ImageAd extends AdInventory {
  private ArrayList<Image> images;
  private int width;
  private int height;

  public ImageAd(AdType adType, String packageName, ArrayList<Image> images, int width, int height, int interval) {
    super(adType, packageName, interval);
    this.images = images;
    this.width = width;
    this.height = height;
  }

  public ArrayList<Image> getImages() {
    return images;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }
}
