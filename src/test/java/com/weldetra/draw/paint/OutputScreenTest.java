/*
 * Tests the screen shown after a drawing is finished: its rounded preview, saving to the Draw
 * Paint folder, sharing through a chooser or to one app, and full-screen ads on leaving. Before
 * each test a new drawing screen is finished, and the intent it starts is kept in request so each
 * test opens its own OutputScreen from it. saved lists what has been written to the folder, and
 * adsShown counts ad dialogs by looking for a view that reads "Ad".
 */
package com.weldetra.draw.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class OutputScreenTest extends AppTest {

	Intent request;
	File folder;

	@Before
	public void draw() {
		// The folder under external storage that saves are expected to land in.
		folder = new File(Environment.getExternalStorageDirectory(), "Draw Paint");
		request = finishDrawing(start(MainActivity.class, null));
	}

	File[] saved() {
		File[] files = folder.listFiles();
		// listFiles gives null when the folder does not exist, so this returns an empty array and
		// saved().length is 0 before any save.
		return files == null ? new File[0] : files;
	}

	@Test
	public void showsTheDrawingRoundedAndATapToggles() {
		OutputScreen screen = start(OutputScreen.class, request);
		Bitmap shown = ((BitmapDrawable) screen.resultView.getDrawable()).getBitmap();
		// A transparent corner pixel shows that the preview is rounded, while its middle matches
		// the drawing.
		assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
		assertEquals(MainActivity.drawingBitmap.getPixel(120, 100), shown.getPixel(120, 100));
		// After the first tap showOriginal is false and after the second it is true, and the
		// second tap also swaps in a different bitmap.
		touch(screen.resultView, MotionEvent.ACTION_DOWN, 10, 10);
		assertFalse(screen.showOriginal);
		touch(screen.resultView, MotionEvent.ACTION_DOWN, 10, 10);
		assertTrue(screen.showOriginal);
		assertNotSame(shown, ((BitmapDrawable) screen.resultView.getDrawable()).getBitmap());
	}

	@Test
	public void saveWritesThePngOnceAndScansIt() throws Exception {
		OutputScreen screen = start(OutputScreen.class, request);
		click(screen, R.id.save);
		assertEquals("Image Saved to SD Card in Draw Paint Folder", lastToast());
		File png = saved()[0];
		Bitmap decoded = BitmapFactory.decodeFile(png.getPath());
		assertEquals(MainActivity.drawingBitmap.getPixel(120, 100), decoded.getPixel(120, 100));
		assertEquals(MainActivity.drawingBitmap.getWidth(), decoded.getWidth());
		// The save must also reach the media scan record in scanned; a second save only toasts and
		// leaves one file in the folder.
		waitFor(() -> scanned.contains(png.getPath()));
		click(screen, R.id.save);
		assertEquals("Image has saved", lastToast());
		assertEquals(1, saved().length);
	}

	@Test
	public void shareSendsTheSavedFileThroughAChooser() {
		OutputScreen screen = start(OutputScreen.class, request);
		click(screen, R.id.share);
		Intent chooser = nextStarted(screen);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		// Sharing saves first, so the stream points at the file now in the folder.
		assertEquals(Uri.fromFile(saved()[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void appButtonsShareToInstalledAppsOnly() {
		OutputScreen screen = start(OutputScreen.class, request);
		// The buttons follow the order of ShareTarget's values, so button i is checked against the
		// package of target i, first without it installed and then with it.
		int[] buttons = { R.id.watsapp, R.id.insta, R.id.fb };
		for (int i = 0; i < 3; i++) {
			click(screen, buttons[i]);
			assertEquals("This App is not Available", lastToast());
			PackageInfo app = new PackageInfo();
			app.packageName = ShareHelper.ShareTarget.values()[i].packageName;
			shadowOf(screen.getPackageManager()).installPackage(app);
			click(screen, buttons[i]);
			Intent send = nextStarted(screen);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(app.packageName, send.getPackage());
			assertEquals(Uri.fromFile(saved()[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
		}
	}

	/** How many full-screen ads have been shown. */
	static long adsShown() {
		// getText gives a CharSequence, hence contentEquals rather than equals.
		return ShadowDialog.getShownDialogs().stream().filter(dialog -> views(dialog.getWindow().getDecorView(),
				TextView.class).stream().anyMatch(text -> "Ad".contentEquals(text.getText()))).count();
	}

	@Test
	public void retryAndBackCloseWithAnInterstitialOnAlternateVisits() {
		start(Welcome.class, null);
		idle();
		// On this first visit no ad shows when the screen opens, and retry both finishes the
		// screen and shows one.
		OutputScreen first = start(OutputScreen.class, request);
		assertEquals(0, adsShown());
		click(first, R.id.retry);
		assertTrue(first.isFinishing());
		assertEquals(1, adsShown());

		OutputScreen second = start(OutputScreen.class, request);
		// Opening the screen again shows the second ad at once, and then a back press finishes it
		// with no third ad.
		assertEquals(2, adsShown());
		second.onBackPressed();
		assertTrue(second.isFinishing());
		assertEquals(2, adsShown());
	}
}
