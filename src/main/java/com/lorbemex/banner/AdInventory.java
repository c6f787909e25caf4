/*
 * Holds the fields every ad shares: its type, which decides how BannerView renders it, the package
 * a tap opens, and the interval from the server's response. ImageAd is a kind of AdInventory.
 */
package com.lorbemex.banner;

public class AdInventory {
  private AdType adType;
  private String packageName;
  private int interval;

  public AdInventory(AdType adType, String packageName,int interval) {
    super();
    this.adType = adType;
    this.packageName = packageName;
    this.interval = interval;
  }

  public AdType getAdType() {
    return adType;
  }

  public void setAdType(AdType adType) {
    this.adType = adType;
  }

  public String getPackageName() {
    return packageName;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public int getInterval() {
    return interval;
  }

  public void setInterval(int interval) {
    this.interval = interval;
  }
}
