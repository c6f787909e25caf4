package com.test.activity;

import android.view.View.MeasureSpec;

/**
 * Width and height start unset. Each getter throws IllegalStateException until measure() sets them.
 */
public final class MeasuredDimensions {

	private Integer width = null;
	private Integer height = null;
	private double aspectRatio = 1d; // width / height

	public int getWidth() {
		if (width == null) {
			throw new IllegalStateException(
					"You need to run measure() before trying to get measured dimensions");
		}
		return width;
	}

	public int getHeight() {
		if (height == null) {
			throw new IllegalStateException(
					"You need to run measure() before trying to get measured dimensions");
		}
		return height;
	}

	/**
	 * Sets width and height to the largest box of aspectRatio within the sizes of the specs; an
	 * unspecified height follows from the width.
	 */
	public void measure(int widthSpec, int heightSpec) {
		int maxWidth = MeasureSpec.getSize(widthSpec);
		int maxHeight = MeasureSpec.getSize(heightSpec);
		if (MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED || maxWidth < maxHeight * aspectRatio) {
			maxHeight = (int) (maxWidth / aspectRatio);
		} else {
			maxWidth = (int) (maxHeight * aspectRatio);
		}
		width = maxWidth;
		height = maxHeight;
	}
}
