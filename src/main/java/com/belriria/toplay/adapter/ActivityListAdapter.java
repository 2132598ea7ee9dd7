/*
 * Binds a list the screen owns to a list view and hands each row's item and reusable view to an
 * ItemViewProvider. The adapter keeps no copy, so the list's changes show after
 * notifyDataSetChanged().
 */
package com.belriria.toplay.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belriria.toplay.callback.ItemViewProvider;

import java.util.List;

/**
 * A list adapter over a list the screen owns; the rows come from an ItemViewProvider. The screen
 * changes the list and calls notifyDataSetChanged().
 */
public class ActivityListAdapter extends BaseAdapter {

	private List<Object> data;
	private final ItemViewProvider provider;

	public ActivityListAdapter(List<Object> data, ItemViewProvider provider) {
		this.data = data;
		this.provider = provider;
	}

	/**
	 * Only swaps the reference and does not tell the view, so call notifyDataSetChanged()
	 * afterwards.
	 */
	public void setData(List<Object> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return provider.getView(convertView, getItem(position), position);
	}
}
