/*
 * A blue RelativeLayout that keeps a 376:158 width-to-height ratio inside the space its parent
 * offers, shrinking one side as needed.
 */
package com.test.activity;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class CustomRelLayout extends RelativeLayout {
	private static int widthReq = 376;
	private static int heightReq = 158;
	
	public CustomRelLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
		
		setBackgroundColor(Color.BLUE);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		// keep the widthReq:heightReq aspect ratio within the available space
		int targetHeight = (heightReq * width) / widthReq;

		// Example: offered 752×200, the target height is 158·752/376 = 316 > 200, so the width
		// becomes 376·200/158 = 475 (integer division). Otherwise only the height shrinks.
		if (targetHeight > height) {
			width = ((widthReq * height) / heightReq);
		} else {
			height = targetHeight;
		}
		widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.EXACTLY);
		heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
