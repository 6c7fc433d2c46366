/*
 * Row of item views built by an adapter, with a stored current index. setViewAdapter rebuilds the
 * children and reapplies that index, and a click tells every registered listener the item's
 * position. A click does not change the selection itself; a listener must call setCurrentItem,
 * which highlights one child and dims the rest to half opacity.
 */
package com.zalrevan.meitupublic.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：适配器的各项排成一行，点击某项把序号交给 OnWheelClickedListener，当前项为选中状态
 */
public abstract class AbstractWheel extends LinearLayout {
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
	private int currentItem;

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			View item = adapter.getItem(i, this);
			// Copied into a final local so each click handler keeps its own position.
			final int index = i;
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					for (OnWheelClickedListener l : clickingListeners) {
						l.onItemClicked(AbstractWheel.this, index);
					}
				}
			});
			addView(item, itemLayoutParams());
		}
		setCurrentItem(currentItem);
	}

	/** 每一项在行中的布局参数 */
	protected abstract LayoutParams itemLayoutParams();

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** 各项都在行中，无需滚动动画 */
	public void setCurrentItem(int index, boolean animated) {
		// The index is stored even when it is out of range; then no child is highlighted until a
		// child exists at that position.
		currentItem = index;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
			getChildAt(i).setAlpha(i == index ? 1f : 0.5f);
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	/** 各项一直都在行中，没有可拖动的内容，选择只靠点击 */
	public void setScroll(boolean scroll) {
	}
}
