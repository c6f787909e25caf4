/*
 * Shows one picture that the user drags and pinches inside a frame whose size comes from
 * AdjustActivity's static fields. setImage upscales the picture until it covers the frame and
 * centres it. Touch input then moves centerX and centerY and changes scale, and onDraw scales the
 * canvas about that centre and draws the picture centred there. After each move the centre is
 * pushed back so the scaled picture still covers the whole frame, and a pinch step that would
 * leave a gap is undone.
 */
package com.weldetra.draw.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class CropView extends View {

	/**
	 * Static, so it is shared by all instances, and AdjustActivity clears it through any one of
	 * them.
	 */
	static Bitmap image;

	ScaleGestureDetector scaleDetector;
	float scale = 1.0f;
	Paint paint = new Paint();
	/**
	 * savedScale holds the last scale that still covered the frame; a pinch step that would
	 * uncover it falls back to this.
	 */
	float lastX, lastY, savedScale;
	float centerX, centerY;

	public CropView(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (image != null) {
			canvas.save();
			// The bitmap's middle is placed at the centre and the canvas is scaled about that same
			// point, so the picture appears width times scale wide, centred on (centerX, centerY).
			canvas.scale(scale, scale, centerX, centerY);

			canvas.drawBitmap(image, (float) (centerX - image.getWidth() * 0.5),
					(float) (centerY - image.getHeight() * 0.5), paint);

			canvas.restore();
		} else {
			Log.d("pic", "pic is null");
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.d("check", "InstaView onMeasure() " + widthMeasureSpec + ","
				+ heightMeasureSpec);
		// Ignores the parent's measure specs and always takes the frame size.
		setMeasuredDimension(AdjustActivity.outputWidth,
				AdjustActivity.outputHeight);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so scale may already have changed by the time the
		// MOVE branch checks coverage.
		scaleDetector.onTouchEvent(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			savedScale = scale;

			// Returning true on DOWN claims the gesture, so the following MOVE events arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:

			if (event.getPointerCount() == 1) {
				centerX += event.getX() - lastX;
				centerY += event.getY() - lastY;

				lastX = event.getX();
				lastY = event.getY();
			} else {
				// Example: a 600x1000 image in a 600x600 frame pinched to scale 0.9 would be 540
				// wide, so scale goes back to savedScale.
				if (image.getWidth() * scale < AdjustActivity.outputWidth) {
					scale = savedScale;
				}
				if (image.getHeight() * scale < AdjustActivity.outputHeight) {
					scale = savedScale;
				}
				savedScale = scale;
			}

			// keep the scaled image covering the whole view
			if (centerX - image.getWidth() * 0.5 * scale > 0) {
				// The left edge has moved past 0, so it is snapped to 0; e.g. width 600 at scale 1
				// with centerX 310 gives centerX 300.
				centerX = (float) (image.getWidth() * 0.5 * scale);
			}

			if (centerX + image.getWidth() * 0.5 * scale < AdjustActivity.outputWidth) {
				// Works out to outputWidth minus half the scaled width, which puts the right edge
				// on the frame's right edge.
				centerX = (float) (centerX
						+ (AdjustActivity.outputWidth - centerX - image.getWidth() * 0.5 * scale));
			}

			if (centerY - image.getHeight() * 0.5 * scale > 0) {
				centerY = (float) (image.getHeight() * 0.5 * scale);
			}

			if (centerY + image.getHeight() * 0.5 * scale < AdjustActivity.outputHeight) {
				centerY = (float) (centerY
						+ (AdjustActivity.outputHeight - centerY - image.getHeight() * 0.5 * scale));
			}
			invalidate();
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// the finger that stays pans on from where it is
			int stays = event.getActionIndex() == 0 ? 1 : 0;
			// Without this, the next one-finger MOVE would jump by the gap between the lifted
			// finger and the one that stays.
			lastX = event.getX(stays);
			lastY = event.getY(stays);
			break;

		case MotionEvent.ACTION_UP: {
			Log.d("pic", "view " + getWidth() + " , " + getHeight());
			lastX = event.getX();
			lastY = event.getY();

			invalidate();
		}
			break;
		}

		return super.onTouchEvent(event);
	}

	private final class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			// Scale is kept between 0.1 and 3 here; the frame-coverage floor is applied later in
			// onTouchEvent.
			scale *= detector.getScaleFactor();
			scale = Math.max(0.1f, Math.min(scale, 3.0f));

			return true;
		}
	}

	void setImage(Bitmap b) {
		image = b;
		// This only ever upscales, by the larger of the two side ratios, so the image covers the
		// whole window. For example, 300x500 with a 600x600 window gives s=2 and 600x1000.
		if (image.getWidth() < image.getHeight()) {
			if (image.getWidth() < AdjustActivity.outputWidth || image.getHeight() < AdjustActivity.outputHeight) {
				Matrix m = new Matrix();
				float s = Math.max((1.0f * AdjustActivity.outputWidth)
						/ (1.0f * image.getWidth()), (1.0f * AdjustActivity.outputHeight) / (1.0f * image.getHeight()));
				m.setScale(s, s);
				image = Bitmap.createBitmap(image, 0, 0, image.getWidth(),
						image.getHeight(), m, true);
			}
		} else {
			if (image.getHeight() < AdjustActivity.outputHeight || image.getWidth() < AdjustActivity.outputWidth) {

				Matrix m = new Matrix();
				float s = Math.max((1.0f * AdjustActivity.outputHeight)
						/ (1.0f * image.getHeight()), (1.0f * AdjustActivity.outputWidth) / (1.0f * image.getWidth()));
				m.setScale(s, s);
				image = Bitmap.createBitmap(image, 0, 0, image.getWidth(),
						image.getHeight(), m, true);
			}
		}
		// Each new image starts centred in the frame.
		centerX = AdjustActivity.outputWidth * 0.5f;
		centerY = AdjustActivity.outputHeight * 0.5f;
		Log.d("pic", "pic center " + centerX + " , " + centerY);
		invalidate();
	}
}
