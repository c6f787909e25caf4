/*
 * A FrameLayout that takes the largest square fitting in its parent's offer, using
 * MeasuredDimensions with its default 1:1 ratio, and logs its size and layout bounds.
 */
package com.test.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class CustomLayout extends FrameLayout {

	private static final double VIEW_ASPECT_RATIO = 1.0;

	private MeasuredDimensions dimensions;

	
	public CustomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		dimensions = new MeasuredDimensions();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		dimensions.measure(widthSpec, heightSpec);
		Log.d("check", "varm w "+ dimensions.getWidth()+" , "+dimensions.getHeight());
		// Exact specs make FrameLayout take exactly this size. For example, an offer of 400×300
		// gives 300×300.
		super.onMeasure(MeasureSpec.makeMeasureSpec(dimensions.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(dimensions.getHeight(), MeasureSpec.EXACTLY));
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		Log.d("check", "Changed "+ changed+" l " +l+" t "+t+" r "+r+" b "+b);
		super.onLayout(changed, l, t, r, b);
	}
}
