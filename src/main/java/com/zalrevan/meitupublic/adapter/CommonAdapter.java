/*
 * In getView, a fresh row is inflated and gets a new ViewHolder, which tags itself onto the view;
 * a recycled row returns its holder from that tag. In either case convert fills the holder, and
 * the holder's view is returned.
 */
package com.zalrevan.meitupublic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：每行由 layoutId 生成，子类在 convert 中绑定数据。
 * 直接使用传入的 List（不复制），调用方修改后 notifyDataSetChanged 即可。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<T> datas;
	private final int layoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		this.inflater = LayoutInflater.from(context);
		this.datas = datas;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with items when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view must be one this adapter produced, or the tag cast fails.
		ViewHolder holder = convertView == null
				? new ViewHolder(inflater.inflate(layoutId, parent, false))
				: (ViewHolder) convertView.getTag();
		convert(holder, getItem(position), position);
		return holder.convertView;
	}

	public abstract void convert(ViewHolder holder, T item, int position);
}
