/*
 * Loads bitmaps for image views off the UI thread and keeps them in a memory cache keyed by path.
 * loadBitmap checks the cache first. On a miss it hands a LoadTask to an eight-thread pool, which
 * either decodes and shrinks a file or fetches a media-store thumbnail, caches the result and
 * posts it to the view on the UI thread. The workers read the context and content resolver stored
 * by the latest loadBitmap call, so loadBitmap must run before any task, and the context must be
 * an Activity.
 */
package com.weldetra.draw.paint;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final  class ImageLoader2 {


	public Context context;
	/**
	 * Cache limit in bytes as counted by sizeOf. At 4 bytes per pixel it holds 3,080,192 pixels,
	 * so three 1000 x 800 bitmaps (3,200,000 bytes each) fit but a fourth evicts the oldest.
	 */
	int cacheSize=12320768;

	ContentResolver contentResolver;
	public static int MODE_MEDIA_THUMBNAIL=1;
	public static int MODE_FILE_SCALED=2;

	private final BlockingQueue<Runnable> taskQueue;
	private final ThreadPoolExecutor executor;

	private static final int KEEP_ALIVE_TIME=1;
	/**
	 * Core and maximum sizes are equal, so the pool stays at eight threads and extra tasks wait in
	 * the unbounded queue.
	 */
	private static final int CORE_POOL_SIZE=8;
	private static final int MAXIMUM_POOL_SIZE=8;
	private static TimeUnit KEEP_ALIVE_UNIT=TimeUnit.SECONDS;

	private LruCache<String, Bitmap> bitmapCache;
	private List<String> loadingPaths;

	public ImageLoader2()
	{
		Log.d("mcache", "mcache size "+cacheSize);
		taskQueue=new LinkedBlockingQueue<Runnable>();
		executor=new ThreadPoolExecutor(CORE_POOL_SIZE,MAXIMUM_POOL_SIZE,
				KEEP_ALIVE_TIME,KEEP_ALIVE_UNIT, taskQueue);

		bitmapCache=new LruCache<String, Bitmap>(cacheSize){
			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {

				Log.i("lrucache", "evicted "+evicted+" key "+key+" oldvalue "+oldValue+" newvalue "+newValue);
				super.entryRemoved(evicted, key, oldValue, newValue);
			}

			// size in bytes, assuming 4 bytes per pixel
			@Override
			protected int sizeOf(String key, Bitmap value) {

				return value.getHeight()*value.getWidth()*4;
			}

		};

		loadingPaths=Collections.synchronizedList(new ArrayList<String>());
	}

	private Bitmap getCachedBitmap(String key) {
		Log.d("temp", "key "+key);
		// A null key returns the launcher icon, freshly decoded, instead of a cache lookup, so a
		// null path shows that icon and starts no load.
		return key==null?BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher):bitmapCache.get(key);
	}

	public final void loadBitmap(String path,ImageView view, Context context,int width,int height,int mode)
	{
		Log.i("bitmap", "path in loading"+path+" width "+width);
		this.context=context;
		contentResolver=context.getContentResolver();
		Bitmap result=getCachedBitmap(path);
		
		if(result!=null)
		{
			Log.i("bitmap", "bitmap foud "+result+" "+path);
			view.setImageBitmap(result);
		}
		else
		{
			Log.i("bitmap", "bitmap not foud ,now loading it false");
			LoadTask task=new LoadTask(path,view,width, height,mode);
			taskQueue.add(task);
			executor.execute(task);
		}

	}

	private final class LoadTask implements Runnable 
	{

		private ImageView imageView;
		private String path;
		private int width,height;
		int mode;

		public LoadTask(String path,ImageView imageView, int width,int height,int mode) {
			this.imageView=imageView;
			this.path=path;
			this.height=height;
			this.width=width;
			this.mode=mode;
		}

		@Override
		public void run() 
		{
			loadingPaths.add(path);

			try
			{
				if(mode==MODE_FILE_SCALED)
				{
					final Bitmap result=decodeScaledFile(Uri.parse(path), width);
					
					if(result!=null)
					{
						Log.i("add", "add calling "+getCachedBitmap(path));
						// Checks again before putting, since two loadBitmap calls for the same
						// path can both miss and start two tasks; the new bitmap is shown either
						// way.
						if(getCachedBitmap(path)==null)
						{
							bitmapCache.put(path, result);
							Log.i("add", "addBitmapToCache called isavail "+getCachedBitmap(path));
						}

						// Views may only be changed on the UI thread, so the result is posted
						// there through the activity held in context.
						loadingPaths.remove(path);
						((Activity)context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								imageView.setImageBitmap(result);
							}
						});
					}
				}

				else{
					// Any mode other than MODE_FILE_SCALED takes the thumbnail route; a null
					// result is neither cached nor shown.
					final Bitmap result=loadThumbnail(Uri.parse(path));
				if(result!=null)
					{
						Log.i("add", "add calling "+getCachedBitmap(path));
						if(getCachedBitmap(path)==null)
						{
							bitmapCache.put(path, result);
							Log.i("add", "addBitmapToCache called isavail "+getCachedBitmap(path));
						}

						loadingPaths.remove(path);
						((Activity)context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								imageView.setImageBitmap(result);
							}
						});
					}
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				loadingPaths.remove(path);
			}

		}
	}

	/**
	 * Decodes the whole file, then scales it with its aspect ratio kept. The ratio comes from the
	 * width when the width reaches width_px, otherwise from the height, and 20 / density pixels
	 * are taken off each side. With width_px 1080 and density 2, a 2160 x 1440 image becomes 1070
	 * x 710, and an 800 x 1600 image becomes 530 x 1070. An image smaller than width_px on both
	 * sides is returned as decoded. A failed decode or an exception gives null.
	 */
	final Bitmap decodeScaledFile(Uri uri,int width_px)
	{
		float density = context.getResources().getDisplayMetrics().density;
		// The URI's string form is used as the file path, so this works when the path given to
		// loadBitmap is a plain filesystem path.
		File f = new File(""+uri);
		BitmapFactory.Options options=new BitmapFactory.Options();
		Bitmap b=null;
		
		try
		{
			b= BitmapFactory.decodeFile(f.getAbsolutePath(), options);

			if(b!=null)
			{
				int x=b.getWidth();
				int y=b.getHeight();
				Bitmap bm=null;

				if(x<width_px&&y<width_px)
				{
					bm=b;
				}
				else
				{
					float ratio;

					if(x>=width_px)
					{
						ratio=(float)width_px/x;
					}
					else
					{
						ratio=(float)width_px/y;
					}
					// Falls back to ratio 1 when scaling would give a zero or negative side.
					if(x*ratio<=0)
					{
						ratio=1;
					}
					if(y*ratio<=0)
					{
						ratio=1;
					}
					bm=Bitmap.createScaledBitmap(b, (int)(x*ratio-20.0f/density), (int)(y*ratio-20.0f/density), false);

				}
				Log.i("cache", "found photo "+bm);
				return bm;

			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			Log.i("cache", "found photo null 2");
		}
		return null;
	}

	/**
	 * Finds the media-store row whose DATA column equals the path, takes its _ID and returns that
	 * image's micro thumbnail, or null when no row matches. On a match the cursor is closed and
	 * set to null, so the later check closes it only when nothing matched.
	 */
	final Bitmap loadThumbnail(Uri image)
	{
		Log.d("test", " calling thumb ");
		Bitmap bt=null;
		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }
		, MediaStore.Images.Media.DATA + "=?",
		new String[] { image+"" }, null);
		if (cursor != null && cursor.moveToFirst()) {
			long id = cursor.getLong(cursor
					.getColumnIndex(MediaStore.Images.Media._ID));

			cursor.close();
			cursor=null;
			bt=MediaStore.Images.Thumbnails.getThumbnail(
					contentResolver, id,
					MediaStore.Images.Thumbnails.MICRO_KIND, null);

		}
		if (cursor != null) {
			cursor.close();
		}



		return bt;
	}



}
