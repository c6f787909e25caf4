/*
 * Base for the Robolectric tests. Before each test it starts the ad server, registers a media
 * provider under the MediaStore authority, resets the app's static fields and warms up native
 * bitmap code. It also offers helpers that run the main looper, start activities, click, touch,
 * find views and read pixels. The scanned list is shared by the provider and the tests and is
 * cleared each time.
 */
package com.weldetra.draw.paint;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContentUris;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.ParcelFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import example.adserver.AdServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared setup: the ad server stand-in runs and the app's static state starts afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected AdServer adServer;
	/**
	 * Static so that the provider, which Robolectric creates, and the tests see the same list. A
	 * path's index in it serves as the image's _id.
	 */
	protected static List<String> scanned = new ArrayList<String>();

	/**
	 * The device's media provider, as far as the app needs it: it keeps the paths it is asked to
	 * scan, answers their _id by DATA and opens them for thumbnails.
	 */
	public static class MediaProvider extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Records arg as a scanned path, whatever the method, and answers with its file uri under
		 * EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			scanned.add(arg);
			Bundle result = new Bundle();
			result.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return result;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID });
			// Only the first selection argument is looked up. An unknown path gives an empty
			// cursor, and a path scanned twice answers with its first index.
			if (args != null && scanned.contains(args[0])) {
				cursor.addRow(new Object[] { scanned.indexOf(args[0]) });
			}
			return cursor;
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// The uri's trailing id is that same index, so parseId undoes query. An id past the
			// end of the list throws IndexOutOfBoundsException.
			return ParcelFileDescriptor.open(new File(scanned.get((int) ContentUris.parseId(uri))),
					ParcelFileDescriptor.MODE_READ_ONLY);
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}


	@Before
	public void startAdServer() throws Exception {
		adServer = AdServer.start();
		// Registered for every test, so the app's media calls reach MediaProvider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// The list is static, so without clearing it would carry paths from one test to the next.
		scanned.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Static fields keep their values across tests in one JVM, so each one is set back to the
		// value the tests start from.
		WrapperActivity.facebookInterstitial = null;
		WrapperActivity.admobInterstitial = null;
		MainActivity.drawingBitmap = null;
		MainActivity.brushWidth = 25;
		MainActivity.brushIndex = 3;
		MainActivity.randomColor = true;
		Linedraw.eraseMode = false;
		// Robolectric's native graphics set up their JNI on first use: here on the main thread, not
		// raced for by the app's loader threads.
		File warmUp = File.createTempFile("warm", ".png");
		FileOutputStream out = new FileOutputStream(warmUp);
		// Writing and then decoding a 1×1 PNG exercises both compression and decoding once.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		BitmapFactory.decodeFile(warmUp.getPath());
		warmUp.delete();
	}

	/** Runs the main looper until the condition holds, while background tasks work. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 500 rounds of a 20 ms sleep and a looper run, about 10 seconds, before the final
		// check fails with "timed out".
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue("timed out", condition.call());
	}

	protected static void idle() {
		// Runs every task already due on the main looper, without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup carries the activity through create, start, resume and visible, so its views are
		// attached and laid out.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling after the click lets whatever it posted run before the test looks.
		idle();
	}

	protected static Intent nextStarted(Activity activity) {
		// Removes and returns the oldest activity intent not yet taken, or null when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** What the view shows: it drawn into a bitmap of its size. */
	protected static Bitmap screen(View view) {
		// The view must be laid out, since a width or height of 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The mean x of the indicator's pure white pixels: where its filled circle is. */
	protected static float filledCircleX(View indicator) {
		Bitmap shown = screen(indicator);
		float sum = 0;
		int count = 0;
		for (int x = 0; x < shown.getWidth(); x++) {
			for (int y = 0; y < shown.getHeight(); y++) {
				if (shown.getPixel(x, y) == Color.WHITE) {
					sum += x;
					count++;
				}
			}
		}
		// Only exact Color.WHITE pixels count; with none, 0 / 0 gives NaN.
		return sum / count;
	}

	/** Every view of the type under root, in layout order. */
	protected static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Pre-order: a matching parent comes before its children, which keeps the results in
		// layout order.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** Sets the colour picker that is showing to the colour and presses its OK. */
	protected static void pickColour(int colour) {
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		List<SeekBar> bars = views(picker.getWindow().getDecorView(), SeekBar.class);
		// The first three seek bars are taken as red, green and blue, each set to that channel of
		// the colour.
		bars.get(0).setProgress(Color.red(colour));
		bars.get(1).setProgress(Color.green(colour));
		bars.get(2).setProgress(Color.blue(colour));
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Draws a stroke and presses done, then OK: the request that opens the result screen. */
	protected static Intent finishDrawing(MainActivity drawing) {
		MainActivity.randomColor = false;
		// A horizontal stroke from (40, 100) to (200, 100): down, one move, then up at the end
		// point.
		touch(drawing.drawView, MotionEvent.ACTION_DOWN, 40, 100);
		touch(drawing.drawView, MotionEvent.ACTION_MOVE, 200, 100);
		touch(drawing.drawView, MotionEvent.ACTION_UP, 200, 100);
		click(drawing, R.id.done1);
		// Confirms the dialog that the done button opened, which starts the result screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return nextStarted(drawing);
	}

	protected static void touch(View view, int action, float x, float y) {
		// Down time and event time are both now, and the final 0 is the meta state.
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		// Recycled after dispatch, since it was taken from obtain's pool.
		event.recycle();
	}
}
