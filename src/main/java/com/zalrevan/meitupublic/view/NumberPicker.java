/*
 * Platform NumberPicker subclass that clamps setValue to the current range, reports value changes
 * with this subclass type, and applies one shared text size.
 */
package com.zalrevan.meitupublic.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zalrevan.MeituDriver.R;

/**
 * 数字选择器；getTwoDigitFormatter()、setFormatter、setMinValue/setMaxValue（当前值随之收回范围内）、
 * getValue 继承自 android.widget.NumberPicker
 */
public class NumberPicker extends android.widget.NumberPicker {

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		// The platform listener is wrapped so callbacks receive NumberPicker.this; the given
		// listener must not be null, because the wrapper calls it directly.
		super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(NumberPicker.this, oldVal, newVal);
			}
		});
	}

	/**
	 * 超出 [min, max] 的值取最近的边界（父类在循环滚动时会绕回）
	 */
	@Override
	public void setValue(int value) {
		// For example, with range 0–59, 75 becomes 59 and -3 becomes 0.
		super.setValue(Math.max(getMinValue(), Math.min(getMaxValue(), value)));
	}

	/**
	 * 选择器文字使用统一字号
	 */
	public void setTextSize() {
		setTextSize(getResources().getDimension(R.dimen.textSize_20));
	}
}
