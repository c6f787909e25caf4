/*
 * Adds image banner data to AdInventory's type, package and interval. The list is stored as
 * passed, not copied, so images its owner adds later show up through getImages.
 */
package com.lorbemex.banner;

import java.util.List;

/**
 * An image banner: the images it flips through and their size in the server's units. The loader
 * may still add images while the banner shows the list.
 */
public class ImageAd extends AdInventory {
  private List<Image> images;
  private int width;
  private int height;

  public ImageAd(AdType adType, String packageName, List<Image> images, int width, int height, int interval) {
    super(adType, packageName, interval);
    this.images = images;
    this.width = width;
    this.height = height;
  }

  public List<Image> getImages() {
    return images;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }
}
