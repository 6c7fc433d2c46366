/*
 * Title bar that inflates titleview into itself and sets up its title and four optional side
 * controls from layout attributes. Each side control forwards clicks as a fixed action string to
 * the TitleClickListener set at click time, so the listener can be attached after construction.
 */
package com.zalrevan.meitupublic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrevan.MeituDriver.R;

/**
 * 标题栏：标题、左右图片和左右文字来自布局属性，未设置的一侧不显示。
 * 点击时把 "image_left"、"image_right"、"text_left"、"text_right" 交给 TitleClickListener。
 */
public class TitleView extends RelativeLayout {
	private final TextView title, textRight;
	private TitleClickListener listener;

	public interface TitleClickListener {
		void onClick(String action);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.titleview, this);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
		title = (TextView) findViewById(R.id.text_title);
		title.setText(a.getString(R.styleable.TitleView_TitleText));
		side(R.id.image_left, "image_left", a.getDrawable(R.styleable.TitleView_ImageLeft));
		side(R.id.image_right, "image_right", a.getDrawable(R.styleable.TitleView_ImageRight));
		side(R.id.text_left, "text_left", a.getString(R.styleable.TitleView_TextLeft));
		// The right text view is kept so setTextRight can change it and show it later.
		textRight = (TextView) side(R.id.text_right, "text_right", a.getString(R.styleable.TitleView_TextRight));
		a.recycle();
	}

	/**
	 * Drawables are set on the view as an ImageView and strings as a TextView, so each id must
	 * name a view of the matching type. Null content hides the view, but the click handler is
	 * still attached.
	 */
	private View side(int id, final String action, Object content) {
		View v = findViewById(id);
		if (content instanceof Drawable) {
			((ImageView) v).setImageDrawable((Drawable) content);
		} else if (content != null) {
			((TextView) v).setText((String) content);
		}
		v.setVisibility(content == null ? GONE : VISIBLE);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onClick(action);
				}
			}
		});
		return v;
	}

	public void setTitleClickListener(TitleClickListener listener) {
		this.listener = listener;
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setTextRight(String text) {
		textRight.setText(text);
		// Shown even when no TextRight attribute was given.
		textRight.setVisibility(VISIBLE);
	}

	public void setTextRight(int resId) {
		setTextRight(getContext().getString(resId));
	}

	/**
	 * 右侧文字可用（true）或变暗（false）
	 */
	public void setRightTextColor(boolean enabled) {
		// Only opacity changes; clicks are still delivered at 0.4.
		textRight.setAlpha(enabled ? 1f : 0.4f);
	}
}
