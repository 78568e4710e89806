/*
 * Renders a list of DisplayBean names in which at most one position is marked with an arrow.
 * mSingleSelectNo holds that position, or -1 for none. setItmSelected and clearSelectedItems each
 * follow the change with notifyDataSetChanged, so getView redraws the arrows.
 */
package com.priviria.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priviria.android.R;
import com.priviria.android.bean.DisplayBean;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectItemAdapter extends BaseAdapter {
    public static class ViewHolder {
        public TextView content;
        public ImageView arrow;
    };
	private Activity mContext;
	private List<DisplayBean> mItems = new ArrayList<DisplayBean>();
	/**
	 * Holds the selected position, or -1 when nothing is marked. Any value outside the list's
	 * range marks no row.
	 */
	int mSingleSelectNo;
	public SingleSelectItemAdapter(Activity context, int selectNo) {
		mContext = context;
		mSingleSelectNo = selectNo;
	}

	/**
	 * Only swaps the list: the selection index is kept and the view is not notified.
	 */
	public void setData(List<DisplayBean> items) {
		mItems = items;
	}

	public List<DisplayBean> getData() {
		return mItems;
	}
	public int getSelected() {
		return mSingleSelectNo;
	}
	/**
	 * Toggles the selection: with 2 selected, setItmSelected(3) selects 3, and calling it again
	 * with 3 clears the selection to -1.
	 */
	public void setItmSelected(int Selected ) {
		if (Selected != mSingleSelectNo) 
		{
			mSingleSelectNo = Selected;
		}
		else
		{
			mSingleSelectNo = -1;
		}
	    notifyDataSetChanged();
	}
	public void clearSelectedItems() {
		mSingleSelectNo = -1;
	    notifyDataSetChanged();
	}	
	public int getCount() {
		if (mItems == null) {
			return 0;
		} else {
			return mItems.size();
		}
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	/**
	 * Null observers are dropped instead of being handed on, where they would be rejected.
	 */
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (parent == null) {
			Log.d("hlj", "position=" + position);
		}
		View v = convertView;
		ViewHolder holder;
		if (null == v) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.listitem_selectitem, null);
			holder = new ViewHolder();
			holder.content = (TextView) v
					.findViewById(R.id.listitem_content_textview);
			holder.arrow = (ImageView) v
					.findViewById(R.id.listitem_arrow_imageview);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		// Both branches set visibility because a recycled row may still show the arrow from the
		// position it held before.
		if(position == mSingleSelectNo)
		{
			holder.arrow.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.arrow.setVisibility(View.INVISIBLE);
		}

		holder.content.setText(mItems.get(position).getName());

		return v;
	}

}
