/*
 * Feeds a list view one row per DisplayBean, inflating listitem_categorysearch and putting the
 * bean's name in its name_textView. setData swaps in a new list and redraws attached views, and
 * getData returns that same list so a caller can find the bean behind a row.
 */
package com.priviria.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priviria.android.R;
import com.priviria.android.bean.DisplayBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The browse list of the search tab: one row per category name.
 */
public class CategorySearchListAdapter extends BaseAdapter {

	private Activity mContext;
	private List<DisplayBean> mItems = new ArrayList<DisplayBean>();

	public CategorySearchListAdapter(Activity c) {
		mContext = c;
	}

	public void setData(ArrayList<DisplayBean> items) {
		// The list is kept by reference, not copied, so a caller's later edits show only after
		// another notify.
		mItems = items;
		notifyDataSetChanged();
	}

	public List<DisplayBean> getData() {
		return mItems;
	}

	@Override
	public int getCount() {
		// A null list from setData counts as empty, so the list asks for no rows.
		if (mItems == null) {
			return 0;
		}
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.listitem_categorysearch, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.name_textView);
		tv.setText(mItems.get(position).getName());
		return convertView;
	}
}
