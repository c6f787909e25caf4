/*
 * A finger-painting view that keeps finished strokes as a list of BrushRenderer objects, with
 * their rendered pixels in two screen-sized layers. A touch starts a stroke with brush settings
 * read from MainActivity's static fields and grows its path while moving. On lift the stroke is
 * rendered into eraseLayer, which holds everything finished, while normalLayer only shows the
 * normal stroke in progress and is wiped on each draw. Undo and redo move strokes between the two
 * lists and rebuild eraseLayer by replaying every remaining stroke in order.
 */
package com.weldetra.draw.paint;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Random;

public class Linedraw extends View implements View.OnTouchListener {

	Context context;
	Bitmap backgroundImage;
	float canvasWidth = 100;
	float canvasHeight = 100;
	public Path currentPath;
	private float lastTouchX;
	private float lastTouchY;
	private static final float TOUCH_TOLERANCE = 4;
	public Canvas normalCanvas;
	public Canvas eraseCanvas;
	/**
	 * Both layers are the display's size, not the view's, and are drawn at the view's origin.
	 */
	Bitmap normalLayer;
	Bitmap eraseLayer;
	Paint currentPaint;

	boolean isStroking;
	int strokePalette[] = { Color.CYAN, Color.BLUE, Color.RED, Color.YELLOW,
			Color.GREEN, Color.MAGENTA };
	private int strokeMode;
	ArrayList<BrushRenderer> strokes;
	ArrayList<BrushRenderer> redoStrokes;
	protected static boolean eraseMode;
	protected static boolean isBlank = true;
	BrushRenderer currentStroke;
	public static boolean drawEnabled=true;

	public Linedraw(Context context) {
		super(context);
		init(context);
	}

	public Linedraw(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setBackground(Bitmap b) {

		backgroundImage = b;
		// Passing TRANSPARENT leaves eraseLayer unfilled, so the new image under it shows wherever
		// there is no stroke.
		redrawStrokes(Color.TRANSPARENT);
	}

	private void init(Context context) {
		this.context = context;
		MainActivity.backgroundColor = Color.BLACK;
		strokes = new ArrayList<BrushRenderer>();
		redoStrokes = new ArrayList<BrushRenderer>();
		Log.d("Check",
				"Transparent bitmap size " + this.getWidth() + " , "
						+ this.getHeight());

		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		// Sized from the display because the view's own size is still 0 during construction, as
		// the log above prints.
		normalLayer = Bitmap.createBitmap(display.getWidth(),
				display.getHeight(), Bitmap.Config.ARGB_8888);
		eraseLayer = Bitmap.createBitmap(display.getWidth(),
				display.getHeight(), Bitmap.Config.ARGB_8888);

		normalCanvas = new Canvas(normalLayer);
		eraseCanvas = new Canvas(eraseLayer);
		setOnTouchListener(this);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = true;
		Log.d("check", event.getX() + " " + event.getY());

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			isStroking = false;
			currentPath = new Path();
			currentPath.reset();
			currentPath.moveTo(event.getX(), event.getY());
			// The extra lineTo to the same point gives a plain tap a path to draw, so with the
			// round cap a single touch leaves a dot.
			currentPath.lineTo(event.getX(), event.getY());
			lastTouchX = event.getX();
			lastTouchY = event.getY();
			currentPaint = new Paint();
			currentPaint.setAntiAlias(true);

			currentPaint.setDither(true);

			currentPaint.setStrokeWidth(MainActivity.brushWidth);
			currentPaint.setStyle(Paint.Style.STROKE);
			currentPaint.setStrokeJoin(Paint.Join.ROUND);
			currentPaint.setStrokeCap(Paint.Cap.ROUND);
			// With randomColor on, each stroke takes one of the six palette colours at random.
			if (MainActivity.randomColor) {
				currentPaint.setColor(strokePalette[new Random()
						.nextInt(strokePalette.length)]);
				Log.i("tag", strokePalette[new Random()
						.nextInt(strokePalette.length)]+ "color selected");
			} else {
				currentPaint.setColor(MainActivity.brushColor);
				Log.i("tag", MainActivity.brushColor + " color selected");
			}

			if (!eraseMode) {
				// brushIndex is passed to BrushRenderer as the stroke mode; the eraser branch
				// below overrides it.
				strokeMode = MainActivity.brushIndex;
			} else {

				// Eraser strokes use CLEAR, punching holes in eraseLayer so whatever onDraw paints
				// beneath shows through. They always use BRUSH_SIMPLE and eraserSize.
				currentPaint.setColor(Color.TRANSPARENT);
				currentPaint.setXfermode(new PorterDuffXfermode(
						PorterDuff.Mode.CLEAR));
				Log.i("tag", "transparent color selected");
				currentPaint.setStrokeWidth(MainActivity.eraserSize);
				strokeMode = BrushRenderer.BRUSH_SIMPLE;
			}
			currentStroke = new BrushRenderer(currentPath, currentPaint,
					strokeMode);

			// The stroke is recorded on DOWN, so undo can remove it even before the finger lifts.
			// A new stroke ends the redo history.
			strokes.add(currentStroke);
			redoStrokes.clear();

		}

			break;
		case MotionEvent.ACTION_MOVE: {
			float dx = Math.abs(event.getX() - lastTouchX);
			float dy = Math.abs(event.getY() - lastTouchY);
			// Moves of under 4 pixels on both axes are dropped and lastTouch stays put, so small
			// jitters add up until one crosses the tolerance.
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {

				// The previous point is the control and the midpoint the end, which rounds
				// corners; e.g. going from (10,10) to (20,14), the curve ends at (15,12).
				currentPath.quadTo(lastTouchX, lastTouchY,
						(event.getX() + lastTouchX) / 2,
						(event.getY() + lastTouchY) / 2);

				lastTouchX = event.getX();
				lastTouchY = event.getY();
			}

			invalidate();

		}

			break;
		case MotionEvent.ACTION_UP:

		{
			// A normal stroke is baked into eraseLayer, leaving normalLayer empty. An eraser
			// stroke, applied to eraseLayer while moving, is applied whole once more and ends, so
			// that an undo takes it back.
			if (!eraseMode) {
				normalCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				currentStroke.draw(eraseCanvas);
				currentStroke = null;

				invalidate();
			} else {
				currentStroke.draw(eraseCanvas);
				currentStroke = null;
			}
			Log.i("check", "Path added" + " " + strokes.size());

		}
			// falls through
		default:
			// UP falls through to here, so onTouch returns false for it while DOWN and MOVE return
			// true.
			handled = false;
			break;

		}
		return handled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Drawing order, bottom to top: background colour, background image, eraseLayer,
		// normalLayer.
		canvas.drawColor(MainActivity.backgroundColor);

