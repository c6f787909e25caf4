/*
 * A RelativeLayout that shows the current banner ad and opens its store page when tapped.
 * Attaching it fixes its height and creates a Banner, which feeds ads into loadAd. Image ads
 * become ImageViews in a new BannerFlipperView that replaces any previous content, and the ad is
 * kept as the tag so reLoad can rebuild it.
 */
package com.lorbemex.banner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorbemex.utility.ServerInteraction;

public class BannerView extends RelativeLayout
{
  /**
   * Banner height in pixels, 50 dp times density, for example 75 at density 1.5. It is static, so
   * the last BannerView built sets it for all.
   */
  public static int MAX_BANNER_HEIGHT;

  String packageName;
  int adWidth;
  int adHeight;
  int availableWidth;
  int availableHeight;

  float dpi;

  Banner banner;
  AttributeSet attrs;
  
  public BannerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.attrs = attrs;
    setBackgroundColor(Color.TRANSPARENT);
    dpi = context.getResources().getDisplayMetrics().density;
    MAX_BANNER_HEIGHT = (int) (Banner.IMAGEAD_STANDARD_HEIGHT * dpi);
    Log.d("mobAd", "BannerView onCreate dpi " + dpi + " max banner height " + MAX_BANNER_HEIGHT);

    // Touches are handled by this view, not by the ad images
    this.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    // The cast requires a RelativeLayout parent; the height is fixed to 50 dp whatever the layout
    // declared.
    LayoutParams layoutParams = (LayoutParams) this.getLayoutParams();
    layoutParams.height = (int) (Banner.IMAGEAD_STANDARD_HEIGHT * dpi);
    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    Log.d("mobAd", "BannerView onAttachedToWindow");
    // Each attach makes a new Banner, whose loader either replays a cached ad at once or starts a
    // request.
    banner = new Banner(this, "test");
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev)
  {
    Log.d("mobAd", "BannerView onInterceptTouchEvent " + packageName);
    // Taps before any ad arrives are ignored because packageName is still null; a tap opens the
    // store and then advances to the next ad.
    if (packageName != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
      Uri market = new Uri.Builder()
          .scheme("market")
          .authority("details")
          .appendQueryParameter("id", packageName)
          .appendQueryParameter("referrer", "utm_source=banner&utm_medium=appredirect&utm_term=" + getContext()
              .getPackageName() + "&utm_content=inhouse&utm_campaign=" + ServerInteraction.connectionmode)
          .build();
      Intent intent = new Intent(Intent.ACTION_VIEW, market);
      getContext().startActivity(intent);
      banner.showNextAd();
    }
    return super.onInterceptTouchEvent(ev);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    availableWidth = Math.abs(r - l);
    availableHeight = Math.abs(b - t);
    if (getChildCount() > 0) {
      // Children get equal horizontal slices; with 640 px and two children, each gets 320. Child
      // bounds are relative to this view, so the call with top 0 and bottom b - t sets the final
      // position.
      int widthPortion = (r - l) / getChildCount();
      for (int portionNo = 0; portionNo < getChildCount(); portionNo++) {
        View child = getChildAt(portionNo);
        child.layout(widthPortion * portionNo, t, (portionNo + 1) * widthPortion, b);
        child.layout(widthPortion * portionNo, 0, (portionNo + 1) * widthPortion, b - t);
      }
    }
  }
  void  loadAd(AdInventory adInventory) {
    AdType adType = adInventory.getAdType();
    switch (adType)
    {
      case IMAGE:
        loadImageAd(adInventory);
        break;

      default:
        break;
    }

    // Set for every ad kind, so a text ad, which draws nothing, still changes the tap target.
    packageName = adInventory.getPackageName();
  }
  void loadImageAd(AdInventory adInventory) {

    BannerFlipperView bannerFlipperView = new BannerFlipperView(getContext());

    ImageAd imageAd = (ImageAd) adInventory;
    // Width keeps the ad's aspect ratio at MAX_BANNER_HEIGHT. At density 2, a 320 by 50 ad gives
    // 100 * 320 / 50 = 640 px. A zero height throws ArithmeticException.
    adWidth = MAX_BANNER_HEIGHT * imageAd.getWidth() / imageAd.getHeight();
    adHeight = MAX_BANNER_HEIGHT;

   
    ViewGroup.LayoutParams tempLP = this.getLayoutParams();
    tempLP.width = adWidth;
    tempLP.height = adHeight;
    LayoutParams bannerFlipperViewParam = new LayoutParams(Banner.IMAGEAD_STANDARD_WIDTH, Banner.IMAGEAD_STANDARD_HEIGHT);
    bannerFlipperView.setBackgroundColor(Color.TRANSPARENT);
    for (Image image : imageAd.getImages())
    {
      Log.d("mobAd", "loading imageview in flipper " + image);
      if (image.getBitmap() != null) {
        ImageView imageView = new ImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(adWidth, adHeight);
        imageView.setClickable(false);
        imageView.setFocusable(false);
        Log.d("mobAd", "BannerView Width " + adWidth + " " + adHeight);
        imageView.setImageBitmap(image.getBitmap());
        bannerFlipperView.addView(imageView, layoutParams);
      }
    }
    // Old content is removed only after the new flipper is filled; removing the old flipper while
    // attached detaches it, which stops its timer.
    this.removeAllViews();
    addView(bannerFlipperView, bannerFlipperViewParam);
    this.setTag(adInventory);
    Log.d("mobAd", "loadAd ViewFlipper size  " + bannerFlipperView.getWidth() + " " + bannerFlipperView.getHeight());
  }
   
  void reLoad() {
    // Called after a request finishes. The tag must hold an ImageAd, so a loadImageAd call must
    // have run first.
    loadImageAd((ImageAd) this.getTag());
  }
}
