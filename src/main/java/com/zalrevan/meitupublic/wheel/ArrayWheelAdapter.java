/*
 * Array-backed item source for AbstractWheel. The item count is the array length, and each item is
 * inflated from itemResource with its String.valueOf text (null shows as "null") placed in the
 * itemTextResource view.
 */
package com.zalrevan.meitupublic.wheel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮数据：每项由 itemResource 生成，文字显示在其中的 itemTextResource 控件
 */
public class ArrayWheelAdapter<T> {
	private final Context context;
	private final T[] items;
	/**
	 * Both ids are 0 until their setters run, and they must be set before AbstractWheel builds
	 * items.
	 */
	private int itemResource, itemTextResource;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	int getItemsCount() {
		return items.length;
	}

	View getItem(int index, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(itemResource, parent, false);
		((TextView) view.findViewById(itemTextResource)).setText(String.valueOf(items[index]));
		return view;
	}
}
