/*
 * Tests the drawing screen's background menu: a plain colour, a gallery image and a camera photo,
 * the last two passing through the AdjustActivity crop screen before they reach the drawing. Each
 * test gets a fresh MainActivity from startDrawing, and chooseBackground opens the background
 * dialog and clicks one of its items. image writes a two-colour picture to pick or capture, so a
 * test can tell which half of it ends up on screen. fingers builds one- or two-pointer touches at
 * height 200, which pinch and pan the CropView. The crop result is handed back to the drawing
 * screen by hand, through the Robolectric shadow's receiveResult.
 */
package com.weldetra.draw.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class BackgroundTest extends AppTest {

	/**
	 * Replaced before every test by startDrawing, so no drawing or background carries over from
	 * one test to the next.
	 */
	MainActivity activity;

	@Before
	public void startDrawing() {
		activity = start(MainActivity.class, null);
	}

	/**
	 * The item index follows the dialog's order as these tests use it: 0 for a colour, 1 for the
	 * gallery and 2 for the camera; idle lets the work the click posts run before the caller
	 * checks anything.
	 */
	void chooseBackground(int item) {
		click(activity, R.id.bg);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/** A 400 x 600 image file, red on its left half and blue on its right. */
	static File image(File file, Bitmap.CompressFormat format) throws Exception {
		// The whole bitmap is filled red first; the clip below then limits the blue fill to x 200
		// to 400, the right half.
		Bitmap bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		Canvas canvas = new Canvas(bitmap);
		canvas.clipRect(200, 0, 400, 600);
		canvas.drawColor(Color.BLUE);
		// The parent folders may not exist yet, for example DCIM under external storage, and
		// FileOutputStream would fail without them.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(format, 100, out);
		out.close();
		return file;
	}

	/** Starts the crop screen the drawing screen asked for. */
	AdjustActivity adjust(Intent request) {
		// Checks that the intent targets the crop screen, then starts it with that same intent so
		// its extras, such as outputX, reach it.
		assertEquals(AdjustActivity.class.getName(), request.getComponent().getClassName());
		return start(AdjustActivity.class, request);
	}

	/**
	 * Each pointer's id is its index in xs and every y is 200, so only x moves; fingers(view,
	 * ACTION_DOWN, 100) is one finger at (100, 200), and passing two xs gives a two-finger event.
	 */
	static void fingers(CropView view, int action, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 200;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// The full form of obtain takes meta and button state 0, precision 1 on both axes and
		// device, edge flags, source and flags 0; the event is recycled once dispatched because
		// obtain takes it from a pool.
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
				xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void backgroundColourGoesUnderTheStrokes() {
		MainActivity.randomColor = false;
		touch(activity.drawView, MotionEvent.ACTION_DOWN, 40, 100);
		touch(activity.drawView, MotionEvent.ACTION_MOVE, 200, 100);
		touch(activity.drawView, MotionEvent.ACTION_UP, 200, 100);
		// The stroke's pixel is sampled before the background changes, so the checks below show
		// that a blue background fills the bare area at y 300 while the stroke at y 100 keeps its
		// own colour on top.
		int stroke = screen(activity.drawView).getPixel(120, 100);
		chooseBackground(0);
		pickColour(Color.BLUE);
		Bitmap shown = screen(activity.drawView);
		assertEquals(Color.BLUE, shown.getPixel(120, 300));
		assertEquals(stroke, shown.getPixel(120, 100));
	}

	@Test
	public void galleryImageIsPannedPinchedCutAndShown() throws Exception {
		// The activity started with the GALLERY_CALL extra fires a pick intent right away; it only
		// serves that check, and the rest of the test works on the activity from startDrawing.
		Intent pick = nextStarted(start(MainActivity.class, new Intent().putExtra(Welcome.GALLERY_CALL, true)));
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		chooseBackground(1);
		pick = nextStarted(activity);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// The picked file goes under DCIM in external storage and comes back as a file URI in the
		// pick result.
		File picked = image(new File(Environment.getExternalStorageDirectory(), "DCIM/picked.png"),
				Bitmap.CompressFormat.PNG);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = nextStarted(activity);
		// The crop request asks for an output width equal to the drawing screen's width.
		assertEquals(activity.screenWidth, crop.getIntExtra("outputX", 0));
		AdjustActivity adjust = adjust(crop);
		CropView view = adjust.cropView;

		// A second finger goes down at x 300 as pointer index 1, which is shifted into the action;
		// moving the fingers to 60/340 and then 20/380 widens their gap from 200 to 360, so the
		// scale must rise past 1.2.
		fingers(view, MotionEvent.ACTION_DOWN, 100);
		fingers(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300);
		fingers(view, MotionEvent.ACTION_MOVE, 60, 340);
		fingers(view, MotionEvent.ACTION_MOVE, 20, 380);
		assertTrue(view.scale > 1.2f);
		// Bringing the fingers back to 100 and then 20 apart shrinks the scale, yet the scaled
		// 400-pixel image width must still cover the output width, so zooming out stops at that
		// floor.
		fingers(view, MotionEvent.ACTION_MOVE, 150, 250);
		fingers(view, MotionEvent.ACTION_MOVE, 190, 210);
		assertTrue(400 * view.scale >= AdjustActivity.outputWidth);
		fingers(view, MotionEvent.ACTION_UP, 190);

		// One finger drags 300 pixels to the left; the image's right edge, its centre plus half of
		// 400 scaled, must come to rest on the output's right edge within half a pixel instead of
		// moving past it.
		fingers(view, MotionEvent.ACTION_DOWN, 300);
		fingers(view, MotionEvent.ACTION_MOVE, 0);
		fingers(view, MotionEvent.ACTION_UP, 0);
		assertEquals(AdjustActivity.outputWidth, view.centerX + 200 * view.scale, 0.5f);

		// Done returns the path of the cut under external storage's temp folder; the cut is
		// exactly outputWidth wide, and its right edge is blue because the image's blue half was
		// dragged against that edge.
		click(adjust, R.id.done);
		assertEquals(Activity.RESULT_OK, shadowOf(adjust).getResultCode());
		Intent result = shadowOf(adjust).getResultIntent();
		String path = result.getStringExtra("data");
		assertTrue(path.startsWith(Environment.getExternalStorageDirectory() + "/temp/"));
		Bitmap cut = BitmapFactory.decodeFile(path);
		assertEquals(AdjustActivity.outputWidth, cut.getWidth());
		assertEquals(Color.BLUE, cut.getPixel(cut.getWidth() - 5, 100));

		// Handing the crop result to the drawing screen makes the cut its background, so the blue
		// shows at the screen's right edge too.
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, result);
		assertEquals(Color.BLUE, screen(activity.drawView).getPixel(AdjustActivity.outputWidth - 5, 100));

		MainActivity.randomColor = false; // undo and redo keep the image under the strokes left
		// Two strokes run from the right edge to x 20, first at y 300 and then at y 100; undo
		// takes back only the second, showing blue again at y 100, and redo brings it back, while
		// y 200 never had a stroke.
		for (int y : new int[] { 300, 100 }) {
			touch(activity.drawView, MotionEvent.ACTION_DOWN, AdjustActivity.outputWidth - 5, y);
			touch(activity.drawView, MotionEvent.ACTION_MOVE, 20, y);
			touch(activity.drawView, MotionEvent.ACTION_UP, 20, y);
		}
		int stroke = screen(activity.drawView).getPixel(AdjustActivity.outputWidth - 5, 300);
		click(activity, R.id.undo);
		Bitmap shown = screen(activity.drawView);
		assertEquals(Color.BLUE, shown.getPixel(AdjustActivity.outputWidth - 5, 100));
		assertEquals(stroke, shown.getPixel(AdjustActivity.outputWidth - 5, 300));
		click(activity, R.id.redo);
		shown = screen(activity.drawView);
		assertEquals(stroke, shown.getPixel(AdjustActivity.outputWidth - 5, 100));
		assertEquals(Color.BLUE, shown.getPixel(AdjustActivity.outputWidth - 5, 200));
	}

	@Test
	public void cameraPhotoComesInUpright() throws Exception {
		// The camera item starts an image capture whose EXTRA_OUTPUT URI names the file the photo
		// must be written to.
		chooseBackground(2);
		Intent capture = nextStarted(activity);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The 400 x 600 JPEG is tagged as rotated 90 degrees, so the crop screen must report the
		// image as 600 wide and 400 high.
		File photo = image(new File(output.getPath()), Bitmap.CompressFormat.JPEG);
		ExifInterface exif = new ExifInterface(photo.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		// The result carries no data; the photo is found through the EXTRA_OUTPUT file alone.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		adjust(nextStarted(activity));
		assertEquals(600, AdjustActivity.imageWidth);
		assertEquals(400, AdjustActivity.imageHeight);
	}

	@Test
	public void cancelKeepsTheBackgroundAndNothingBackShowsAToast() throws Exception {
		chooseBackground(1);
		Intent pick = nextStarted(activity);
		// A cancelled pick has to show this exact toast text.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("Image Not Received,try Again", lastToast());

		File picked = image(new File(Environment.getExternalStorageDirectory(), "picked.png"),
				Bitmap.CompressFormat.PNG);
		// The same pick request is then answered with an image, which leads on to the crop screen.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = nextStarted(activity);
		AdjustActivity adjust = adjust(crop);
		click(adjust, R.id.cancel);
		assertTrue(adjust.isFinishing());
		// The crop screen's own result code and intent after cancel are passed back as they stand;
		// the drawing must keep no background image and stay black.
		shadowOf(activity).receiveResult(crop, shadowOf(adjust).getResultCode(), shadowOf(adjust).getResultIntent());
		assertNull(activity.drawView.backgroundImage);
		assertEquals(Color.BLACK, screen(activity.drawView).getPixel(100, 100));

		// The same crop request is started again with outputY 700; the image is scaled until it is
		// at least 700 high, and a back press ends the screen with RESULT_CANCELED.
		adjust = adjust(crop.putExtra("outputY", 700)); // the image is scaled up to cover a taller window
		assertTrue(adjust.cropView.image.getHeight() >= 700);
		adjust.onBackPressed();
		assertTrue(adjust.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(adjust).getResultCode());
	}
}
