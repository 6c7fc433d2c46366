/*
 * Horizontal AbstractWheel whose items share the row width equally.
 */
package com.zalrevan.meitupublic.wheel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 横向滚轮：各项等宽排成一行
 */
public class WheelHorizontalView extends AbstractWheel {

	public WheelHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	@Override
	protected LayoutParams itemLayoutParams() {
		// Zero width with weight 1 splits the space evenly; for example, four items in 400px get
		// 100px each.
		return new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
	}
}
