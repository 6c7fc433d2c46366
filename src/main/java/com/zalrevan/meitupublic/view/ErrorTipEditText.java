/*
 * EditText that switches its text and hint to errorRed and can restore the colors it had after XML
 * inflation. Any text change, typed or set in code, turns the error look off.
 */
package com.zalrevan.meitupublic.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zalrevan.MeituDriver.R;

/**
 * 输入框：setError(true) 后文字和提示变红，直到内容被修改
 */
public class ErrorTipEditText extends EditText {
	private final ColorStateList textColors, hintColors;

	public ErrorTipEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Captured after super has applied the XML attributes, so these are the colors restored
		// when the error clears.
		textColors = getTextColors();
		hintColors = getHintTextColors();
		// Added after super, so text set from XML during inflation does not trigger it.
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setError(false);
			}
		});
	}

	public void setError(boolean error) {
		if (error) {
			int red = getResources().getColor(R.color.errorRed);
			setTextColor(red);
			setHintTextColor(red);
		} else {
			setTextColor(textColors);
			setHintTextColor(hintColors);
		}
	}
}
