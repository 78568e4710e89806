/*
 * Shows network entries as a grouped list: each header is an entry's name and each row is one of
 * its locations. The flag passed to setData picks the location source: when true, rows are plain
 * strings with the row image hidden; when false, rows are coordinate beans shown by name with the
 * image visible. setData sets the data and the flag together and refreshes the list, so counts and
 * views always read the same source.
 */
package com.priviria.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priviria.android.R;
import com.priviria.android.bean.CoordBean;
import com.priviria.android.bean.NetworkBean;

import java.util.ArrayList;

public class NetworkAdapter extends GroupBaseAdapter {

	Activity mActivity;
	/**
	 * Plain string locations are used until setData says otherwise.
	 */
	boolean mIsPfd = true;
	private ArrayList<NetworkBean> mItems;
	public NetworkAdapter(Activity act) {
		mActivity = act;
	}
	public void setData(ArrayList<NetworkBean> data,boolean isPFD) {
		mItems = data;
		mIsPfd = isPFD;
		notifyDataSetChanged();
	}
	
	public ArrayList<NetworkBean> getData() {
		return mItems;
	}
	@Override
	public int getSectionCount() {
		if(mItems == null) {
			return 0;
		}
		return mItems.size();
	}

	@Override
	public int getRowCount(int section) {
		if(mItems == null) {
			return 0;
		}
		// For example, with the flag false, an entry with 3 coordinate beans and 5 strings gives 3
		// rows; with the flag true it gives 5. A missing list gives 0 either way.
		if(mIsPfd == false) {
			ArrayList<CoordBean> locations = mItems.get(section).getRlrdlocations();
			if(locations == null) {
				return 0;
			}
			return locations.size();
		} else {
			ArrayList<String> locations = mItems.get(section).getLocations();
			if(locations == null) {
				return 0;
			}
			return locations.size();
		}
	}

	@Override
	public View getSectionView(int section, int row, View convertView,
			ViewGroup parent) {
		SectionHolder holder;
		// Reuse only recycled header views, showing them again in case they were hidden.
		if(convertView != null && convertView.getTag() instanceof SectionHolder) {
			convertView.setVisibility(View.VISIBLE);
			holder = (SectionHolder)convertView.getTag();
			holder.mSection.setVisibility(View.VISIBLE);
		} else {
			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitem_network_section,null);
			holder = new SectionHolder();
			holder.mSection = (TextView)convertView.findViewById(R.id.network_section_textview);
			convertView.setTag(holder);
		}
		// Row -1 marks a header; row views store their real row index under the same tag.
		convertView.setTag(R.id.tag_row, -1);
		convertView.setTag(R.id.tag_section, section);
		NetworkBean bean = mItems.get(section);
		if(bean != null) {
			holder.mSection.setText(bean.getName());
		}
		return convertView;
	}

	@Override
	public View getRowView(int row, int section, int pos, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// Reuse only recycled views that were built as location rows.
		if(convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder)convertView.getTag();
		} else {
			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitem_network_item,null);
			holder = new ViewHolder();
			holder.mContent = (TextView)convertView.findViewById(R.id.network_content_textview);
			holder.mImageView = (ImageView)convertView.findViewById(R.id.network_image_textview);
			convertView.setTag(holder);
		}
		convertView.setTag(R.id.tag_row, row);
		convertView.setTag(R.id.tag_section, section);
		NetworkBean bean = mItems.get(section);
		if(mIsPfd == false) {
			ArrayList<CoordBean> locations = bean.getRlrdlocations();
			// getRowCount returned more than zero rows for this section, so the coordinate list is
			// non-null here.
			holder.mContent.setText(locations.get(row).getName());
			holder.mImageView.setVisibility(View.VISIBLE);
		} else {
			ArrayList<String> locations = bean.getLocations();
			holder.mContent.setText(locations.get(row));
			holder.mImageView.setVisibility(View.GONE);
		}
		return convertView;
	}
	public static class SectionHolder {
		public TextView mSection;
	}
	public static class ViewHolder {
		public TextView mSection;
		public TextView mContent;
		public ImageView mImageView;
	}
}
