/*
 * Fetches banner ads, caches them in a static list shared by every loader and picks which cached
 * ad to show. RequestBannerAd reads the JSON and downloads images in the background. The first
 * decoded image publishes an ImageAd on the UI thread, which caches it and calls onAdReceived, and
 * completion calls onRefreshAd. Once three ads are cached, loadNextAd rotates through them instead
 * of requesting more.
 */
package com.lorbemex.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.lorbemex.utility.ServerInteraction;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerAdLoader
{

  // Shared across all loaders so already downloaded ads are reused
  private static ArrayList<AdInventory> adList;
  Context context;
  private String developerid;
  /**
   * Sent as requestcount; starts at 1, grows after each parsed response and is shared by all
   * loaders.
   */
  private static int requestCount = 1;
  BannerAdListener bannerAdListener;
  public static final int MAX_BANNER_AD_CACHE = 3;
  /**
   * Index of the ad last shown; because it is static, a new loader resumes on the same ad.
   */
  private static int showIndex;

  public BannerAdLoader(Context context, String developerid, BannerAdListener bannerAdListener) {
    this.context = context;
    this.developerid = developerid;
    this.bannerAdListener = bannerAdListener;
    // An existing list means an earlier loader already requested ads, so the current ad is
    // replayed to the listener before this constructor returns. An empty list, as while that
    // request is still running, delivers nothing. For example, showIndex 5 with two cached ads
    // clamps to index 1.
    if (adList != null) {
      Log.d("mobAd", "BannerAdLoader adLIst not empty");
      if (adList.size() > 0) {
        if (showIndex < 0) showIndex = 0;
        else
          if (showIndex > adList.size() - 1) showIndex = adList.size() - 1;
        bannerAdListener.onAdReceived(adList.get(showIndex));
      }
    } else {
      Log.d("mobAd", "BannerAdLoader adLIst  empty requsting ad");
      // Created before the request so that loaders built while it runs take the cached branch.
      adList = new ArrayList<AdInventory>();
      new RequestBannerAd().execute(getBannerRequestUrl());
    }
  }

  public BannerAdListener getBannerAdListener()
  {
    return bannerAdListener;
  }

  public void setBannerAdListener(BannerAdListener bannerAdListener)
  {
    this.bannerAdListener = bannerAdListener;
  }

  /**
   * Mode is wifi or mobile from the current connection; the count is read at call time.
   */
  String getBannerRequestUrl() {
    String connectionMode = null;
    if (ServerInteraction.isConnectedToWIFI(context))
    {
      connectionMode = "wifi";
    } else
    {
      connectionMode = "mobile";
    }

    String bannerUrl = "http://adserver.example/promotion/banner.php" + "?pkg_name=" + context.getPackageName() + "&connectionmode=" + connectionMode + "&version="
        + "4.0" + "&developerid=" + developerid + "&requestcount=" + requestCount;
    return bannerUrl;
  }

  void loadNextAd() {
    if (adList.size() >= MAX_BANNER_AD_CACHE) {
      // Cache is full: cycle through the cached ads instead of requesting new ones
      if (showIndex < 0 || showIndex >= MAX_BANNER_AD_CACHE - 1) showIndex = 0;
      else
        showIndex++;

      Log.d("mobAd", "BannerAdLoader loadNextAd showIndex " + showIndex + " of total " + adList.size());
      AdInventory adInventory = adList.get(showIndex);
      bannerAdListener.onAdReceived(adInventory);
    } else {
      Log.d("mobAd", "BannerAdLoader loadNextAd requestNewAd  total " + adList.size());
      new RequestBannerAd().execute(getBannerRequestUrl());
    }
  }

  /**
   * Returns null when connecting, reading or decoding fails; try-with-resources closes the stream
   * either way.
   */
  Bitmap downloadImage(String url) {
    Bitmap bitmap = null;
    try (InputStream in = new URL(url).openConnection().getInputStream()) {
      bitmap = BitmapFactory.decodeStream(in);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return bitmap;
  }


  private class RequestBannerAd extends AsyncTask<String, AdInventory, AdInventory> {
    /**
     * Set once this task publishes, so later images in the same response don't create a second ad.
     */
    boolean adLoaded;

    @Override
    protected AdInventory doInBackground(String... url)
    {
      Log.d("mobAd", "RequestBannerAd request Url " + url[0]);
      String bannerJson = ServerInteraction.requestServer(context, url[0]);
      Log.d("mobAd", "RequestBannerAd json " + bannerJson);
      AdInventory adInventory = null;

      if (bannerJson != null) {
        try {
          // A missing key throws into the catch below, which leaves requestCount unchanged and
          // returns null or the ad already published.
          JSONObject jsonRoot = new JSONObject(bannerJson);
          String adType = jsonRoot.getString("adtype");
          int interval = jsonRoot.getInt("interval");
          String packageName = jsonRoot.getString("package");
          Log.d("mobAd", "BannerADLoader json interval  " + interval + " " + packageName);

          // Any other adtype still counts as a request but returns null.
          if (adType.equals(AdType.IMAGE.getValue())) {
            List<Image> images = new CopyOnWriteArrayList<Image>();
            JSONArray jsonArray = jsonRoot.getJSONArray("images");
            // Failed downloads are skipped; if the first of three fails, the second is the one
            // published.
            for (int arrayCount = 0; arrayCount < jsonArray.length(); arrayCount++)
            {
              String imageUrl = jsonArray.getString(arrayCount);
              Bitmap bitmap = downloadImage(imageUrl);
              if (bitmap != null) {
                Image image = new Image(imageUrl, bitmap);
                images.add(image);
                Log.d("mobAd", "BannerAdLoader json url " + arrayCount + " " + imageUrl + " Bimtap " + image.getBitmap());
                // Show the ad as soon as its first image is available
                if (!adLoaded)
                {
                  ImageAd imageAd = new ImageAd(AdType.IMAGE, packageName, images, jsonRoot.getInt("width"),
                      jsonRoot.getInt("height"), interval);
                  adInventory = imageAd;
                  publishProgress(imageAd);
                  adLoaded = true;
                }
              }
            }
          }
          requestCount++;

        } catch (Exception e) {
          e.printStackTrace();
        }

      }
      return adInventory;
    }

    @Override
    protected void onProgressUpdate(AdInventory... values)
    {
      super.onProgressUpdate(values);
      if (values[0] != null) {
        // Runs on the UI thread, so the shared list and showIndex change only there; the new ad
        // becomes the current one.
        adList.add(values[0]);
        showIndex = adList.lastIndexOf(values[0]);
        if (bannerAdListener != null)
          bannerAdListener.onAdReceived(values[0]);
        adLoaded = true;
      }
      else {
        if (bannerAdListener != null)
          bannerAdListener.onAdFailedToLoad();
        Log.d("mobAd", "BAnnerAdLoader onProgressUpdate result null");
      }
    }

    @Override
    protected void onPostExecute(AdInventory result)
    {
      super.onPostExecute(result);
      // A result exists only when an ad was published, and by then every image in the response has
      // been tried; the refresh lets the view rebuild from its stored ad.
      if (result != null) {

        if (bannerAdListener != null)
          bannerAdListener.onRefreshAd();
        Log.d("mobAd", "BAnner onPostExecute refresh");
      }
    }


  }



}
