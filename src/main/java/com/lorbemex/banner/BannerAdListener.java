/*
 * Callbacks BannerAdLoader uses to deliver ads, ask for a refresh, or report failure.
 */
package com.lorbemex.banner;

public interface BannerAdListener
{
  public void onAdReceived(AdInventory adInventory);

  public void onRefreshAd();

  public void onAdFailedToLoad();
}
