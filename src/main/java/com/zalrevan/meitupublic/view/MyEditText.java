/*
 * Search box whose left and right compound drawables act as buttons. Touches on them go to an
 * EditTextListener instead of the text field, and the keyboard's search key reports the current
 * text.
 */
package com.zalrevan.meitupublic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zalrevan.MeituDriver.R;

/**
 * 搜索栏：点左侧图标返回，点右侧图标清空，键盘搜索键搜索
 */
public class MyEditText extends EditText {
	private EditTextListener listener;

	public interface EditTextListener {
		void back();

		void search(String key);

		void clear();
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyEditText);
		Drawable left = a.getDrawable(R.styleable.MyEditText_drawLeft);
		Drawable right = a.getDrawable(R.styleable.MyEditText_drawRight);
		a.recycle();
		Drawable[] d = getCompoundDrawables();
		// Attribute drawables replace only the sides they are given for; otherwise drawables from
		// the standard XML attributes are kept.
		setCompoundDrawablesWithIntrinsicBounds(left != null ? left : d[0], d[1],
				right != null ? right : d[2], d[3]);
		setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	}

	public void setEditTextListener(EditTextListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable[] d = getCompoundDrawables();
		// Compound padding includes the drawable's width, so each zone covers the whole icon
		// column at its edge.
		boolean left = d[0] != null && event.getX() < getCompoundPaddingLeft();
		boolean right = d[2] != null && event.getX() > getWidth() - getCompoundPaddingRight();
		if (listener == null || !(left || right)) {
			return super.onTouchEvent(event);
		}
		// Events on an icon are consumed entirely, but only ACTION_UP acts, so one tap fires one
		// callback; the left icon wins if both zones match.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (left) {
				listener.back();
			} else {
				setText("");
				listener.clear();
			}
		}
		return true;
	}

	@Override
	public void onEditorAction(int actionCode) {
		if (actionCode == EditorInfo.IME_ACTION_SEARCH && listener != null) {
			listener.search(getText().toString());
		}
		// Default editor-action handling still runs after the callback.
		super.onEditorAction(actionCode);
	}
}
