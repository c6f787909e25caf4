/*
 * Shows the user's drawing with rounded corners and lets them save it as a PNG, share it, or go
 * back. The bitmap comes from MainActivity.drawingBitmap, and saveBitmap writes it to the app's
 * folder under a timestamp name fixed in onCreate. The imageSaved flag makes later saves and
 * shares within this screen reuse that one file. After a successful write MediaScannerNotifier
 * registers the file so it can be found through MediaStore. A result counter kept in shared
 * preferences alternates interstitials between opening this screen and leaving it.
 */
package com.weldetra.draw.paint;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class OutputScreen extends WrapperActivity implements View.OnClickListener {

	public static final String FILE_PATH = "file_path";
	ImageView resultView;
	ImageButton saveButton;
	/**
	 * Starts as the external storage root; onCreate appends the app name and a trailing slash, so
	 * saveDir + fileName forms a full path without another separator.
	 */
	String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath();
	String fileName;
	/**
	 * Flipped on each touch of the result view; only the switch to true redraws the image.
	 */
	boolean showOriginal = true;
	String filePath;
	boolean imageSaved;
	ShareHelper shareHelper;
	/**
	 * Stays 0 until a press of the save button succeeds, then becomes 1; see the save case in
	 * onClick.
	 */
	int saveState = 0;
	/**
	 * Number of times this screen has been created, read back after the increment in onCreate; its
	 * parity decides whether an interstitial may show on entry or on exit.
	 */
	int resultCount;
	String shareText = "Try this App \n";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.savefile);

		showIconAd();
		final ViewGroup adContainer = (ViewGroup) findViewById(R.id.adView);
		PublisherAdView adView = createBannerAd(adContainer,
				"YOUR_BANNER_AD_UNIT_ID", 320, 200);
		adContainer.removeAllViews();
		adContainer.addView(adView);

		adView.setAdListener(new AdListener() {

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				adContainer.removeAllViews();
				createBannerAd(adContainer,
						"YOUR_FALLBACK_BANNER_AD_UNIT_ID", 320, 200);
			}

		});

		shareHelper = new ShareHelper(this);
		filePath = getIntent().getStringExtra(FILE_PATH);
		// The name is chosen once per screen, so repeated saves and shares within it point at one
		// file; millisecond timestamps also give the name order PhotoActivity sorts by.
		fileName = System.currentTimeMillis() + ".png";
		resultView = (ImageView) findViewById(R.id.resultview);
		saveDir = saveDir + "/" + getResources().getString(R.string.app_name) + "/";

		// Without a drawing there is nothing to show or save, so the screen closes at once.
		Bitmap resultBitmap = roundBitmap(MainActivity.drawingBitmap);
		if (resultBitmap == null) {
			finish();
			return;
		}
		resultView.setImageBitmap(resultBitmap);

		saveButton = (ImageButton) findViewById(R.id.save);
		ImageButton shareButton = (ImageButton) findViewById(R.id.share);
		ImageButton retryButton = (ImageButton) findViewById(R.id.retry);
		ImageButton fb = (ImageButton) findViewById(R.id.fb);
		ImageButton insta = (ImageButton) findViewById(R.id.insta);
		ImageButton watsapp = (ImageButton) findViewById(R.id.watsapp);

		shareButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);
		fb.setOnClickListener(this);
		insta.setOnClickListener(this);
		watsapp.setOnClickListener(this);

		SharedPreferences prefs = this.getSharedPreferences("ratethisapp",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Read, increment and commit synchronously, then read again so resultCount holds the new
		// value; for example, a stored 0 becomes 1 on the first result.
		int result = prefs.getInt("resultcount", 0);
		editor.putInt("resultcount", result + 1);
		editor.commit();
		resultCount = prefs.getInt("resultcount", 0);

		Log.d("check", "result count " + resultCount);
		
		
		resultView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN toggles the flag; returning false leaves the event unconsumed.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					showOriginal = !showOriginal;
					if (showOriginal) {
						resultView.setImageBitmap(roundBitmap(MainActivity.drawingBitmap));
					}
				}
				return false;
			}
		});

		Toast.makeText(this, "Tap to Switch Photo ", Toast.LENGTH_LONG).show();

		// every second result shows an interstitial
		if (resultCount % 2 == 0) {

			// Even counts (2, 4, ...) try facebookInterstitial first and fall back to
			// admobInterstitial, and whichever is shown is loaded again for next time; odd counts
			// are handled in finishWithAd.
			if (facebookInterstitial != null
					&& facebookInterstitial.isAdLoaded()) {

				facebookInterstitial.show();
				loadFacebookInterstitial();

			} else if (admobInterstitial != null
					&& admobInterstitial.isLoaded()) {

				admobInterstitial.show();
				loadAdmobInterstitial();
			}

		}

	}

	/**
	 * Copies the bitmap into a new ARGB_8888 bitmap of the same size with 12-pixel rounded
	 * corners; null input returns null.
	 */
	public static Bitmap roundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int corner = 12;
		int color = 0xff424242;
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, width, height);
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// Clears to fully transparent so the pixels outside the rounded rectangle stay
		// transparent.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, corner * 1f, corner * 1f, paint);

		// SRC_IN keeps the source bitmap only where the rounded rectangle was drawn, so the grey
		// fill never shows and only its shape acts as the mask.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Writes the drawing only while imageSaved is false; whenever imageSaved is true afterwards,
	 * including on repeat calls, it starts a media scan and shows the toast again.
	 */
	private void saveImage() {
		if (imageSaved == false) {
			imageSaved = saveBitmap(MainActivity.drawingBitmap);
		}
		if (imageSaved) {
			
			// Constructing the notifier is all that is needed; it connects and requests the scan
			// by itself.
			new MediaScannerNotifier(this);
			
			Toast.makeText(
					this,
					"Image Saved to SD Card in "
							+ getResources().getString(R.string.app_name)
							+ " Folder", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onBackPressed() {
		finishWithAd();
	}

	/**
	 * Returns true only when compress reports success; an unmounted card shows a toast, and any
	 * exception is printed, both yielding false.
	 */
	private boolean saveBitmap(Bitmap finalBitmap) {
		boolean saved = false;
		// Removes the file named by the FILE_PATH extra before the result is written.
		new File(filePath).delete();

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File myDir = new File(saveDir);
			// Creates the app folder, including any missing parents, on first use.
			if (!myDir.exists())
				myDir.mkdirs();

			try (FileOutputStream out = new FileOutputStream(saveDir + fileName)) {
				// PNG is lossless, so the quality value 100 does not change the output.
				saved = finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "Please insert SD Card", Toast.LENGTH_LONG)
					.show();
		}

		return saved;
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The three app-specific cases share one pattern: check that the target app is installed,
		// save or reuse the file, and share only if the save succeeded.
		case R.id.watsapp:
			if (shareHelper.isAppInstalled(ShareHelper.ShareTarget.WHATS_APP)) {
				saveImage();
				if (imageSaved) {
					shareHelper.shareImage("Image",
							"From" + getResources().getString(R.string.app_name),
							new File(saveDir + fileName),
							ShareHelper.ShareTarget.WHATS_APP);
				}
			} else {
				Toast.makeText(this, "This App is not Available",
						Toast.LENGTH_LONG).show();
			}

			break;

		case R.id.insta:
			if (shareHelper.isAppInstalled(ShareHelper.ShareTarget.INSTAGRAM)) {
				saveImage();
				if (imageSaved) {
					shareHelper.shareImage("Image",
							"From" + getResources().getString(R.string.app_name),
							new File(saveDir + fileName),
							ShareHelper.ShareTarget.INSTAGRAM);
				}
			} else {
				Toast.makeText(this, "This App is not Available",
						Toast.LENGTH_LONG).show();
			}

			break;

		case R.id.fb:

			if (shareHelper.isAppInstalled(ShareHelper.ShareTarget.FACEBOOK)) {
				saveImage();
				if (imageSaved) {
					shareHelper.shareImage("Image",
							"From" + getResources().getString(R.string.app_name),
							new File(saveDir + fileName),
							ShareHelper.ShareTarget.FACEBOOK);
				}
			} else {
				Toast.makeText(this, "This App is not Available",
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.share:
			// Same save-once rule as saveImage, but a failure here ends the click with a toast
			// instead of opening the chooser.
			if (imageSaved == false) {
				imageSaved = saveBitmap(MainActivity.drawingBitmap);
			}
			if (imageSaved == false) {
				Toast.makeText(
						this,
						"Could not save to temporary location...\nPlease insert SD card",
						Toast.LENGTH_SHORT).show();
				return;
			}
			new MediaScannerNotifier(this);
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("image/*");

			// new File(saveDir, fileName) names the same file as saveDir + fileName, since saveDir
			// already ends with a slash.
			i.putExtra(
					android.content.Intent.EXTRA_STREAM,
					Uri.fromFile(new File(saveDir, fileName)));

			i.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"Swapped Face");
			i.putExtra(android.content.Intent.EXTRA_TEXT, "");
			startActivity(Intent.createChooser(i, "Choose"));
			break;

		case R.id.retry:
			finishWithAd();
			break;

		case R.id.save:
			// Presses write until one save succeeds; later presses only show a toast.
			if (saveState == 0) {
				saveImage();
				// Stays 0 on failure so the next press retries; if a share already set imageSaved,
				// this press just rescans, toasts and sets 1.
				saveState = imageSaved ? 1 : 0;

			} else {
				Toast.makeText(this, "Image has saved", Toast.LENGTH_LONG)
						.show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Leaves the screen, showing an interstitial first when the result count is odd, the
	 * counterpart of the even check in onCreate; every path ends in finish().
	 */
	private void finishWithAd() {

		SharedPreferences prefs = this.getSharedPreferences("ratethisapp",
				MODE_PRIVATE);
		boolean rated = prefs.getBoolean("rated", false);
		Log.d("check", "is rated " + rated);

		if (resultCount % 2 == 1) {

			// Same preference order as in onCreate; with neither ad loaded the screen simply
			// closes.
			if (facebookInterstitial != null
					&& facebookInterstitial.isAdLoaded()) {

				facebookInterstitial.show();
				loadFacebookInterstitial();
				finish();

			} else if (admobInterstitial != null
					&& admobInterstitial.isLoaded()) {

				admobInterstitial.show();
				finish();
				loadAdmobInterstitial();
			} else {
				finish();
			}

		} else {
			finish();
		}
	}
}
