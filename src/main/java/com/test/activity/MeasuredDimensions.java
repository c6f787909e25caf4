package com.test.activity;

/**
 * Width and height start unset. Each getter throws IllegalStateException until its value is set.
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
}
