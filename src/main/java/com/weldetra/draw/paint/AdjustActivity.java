/*
 * Lets the user pan and zoom a picture inside a fixed output frame, then saves what the frame
 * shows as a PNG and returns its path to the caller. onCreate reads the frame size and source URI
 * from the intent and resolves the URI to a file path. It decodes the file, rotates it upright
 * from its stored orientation and hands it to a CropView. The frame size lives in static fields
 * that CropView reads for measuring and clamping, so they are set before the view is built. The
 * done button renders the view into a frame-sized bitmap and writes it to the temp folder.
 */
package com.weldetra.draw.paint;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AdjustActivity extends Activity {

	/**
	 * Read by CropView for its measured size, its zoom floor and its pan limits; being static, one
	 * value is shared by every instance in the process.
	 */
	static int outputWidth, outputHeight;
	CropView cropView;
	static int imageWidth, imageHeight;
	Bitmap resultBitmap;
	String fileName;
	/**
	 * Folder under the external storage root where results are written; the path handed back is
	 * this plus fileName.
	 */
	final String saveDirectory = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/temp/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adjustscreen);
		// Millisecond timestamp name, fixed once per activity instance.
		fileName = System.currentTimeMillis() + ".png";
		findViewById(R.id.done)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.d("pic", "done click");

						// Drawing the view into a bitmap of exactly the output size captures only
						// the visible frame: onDraw scales about the view's centre point, and
						// anything outside 0..outputWidth by 0..outputHeight is clipped.
						resultBitmap = Bitmap.createBitmap(outputWidth,
								outputHeight, Bitmap.Config.ARGB_8888);
						
						Canvas canvas = new Canvas(resultBitmap);
						cropView.draw(canvas);

						// Clears CropView's static image reference once rendering is done; the
						// finished pixels now live in resultBitmap.
						cropView.image = null;
						System.gc();
						Intent returnIntent = new Intent();

						// On success the caller gets RESULT_OK with the saved file path in the
						// data extra; on failure it gets RESULT_CANCELED with no extra.
						if (saveBitmap(resultBitmap)) {
							returnIntent.putExtra("data", saveDirectory
									+ fileName);
							setResult(RESULT_OK, returnIntent);
						} else {
							setResult(RESULT_CANCELED, returnIntent);
						}

						finish();

					}
				});
		findViewById(R.id.cancel)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();

					}
				});

		Display display = getWindowManager().getDefaultDisplay();
		// Both extras default to the display width, so with neither supplied the frame is a square
		// as wide as the screen.
		outputWidth = getIntent().getIntExtra("outputX", display.getWidth());
		outputHeight = getIntent().getIntExtra("outputY", display.getWidth());
		Log.d("picstory", "ADjustActivity Width " + outputWidth + " height "
				+ outputHeight);
		Uri pathUri = Uri.parse(getIntent().getStringExtra("URI"));
		Log.d("AB", "path uri " + pathUri);
		// Rotation is read before decoding because BitmapFactory does not apply EXIF orientation
		// itself.
		int rotation = (int) getExifRotation(this, pathUri);
		Log.d("AB", "image uri rotation " + rotation);
		Cursor cur = getContentResolver().query(pathUri, null, null, null, null);

		String path;

		if (cur == null) {

			// This is not a content URI, so we'll get the image from filePath
			path = pathUri.getPath();
		} else {
			// Only the first row is read; its DATA column holds the image's file path on disk.
			cur.moveToFirst();
			path = cur.getString(cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
			cur.close();
		}
		Bitmap picture = BitmapFactory.decodeFile(path);

		// rotateBitmap passes null through, so a failed decode reaches the null check below and
		// closes the activity.
		picture = rotateBitmap(picture, rotation);

		if (picture == null) {
			finish();
			return;
		}
		Log.d("picstory", "AdjustActivity picture " + picture);

		imageWidth = picture.getWidth();
		imageHeight = picture.getHeight();

		cropView = new CropView(this);

		// Layout params match the frame size, so the view's bounds equal the area the done button
		// renders.
		cropView.setLayoutParams(new ViewGroup.LayoutParams(outputWidth, outputHeight));
		cropView.setImage(picture);
		// Returning false lets the touch still reach CropView's own onTouchEvent for panning and
		// zooming; a press only hides the help overlay.
		cropView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					findViewById(R.id.helpimage)
							.setVisibility(View.INVISIBLE);
				}
				return false;
			}
		});
		findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				findViewById(R.id.helpimage)
				.setVisibility(View.VISIBLE);				
			}
		});
		((RelativeLayout) findViewById(R.id.adjust)).addView(cropView);
		cropView.invalidate();
		Log.d("pic", "image width " + cropView.image.getWidth());

	}

	/**
	 * Returns true only when external storage is mounted and compress reports success; any
	 * exception is printed and yields false. PNG is lossless, so the quality argument of 100 does
	 * not change the output.
	 */
	final boolean saveBitmap(Bitmap bm) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File(saveDirectory);
			// Creates the temp folder and any missing parent folders on first use.
			if (!file.exists())
				file.mkdirs();

			try (FileOutputStream fout = new FileOutputStream(saveDirectory
						+ fileName)) {
				boolean saved = bm.compress(Bitmap.CompressFormat.PNG, 100, fout);
				fout.flush();
				return saved;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;

		} else {
			Toast.makeText(this, "Please insert SD Card", Toast.LENGTH_LONG)
					.show();
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		// Frees the picture's pixels before leaving; the check skips this when the image was
		// already dropped.
		if (cropView.image != null) {
			cropView.image.recycle();
			cropView.image = null;
			System.gc();
		}
		super.onBackPressed();
	}

	/**
	 * Returns clockwise degrees for an image URI: the stored ORIENTATION column for content URIs,
	 * the EXIF tag for file URIs. Any other scheme, a cursor with no row, or an unreadable EXIF
	 * block gives 0.
	 */
	private static float getExifRotation(Context imageContext, Uri imageUri) {
		// if imageUri begins with "content://" ContentResolver().query may
		// return the desired rotation.
		// otherwise use ExifInterface

		if (imageUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
			Cursor cursor = imageContext.getContentResolver().query(imageUri,
					new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
					null, null, null);
			if (cursor.moveToFirst()) {
				int orientation = cursor.getInt(0);
				cursor.close();
				return orientation;
			} else {
				cursor.close();
				return 0;
			}
		} else if (imageUri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
			try {
				ExifInterface exif = new ExifInterface(imageUri.getPath());
				int exifOrientation = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				// Maps the EXIF tag to degrees, e.g. ORIENTATION_ROTATE_90 gives 90; flipped and
				// transposed orientations fall through to 0.
				int rotation = exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
						: exifOrientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
								: exifOrientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270
										: 0;

				return rotation;
			} catch (IOException ioe) {
				Log.e("Image", "Error checking exif", ioe);
				return 0;
			}
		}

		return 0;
	}

	/**
	 * Returns the input unchanged for rotation 0 or a null bitmap; otherwise it returns a new
	 * bitmap rotated about its centre and recycles the source.
	 */
	private static Bitmap rotateBitmap(Bitmap bm, int rotation) {
		Log.d("pistory", "rotate bitmap " + bm);
		if (rotation != 0 && bm != null) {
			Matrix matrix = new Matrix();
			// createBitmap with this matrix sizes the result to the rotated bounds, e.g. 400x300
			// rotated by 90 becomes 300x400.
			matrix.setRotate(rotation, ((float) bm.getWidth() / 2),
					((float) bm.getHeight() / 2));
			try {
				Bitmap bmOut = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
						bm.getHeight(), matrix, true);
				// createBitmap may return the same object; recycling it in that case would destroy
				// the result.
				if (bm != bmOut) {
					bm.recycle();
					bm = bmOut;
				}
			} catch (OutOfMemoryError ex) {
				throw ex;
			}
		}
		return bm;
	}

}
