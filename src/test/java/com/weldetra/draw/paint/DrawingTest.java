/*
 * Tests the drawing screen's tools: colours, brushes and their sizes, the eraser, undo and redo,
 * clearing, hiding the toolbar and finishing a drawing. Every test starts a fresh MainActivity and
 * keeps its Linedraw view in drawView. stroke draws a fixed horizontal line from x 40 to 200, and
 * the checks sample the rendered view at x 120 through pixel, where any stroke must show and black
 * means nothing is painted. chooseBrush opens the brush dialog and clicks one row of its list.
 */
package com.weldetra.draw.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class DrawingTest extends AppTest {

	MainActivity activity;
	/**
	 * The same view the activity draws on; every touch and pixel sample goes through it.
	 */
	Linedraw drawView;

	@Before
	public void startDrawing() {
		activity = start(MainActivity.class, null);
		drawView = activity.drawView;
	}

	/** A horizontal stroke at height y from x 40 to 200. */
	void stroke(int y) {
		touch(drawView, MotionEvent.ACTION_DOWN, 40, y);
		// Moves at x 60, 80 and so on up to 200, then lift at 200, so the line surely covers x
		// 120.
		for (int x = 60; x <= 200; x += 20) {
			touch(drawView, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(drawView, MotionEvent.ACTION_UP, 200, y);
	}

	int pixel(int x, int y) {
		return screen(drawView).getPixel(x, y);
	}

	void chooseBrush(int row) {
		click(activity, R.id.brush);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.brush_list);
		// getView builds a new row view and clicks it, so the row's click handling must live in
		// the view the adapter builds.
		list.getAdapter().getView(row, null, list).performClick();
		idle();
	}

	@Test
	public void strokesTakeTheChosenOrARandomPaletteColour() {
		// In the colour dialog item 0 takes a chosen colour, here green, and item 1 takes a random
		// one, which must be one of the six palette colours listed below.
		chooseBrush(0);
		click(activity, R.id.color);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		pickColour(Color.GREEN);
		stroke(100);
		assertEquals(Color.GREEN, pixel(120, 100));

		click(activity, R.id.color);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		stroke(200);
		List<Integer> palette = Arrays.asList(Color.CYAN, Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN,
				Color.MAGENTA);
		assertTrue(palette.contains(pixel(120, 200)));
	}

	@Test
	public void brushDialogSetsStyleAndSizes() {
		click(activity, R.id.brush);
		{
			android.app.Dialog dialog = ShadowDialog.getLatestDialog();
			ListView list = (ListView) dialog.findViewById(R.id.brush_list);
			// Seven brush rows, and when the dialog opens only the row at index 2 is checked.
			assertEquals(7, list.getAdapter().getCount());
			for (int row = 0; row < 7; row++) {
				View item = list.getAdapter().getView(row, null, list);
				assertEquals(row == 2, ((CheckBox) item.findViewById(R.id.check_item)).isChecked());
			}
			SeekBar width = (SeekBar) dialog.findViewById(R.id.width);
			// Progress 4 must give brush width 10 and eraser progress 3 an eraser size of 10; the
			// width is then set to 40 for the stroke below.
			width.setProgress(4);
			assertEquals(10, MainActivity.brushWidth);
			width.setProgress(40);
			((SeekBar) dialog.findViewById(R.id.erasersize)).setProgress(3);
			assertEquals(10, MainActivity.eraserSize);
			// Clicking row 0 must close the dialog and set brushIndex to 1, one more than the row.
			list.getAdapter().getView(0, null, list).performClick();
			idle();
			assertFalse(dialog.isShowing());
		}
		assertEquals(1, MainActivity.brushIndex);
		stroke(100);
		// With width 40 the stroke paints 17 pixels below its line but not 23, which bounds half
		// of its thickness.
		assertNotEquals(Color.BLACK, pixel(120, 100 + 17));
		assertEquals(Color.BLACK, pixel(120, 100 + 23));

		// Each of the other brushes draws at y 140 + row * 40, 180 up to 380, and passes if any
		// pixel within 30 above or below that line is not black.
		for (int row = 1; row < 7; row++) {
			chooseBrush(row);
			stroke(140 + row * 40);
			Bitmap shown = screen(drawView);
			boolean painted = false;
			for (int y = 140 + row * 40 - 30; y <= 140 + row * 40 + 30; y++) {
				painted |= shown.getPixel(120, y) != Color.BLACK;
			}
			assertTrue("brush " + (row + 1), painted);
		}
	}

	@Test
	public void eraserClearsAndToolbarActionsTurnItOff() {
		MainActivity.randomColor = false;
		stroke(100);
		ToggleButton erase = (ToggleButton) activity.findViewById(R.id.erase);
		click(activity, R.id.erase);
		assertTrue(erase.isChecked());
		stroke(100);
		assertEquals(Color.BLACK, pixel(120, 100));
		click(activity, R.id.undo); // the erase is taken back, and the eraser taken up again erases nothing
		click(activity, R.id.erase);
		assertNotEquals(Color.BLACK, pixel(120, 100));
		// For each of these toolbar buttons the eraser is switched on and the button clicked; both
		// the toggle and the static eraseMode must then read off.
		for (int id : new int[] { R.id.undo, R.id.redo, R.id.bg, R.id.color, R.id.brush, R.id.refresh }) {
			click(activity, R.id.erase);
			click(activity, id);
			assertFalse(erase.isChecked());
			assertFalse(Linedraw.eraseMode);
		}
	}

	@Test
	public void undoRedoAndTheirEmptyToasts() {
		MainActivity.randomColor = false;
		// With empty history, undo and redo only show these exact toasts.
		click(activity, R.id.undo);
		assertEquals("Nothing for Undo", lastToast());
		click(activity, R.id.redo);
		assertEquals("Nothing for Redo", lastToast());
		stroke(100);
		int painted = pixel(120, 100);
		assertNotEquals(Color.BLACK, painted);
		click(activity, R.id.undo);
		assertEquals(Color.BLACK, pixel(120, 100));
		click(activity, R.id.redo);
		assertEquals(painted, pixel(120, 100));
	}

	@Test
	public void refreshAsksThenClears() {
		stroke(100);
		click(activity, R.id.refresh);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm dialog is open but nothing is cleared until its positive button is pressed.
		assertNotEquals(Color.BLACK, pixel(120, 100));
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Color.BLACK, pixel(120, 100));
		click(activity, R.id.undo);
		// Clearing also empties the undo history.
		assertEquals("Nothing for Undo", lastToast());
	}

	@Test
	public void hideShowTogglesTheToolbarAndMenuInflates() {
		click(activity, R.id.hide_show);
		// Hiding is given 600 milliseconds of main looper time before the toolbar is checked as
		// GONE; showing it again is checked at once.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(View.GONE, activity.optionLayout.getVisibility());
		click(activity, R.id.hide_show);
		assertEquals(View.VISIBLE, activity.optionLayout.getVisibility());
		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
	}

	@Test
	public void doneAsksThenOpensOutputScreen() {
		Intent next = finishDrawing(activity);
		assertEquals(OutputScreen.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra(OutputScreen.FILE_PATH).endsWith(".png"));
		// The static drawingBitmap must hold the same pixels the view showed when the drawing was
		// finished.
		assertEquals(screen(drawView).getPixel(120, 100), MainActivity.drawingBitmap.getPixel(120, 100));
		assertTrue(activity.isFinishing());
	}
}
