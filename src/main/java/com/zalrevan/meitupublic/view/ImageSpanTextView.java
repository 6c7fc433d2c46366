/*
 * TextView that shows a text followed by repeated inline icons, built in one
 * SpannableStringBuilder and set in a single setText call.
 */
package com.zalrevan.meitupublic.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 文字后跟图标：图标重复 count 次（如乘客人数）；second 时再接 " + " 和 count2 个图标
 */
public class ImageSpanTextView extends TextView {

	public ImageSpanTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(String text, int drawableRes, int count, boolean second, int count2) {
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		appendIcons(sb, drawableRes, count);
		if (second) {
			sb.append(" + ");
			appendIcons(sb, drawableRes, count2);
		}
		setText(sb);
	}

	private void appendIcons(SpannableStringBuilder sb, int drawableRes, int count) {
		for (int i = 0; i < count; i++) {
			// Each icon takes one appended space covered by an ImageSpan. For example, "Seats"
			// with count 2, second true and count2 1 gives "Seats", two icons, " + ", one icon; a
			// count of 0 or less appends nothing.
			sb.append(' ');
			sb.setSpan(new ImageSpan(getContext(), drawableRes), sb.length() - 1, sb.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
