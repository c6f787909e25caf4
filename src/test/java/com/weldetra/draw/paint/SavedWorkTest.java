/*
 * Tests the saved-work screens: the PhotoActivity grid of saved drawings, the WorkActivity pager
 * that opens from a cell, and sharing, deleting and editing a drawing there. Before each test
 * three solid-colour PNGs named 1000.png to 1002.png are written to the Draw Paint folder, red,
 * green and blue in that order. The grid and pager both show the newest first, so cell 0 and page
 * 0 hold the blue 1002.png. Pager pages load their images later, so the checks wait for a drawable
 * before reading a page or pressing delete.
 */
package com.weldetra.draw.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SavedWorkTest extends AppTest {

	/**
	 * drawings[i] is filled with COLOURS[i], so a colour read from the screen tells which file is
	 * shown.
	 */
	static final int[] COLOURS = { Color.RED, Color.GREEN, Color.BLUE };
	File folder;
	File[] drawings = new File[3];
	ActivityController<WorkActivity> controller;

	@Before
	public void saveDrawings() throws Exception {
		folder = new File(Environment.getExternalStorageDirectory(), "Draw Paint");
		folder.mkdirs();
		for (int i = 0; i < 3; i++) {
			Bitmap bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(COLOURS[i]);
			drawings[i] = new File(folder, (1000 + i) + ".png");
			FileOutputStream out = new FileOutputStream(drawings[i]);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
	}

	/** The work pager opened from the grid cell at the position. */
	WorkActivity openCell(int position) {
		PhotoActivity photos = start(PhotoActivity.class, null);
		GridView grid = (GridView) photos.findViewById(R.id.gridView1);
		// The cell's position also serves as its id; the intent the click starts builds and sets
		// up the pager, and the controller is kept so a test can recreate it.
		grid.performItemClick(grid.getChildAt(position), position, position);
		controller = Robolectric.buildActivity(WorkActivity.class, nextStarted(photos)).setup();
		return controller.get();
	}

	static Bitmap thumbnail(GridView grid, int cell) {
		// The drawable may be empty, and then this returns null, as for a cell whose file was not
		// scanned.
		return ((BitmapDrawable) ((ImageView) grid.getChildAt(cell).findViewById(R.id.image)).getDrawable()).getBitmap();
	}

	/**
	 * Presses delete once every page the pager holds shows its image: Robolectric's decodeFile
	 * makes a missing file anew, so a load still running would bring the deleted file back.
	 */
	static void delete(WorkActivity work) throws Exception {
		waitFor(() -> views(work.pager, ImageView.class).stream().allMatch(image -> image.getDrawable() != null));
		click(work, R.id.delete);
	}

	/** The colour of the page the pager shows, once its image has loaded. */
	static int shownColour(WorkActivity work) throws Exception {
		waitFor(() -> ((ImageView) currentPage(work).findViewById(R.id.current_image)).getDrawable() != null);
		Bitmap image = ((BitmapDrawable) ((ImageView) currentPage(work).findViewById(R.id.current_image))
				.getDrawable()).getBitmap();
		// A page's image is 20 pixels narrower than the screen, and its colour is read at (10,
		// 10).
		assertEquals(work.screenWidth - 20, image.getWidth());
		return image.getPixel(10, 10);
	}

	static View currentPage(WorkActivity work) {
		for (int i = 0; i < work.pager.getChildCount(); i++) {
			View child = work.pager.getChildAt(i);
			// The page in view is the child whose left edge equals the pager's horizontal scroll.
			if (child.getLeft() == work.pager.getScrollX()) {
				return child;
			}
		}
		throw new AssertionError("no page in view");
	}

	@Test
	public void myWorkOpensTheGridNewestFirstOrSaysNoneAreThere() throws Exception {
		Welcome welcome = start(Welcome.class, null);
		click(welcome, R.id.photobutton);
		assertEquals(PhotoActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
		scanned.add(drawings[2].getPath()); // the media scanner has indexed the newest drawing only
		PhotoActivity photos = start(PhotoActivity.class, null);
		GridView grid = (GridView) photos.findViewById(R.id.gridView1);
		assertEquals(3, grid.getAdapter().getCount());
		// Only the scanned file gets a thumbnail in cell 0, the others stay empty, and each cell
		// is half the screen wide.
		assertEquals(Color.BLUE, thumbnail(grid, 0).getPixel(1, 1));
		assertNull(thumbnail(grid, 1));
		assertEquals(photos.screenWidth / 2, grid.getChildAt(0).findViewById(R.id.image).getLayoutParams().width);
		// photoFiles ends with the newest file even though the grid shows it first.
		assertEquals(drawings[2], photos.photoFiles[photos.photoFiles.length - 1]);
		ImageView thumb = new ImageView(photos);
		// Loading the newest file as a media thumbnail must also set a drawable on a fresh
		// ImageView in time.
		PhotoActivity.imageLoader.loadBitmap(drawings[2].getPath(), thumb, photos, 0, 0, ImageLoader2.MODE_MEDIA_THUMBNAIL);
		waitFor(() -> thumb.getDrawable() != null);

		// Once every file is deleted the button only toasts, and without the folder the grid
		// adapter is empty.
		for (File drawing : drawings) {
			drawing.delete();
		}
		click(welcome, R.id.photobutton);
		assertEquals("Photos Not Available", lastToast());
		folder.delete(); // no folder at all: an empty grid
		assertEquals(0, start(PhotoActivity.class, null).adapter.getCount());
	}

	@Test
	public void aCellOpensItsDrawingAndTheIndicatorFollows() throws Exception {
		WorkActivity work = openCell(1);
		// Cell 1 opens page 1, the green drawing; page 2 is the red 1000.png, and moving there
		// shifts the indicator's filled circle to the right and updates currentPath.
		assertEquals(1, work.pager.getCurrentItem());
		assertEquals(Color.GREEN, shownColour(work));
		CirclePageIndicator indicator = (CirclePageIndicator) work.findViewById(R.id.pager_indicator);
		float before = filledCircleX(indicator);
		work.pager.setCurrentItem(2, false);
		idle();
		assertEquals(Color.RED, shownColour(work));
		assertTrue(filledCircleX(indicator) > before);
		assertEquals(drawings[0].getPath(), work.currentPath);
		controller.recreate(); // a turn of the screen keeps the page shown
		assertEquals(Color.RED, shownColour(controller.get()));
	}

	@Test
	public void shareSendsTheShownFileAlsoAfterADelete() throws Exception {
		WorkActivity work = openCell(1);
		// Page 1 shares 1001.png first; after it is deleted the page in view holds 1000.png, which
		// the second share must send.
		for (File shown : new File[] { drawings[1], drawings[0] }) {
			click(work, R.id.share);
			Intent send = nextStarted(work).getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(Uri.fromFile(shown), send.getParcelableExtra(Intent.EXTRA_STREAM));
			delete(work);
		}
	}

	@Test
	public void deleteRemovesTheShownFileAndTheLastOneCloses() throws Exception {
		// The grid is kept alive through its controller so it can be paused and resumed once the
		// pager has emptied the folder.
		ActivityController<PhotoActivity> photos = Robolectric.buildActivity(PhotoActivity.class).setup();
		// Page 0 holds 1002.png, so the first delete removes that file and leaves two pages.
		WorkActivity work = start(WorkActivity.class, new Intent().putExtra(PhotoActivity.PAGE_EXTRA, 0));
		delete(work);
		assertFalse(drawings[2].exists());
		assertEquals(2, work.pager.getAdapter().getCount());
		delete(work);
		delete(work);
		assertEquals(0, folder.listFiles().length);
		// Deleting the last drawing finishes the pager with this toast, and the resumed grid then
		// shows its not-available layout instead of the list.
		assertTrue(work.isFinishing());
		assertEquals("No work Available", lastToast());
		photos.pause().resume();
		assertEquals(View.VISIBLE, photos.get().findViewById(R.id.not_avail_rel).getVisibility());
		assertEquals(View.GONE, photos.get().findViewById(R.id.avail_rel).getVisibility());
	}

	@Test
	public void editDrawsOnTheFileAndSavingReplacesIt() {
		WorkActivity work = openCell(0);
		// Edit finishes the pager and starts a drawing screen with the blue file under the
		// strokes.
		click(work, R.id.edit);
		Intent edit = nextStarted(work);
		assertTrue(work.isFinishing());
		MainActivity drawing = start(MainActivity.class, edit);
		assertEquals(Color.BLUE, screen(drawing.drawView).getPixel(100, 300));
		OutputScreen output = start(OutputScreen.class, finishDrawing(drawing));
		click(output, R.id.save);
		// Saving the edited drawing removes 1002.png yet leaves three files, so the new save takes
		// the old file's place.
		assertFalse(drawings[2].exists());
		assertEquals(3, folder.listFiles().length);
	}
}
