/*
 * Shows a flat list of display-bean names and marks the selected positions with an arrow. The
 * selection is a map from list position to "Y" that the caller passes in and can read back through
 * getSelected. itemclicked toggles one position and enforces an optional upper limit on how many
 * positions can be selected. The keys are positions, not items, so after setData the same
 * positions stay selected until clearSelectedItems runs.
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
import android.widget.Toast;

import com.priviria.android.R;
import com.priviria.android.bean.DisplayBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultipleSelectItemAdapter extends BaseAdapter {
	
	private Activity mContext;
	private List<DisplayBean> mItems = new ArrayList<DisplayBean>();
	/**
	 * A position is selected exactly when it is a key here; the value itself is never checked.
	 */
	HashMap<Integer,String> mMultiSelectDict;
	/**
	 * Zero or less means there is no limit on how many can be selected.
	 */
	int mLimitedSelectedCount = 0;
	
	public MultipleSelectItemAdapter(Activity context, HashMap<Integer,String> multiSelectDict, int limitedSelectedCount) {
		mContext = context;
		mMultiSelectDict = multiSelectDict;
		mLimitedSelectedCount = limitedSelectedCount;
	}
	
	public void setData(List<DisplayBean> data) {
		mItems = data;
	}
	
	public List<DisplayBean> getData() {
		return mItems;
	}
	
	/**
	 * Toggles the selection and redraws. With a limit of 2 and {1, 4} selected, clicking 7 only
	 * shows a toast and changes nothing. Clicking 4 then deselects it, after which 7 can be added.
	 */
	public void itemclicked(int position) {
		String s = mMultiSelectDict.get(position);
		if(s!=null) {
			mMultiSelectDict.remove(position);
		} else {
			Integer selectcount = mMultiSelectDict.size();
			if(mLimitedSelectedCount >0 ) {
				if(selectcount>=mLimitedSelectedCount) {
					Toast.makeText(mContext,"只能選擇 "+mLimitedSelectedCount+" 項",Toast.LENGTH_SHORT).show();
					return;
				} else {
					mMultiSelectDict.put(position,"Y");
				}
			} else {
				mMultiSelectDict.put(position,"Y");
			}
		}
		notifyDataSetChanged();
	}
	
	public HashMap<Integer,String> getSelected() {
		return mMultiSelectDict;
	}
	
	public void clearSelectedItems() {
		// Swaps in a new map instead of emptying the old one, so a map obtained earlier from the
		// constructor or from getSelected keeps its old entries.
		mMultiSelectDict = new HashMap<Integer,String>();
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		if(mItems == null) {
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
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are ignored and never reach BaseAdapter.
		if(observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (parent == null) {
			Log.d("hlj","position="+position);
		}
		ViewHolder holder;
		// Any non-null convertView is assumed to have been built here and to carry a ViewHolder.
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitem_selectitem,null);
			holder = new ViewHolder();
			holder.content = (TextView)convertView.findViewById(R.id.listitem_content_textview);
			holder.arrow = (ImageView)convertView.findViewById(R.id.listitem_arrow_imageview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		String s = mMultiSelectDict.get(position);
		if(s!=null) {
			holder.arrow.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the arrow's space, so text does not shift when the
			// selection changes.
			holder.arrow.setVisibility(View.INVISIBLE);
		}
		DisplayBean item = mItems.get(position);
		holder.content.setText(item.getName());
		
		return convertView;
	}

	public static class ViewHolder {
		public TextView content;
		public ImageView arrow;
	}
}
