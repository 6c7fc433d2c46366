/*
 * Caches a row's child views by id; the constructor tags the row with this holder, so a recycled
 * row keeps its lookups.
 */
package com.zalrevan.meitupublic.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 一行的控件缓存：每个 id 只查找一次
 */
public class ViewHolder {
	private final SparseArray<View> views = new SparseArray<View>();
	final View convertView;

	ViewHolder(View convertView) {
		this.convertView = convertView;
		convertView.setTag(this);
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = views.get(viewId);
		// A null result counts as a miss, so an id absent from the row is searched again on each
		// call.
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (V) view;
	}
}
