/*
 * Lists the files in the app's external storage folder as a grid of MediaStore thumbnails. The
 * folder path is kept in the static galleryPath. photoFiles is read and sorted in onCreate and
 * again on every onResume, after which the adapter is told to refresh, so files saved or deleted
 * elsewhere appear when the screen returns. onResume also switches between the grid layout and the
 * empty layout.
 */
package com.weldetra.draw.paint;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

/**
 * Grid of the files in the app's folder, in reverse name order (names are save times). A tap
 * opens WorkActivity with the grid position.
 */
public class PhotoActivity extends WrapperActivity {

	static ImageLoader2 imageLoader = new ImageLoader2();
	PhotoAdapter adapter;
	File[] photoFiles;
	public static String PAGE_EXTRA = "current_page";
	int screenHeight;
	int screenWidth;
	RelativeLayout availableLayout;
	RelativeLayout unavailableLayout;
	/**
	 * Static, so it keeps the path set by the last onCreate; onResume reads it, and onCreate
	 * always runs before the first onResume.
	 */
	static String galleryPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gallery_layout);

		loadBannerAd();

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		showIconAd();

		DisplayMetrics dis = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dis);
		screenWidth = dis.widthPixels;
		screenHeight = dis.heightPixels;

		availableLayout = (RelativeLayout) findViewById(R.id.avail_rel);
		unavailableLayout = (RelativeLayout) findViewById(R.id.not_avail_rel);

		availableLayout.setVisibility(View.VISIBLE);
		unavailableLayout.setVisibility(View.GONE);

		galleryPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/"
				+ getResources().getString(R.string.app_name) + "/";

		File storeFolder = new File(galleryPath);

		if (storeFolder.isDirectory()) {
			photoFiles = storeFolder.listFiles();
			// File ordering compares pathnames as strings, so timestamp names of equal length sort
			// oldest to newest, e.g. 100.png, 200.png, 300.png.
			Arrays.sort(photoFiles);
		}
		
		GridView gridView = (GridView) findViewById(R.id.gridView1);
		adapter = new PhotoAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(PhotoActivity.this,
						WorkActivity.class);
				// The position is in grid order, which is the reverse of name order.
				intent.putExtra(PAGE_EXTRA, position);
				startActivity(intent);

			}

		});

	}

	@Override
	protected void onResume() {
		File storeFolder = new File(galleryPath);

		// If the folder is not a directory, photoFiles and both layouts keep their previous state.
		if (storeFolder.isDirectory()) {
			photoFiles = storeFolder.listFiles();
			Arrays.sort(photoFiles);

			// An empty folder shows the empty view, files show the grid again.
			if (photoFiles != null && photoFiles.length <= 0) {
				availableLayout.setVisibility(View.GONE);
				unavailableLayout.setVisibility(View.VISIBLE);
			} else {
				availableLayout.setVisibility(View.VISIBLE);
				unavailableLayout.setVisibility(View.GONE);
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	/**
	 * Serves photoFiles in reverse order; getItem and getItemId carry no data, so clicks rely on
	 * the position alone.
	 */
	final class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// A folder that was never a directory leaves photoFiles null, giving an empty grid.
			return photoFiles == null ? 0 : photoFiles.length;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {

			View view = convertView;
			Bitmap bitmap = null;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.image_item, parent,
						false);
			}

			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			ViewGroup.LayoutParams lp = imageView.getLayoutParams();
			// Each cell is a square half the screen width on a side.
			lp.width = screenWidth / 2;
			lp.height = screenWidth / 2;
			TextView textView = (TextView) view
					.findViewById(R.id.image_name_text);
			// newest files first
			File currFile = photoFiles[photoFiles.length - 1 - pos];
			String fileName = currFile.getAbsolutePath();

			Log.d("test", " calling thumb ");

			// Looks up the image's MediaStore id by its absolute path; with three sorted files,
			// pos 0 reads index 2, the newest. A file not yet indexed by the media scanner returns
			// no row and leaves the cell without a bitmap.
			Cursor cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },
					MediaStore.Images.Media.DATA + "=?",
					new String[] { fileName + "" }, null);

			if (cursor != null && cursor.moveToFirst()) {
				long id = cursor.getLong(cursor
						.getColumnIndex(MediaStore.MediaColumns._ID));
				// Return the thumbnail
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), id,
						MediaStore.Images.Thumbnails.MINI_KIND, null);
			}
			if (cursor != null) {
				cursor.close();
			}
			// A null bitmap also clears any thumbnail left in a recycled view.
			imageView.setImageBitmap(bitmap);
			textView.setText(photoFiles[photoFiles.length - 1 - pos].getName());
			// The name is filled in, but the label is hidden.
			textView.setVisibility(View.GONE);

			return view;
		}
	}

}
