/*
 * Row layout that inflates layout_infoitem into itself and fills the left label once from the
 * LeftText attribute. Callers can then set the right-hand text or load a circular image into the
 * right-hand image view.
 */
package com.zalrevan.meitupublic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrevan.MeituDriver.R;
import com.zalrevan.meitupublic.util.Tool;

/**
 * 信息行：左侧标题（属性 LeftText），右侧文字或图片
 */
public class InfoItemLayout extends LinearLayout {
	private final TextView textRight;
	private final ImageView rightImage;

	public InfoItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		inflate(context, R.layout.layout_infoitem, this);
		// A missing LeftText attribute gives null, shown as an empty label; the TypedArray is
		// recycled right after it is read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InfoItemLayout);
		((TextView) findViewById(R.id.leftText)).setText(a.getString(R.styleable.InfoItemLayout_LeftText));
		a.recycle();
		textRight = (TextView) findViewById(R.id.textRight);
		rightImage = (ImageView) findViewById(R.id.rightImage);
	}

	public void setRightText(String text) {
		textRight.setText(text);
	}

	public void setRightImage(String url) {
		// Made visible on every call; the default avatar shows while loading, for an empty url,
		// and on failure.
		rightImage.setVisibility(VISIBLE);
		ImageLoader.getInstance().displayImage(url, rightImage,
				Tool.getCircleOptions(R.drawable.default_avatar));
	}
}
