/*
 * Fetches a bitmap from a url on an AsyncTask background thread and sets it on the view back on
 * the main thread. A single shared instance is handed out by getLoader, which creates it lazily on
 * the first call.
 */
package com.lorbemex.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads ad graphics off the main thread and puts them into image views.
 */
public class ImageLoader {

	private static ImageLoader loader;

	public static ImageLoader getLoader(Context context) {
		if (loader == null) {
			loader = new ImageLoader();
		}
		return loader;
	}

	/**
	 * Downloads url in the background; the view keeps what it shows when the download fails.
	 */
	public void loadImage(final String url, final ImageView imageView) {
		// Each call starts its own task, so two loads into one view may finish in either order,
		// and the last one to finish wins.
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					InputStream in = new URL(url).openStream();
					// decodeStream returns null for data it cannot decode, which onPostExecute
					// treats like a failed download.
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					return bitmap;
				} catch (Exception e) {
					Log.d("mobAd", "loadImage failed " + url + " " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.execute();
	}
}
