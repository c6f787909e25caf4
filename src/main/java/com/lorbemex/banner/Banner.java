/*
 * Connects one BannerView to a BannerAdLoader. The loader reports ads through the listener methods
 * here, which pass them to the view, and a tap on the view calls showNextAd to advance the loader.
 */
package com.lorbemex.banner;

import android.content.Context;
import android.util.Log;

public class Banner implements BannerAdListener
{
  public static final int IMAGEAD_STANDARD_WIDTH = 320;
  public static final int IMAGEAD_STANDARD_HEIGHT = 50;
  BannerAdLoader bannerAdLoader;

  private Context context;
  private BannerView bannerView;
  private String developerid;
  /**
   * Tick period in milliseconds for the flipper timers that rotate ad images.
   */
  public static final int AD_SPIN_INTERVAL = 2500;

  public Banner(BannerView bannerView, String developerid)
  {
    super();
    this.bannerView = bannerView;
    Log.d("mobAd", "Banner " + bannerView.getContext());
    this.context = bannerView.getContext();
    this.developerid = developerid;
    // Built last because the loader may call onAdReceived from its constructor, which needs
    // bannerView already set.
    bannerAdLoader = new BannerAdLoader(context, developerid, this);
  }

  void showNextAd() {
    bannerAdLoader.loadNextAd();
  }

  @Override
  public void onAdReceived(AdInventory adInventory) {
    Log.d("mobAd", "Banner adInventory " + adInventory.getPackageName());
    bannerView.loadAd(adInventory);
  }

  @Override
  public void onRefreshAd() {

    bannerView.reLoad();
  }

  @Override
  public void onAdFailedToLoad()
  {
  }

}