		// normalLayer is wiped every frame and the live normal stroke is redrawn whole, since its
		// path keeps growing.
		normalCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		if (backgroundImage != null) {
			canvas.drawBitmap(backgroundImage, 0, 0, null);
		}

		// A live eraser stroke goes straight into eraseLayer instead and is redrawn each frame;
		// clearing the same pixels again changes nothing.
		if (currentStroke != null && !eraseMode)
			currentStroke.draw(normalCanvas);
		else if (eraseMode && currentStroke != null)
			currentStroke.draw(eraseCanvas);

		canvas.drawBitmap(eraseLayer, 0, 0, null);

		canvas.drawBitmap(normalLayer, 0, 0, null);

	}

	public final void undo() {
		Log.i("see", "click for undo " + strokes.size());
		if (strokes.size() > 0) {
			// The most recently undone stroke is the first one redo brings back.
			redoStrokes.add(strokes.remove(strokes.size() - 1));

			// Replaying rebuilds eraseLayer without the removed stroke, so if an eraser stroke is
			// undone, the area it cleared comes back.
			redrawStrokes(MainActivity.backgroundColor);
		} else
			Toast.makeText(context, "Nothing for Undo", Toast.LENGTH_LONG)
					.show();

	}

	public final void redo() {
		if (redoStrokes.size() > 0) {

			strokes.add(redoStrokes.remove(redoStrokes.size() - 1));
			redrawStrokes(MainActivity.backgroundColor);
		} else
			Toast.makeText(context, "Nothing for Redo", Toast.LENGTH_LONG)
					.show();
	}

	/**
	 * Sets a static flag that every instance reads; nothing in this class sets it back to false.
	 */
	public static void enableEraser() {
		eraseMode = true;
	}

	public final void clearAll() {
		isBlank = false;
		normalCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		eraseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// eraseLayer is left filled with the background colour, and both stroke lists are emptied,
		// so undo has nothing to restore.
		eraseCanvas.drawColor(MainActivity.backgroundColor);
		strokes.clear();
		redoStrokes.clear();
	}

	/**
	 * Strokes are replayed in the order they were drawn, so later strokes and eraser holes land
	 * over earlier ones.
	 */
	final void redrawStrokes(final int bgColor) {
		eraseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// The colour goes under the replayed strokes. Over a background image it is left out, so
		// the image shows through.
		eraseCanvas.drawColor(backgroundImage != null ? Color.TRANSPARENT : bgColor);

		for (int i = 0; i < strokes.size(); i++) {
			strokes.get(i).draw(eraseCanvas);
		}

		invalidate();
	}

}
