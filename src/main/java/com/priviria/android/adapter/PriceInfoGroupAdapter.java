/*
 * Presents a sectioned list: each AdvertiseBean is a section whose name heads a group, and the
 * strings in its getItemArray are that section's rows. getSectionCount and getRowCount size the
 * list, and getSectionView or getRowView build each entry. Both view kinds carry their section and
 * row in keyed tags, with -1 as the row of a header.
 */
package com.priviria.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priviria.android.R;
import com.priviria.android.bean.AdvertiseBean;
import com.priviria.android.ui.activity.PriceInfoListActivity;

import java.util.ArrayList;

public class PriceInfoGroupAdapter extends GroupBaseAdapter
{
    public static class SectionHolder {
        public TextView  mSection;
    }
    public static class ViewHolder {
        public TextView  mSection;
        public TextView mTitle;
    }

    PriceInfoListActivity mActivity;
    ArrayList<AdvertiseBean> mSectionArray;

	public PriceInfoGroupAdapter(PriceInfoListActivity activity) {
        super();
        mActivity = activity;
    }

    /**
     * Only replaces the reference; the list is not copied.
     */
    public void setData(ArrayList<AdvertiseBean> list) {
        mSectionArray = list;
    }

    public ArrayList<AdvertiseBean>  getData() {
        return mSectionArray;
    }

	public int getSectionCount() {
        if (mSectionArray == null) {
            return 0;
        } else {
            return mSectionArray.size();
        }
	}
	
	/**
	 * For sections [A with items ["x","y"], B with null items], getRowCount(0) is 2 and
	 * getRowCount(1) is 0. Once the list is non-null, section must be in range.
	 */
	public int getRowCount(int section) {
        if (mSectionArray == null) {
            return 0;
        }
        ArrayList<String> items = mSectionArray.get(section).getItemArray();
        if ( items == null) {
            return 0;
        }
        return items.size();
	}

	public View getSectionView(int section, int row, View convertView, ViewGroup parent) {
        LayoutInflater inflater;
        SectionHolder sectionHolder;

        View sectionView = convertView;
		// A convertView is reused only if its tag holds a SectionHolder. A recycled row view fails
		// the instanceof test, and a fresh header is inflated instead.
		if ((sectionView != null) && (sectionView.getTag() instanceof SectionHolder)) {
            sectionHolder = (SectionHolder)sectionView.getTag();
        } else {
            inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            sectionView = inflater.inflate(R.layout.listitem_priceinfogroup_section,null);
            sectionHolder = new SectionHolder();
            sectionHolder.mSection = (TextView)sectionView.findViewById(R.id.pig_section_textview);
            sectionView.setTag(sectionHolder);
        }
        // The header's row tag is -1, a value no real row index takes, so the tags tell headers
        // from rows.
        sectionView.setTag(R.id.tag_row,-1);
        sectionView.setTag(R.id.tag_section,section);

        sectionHolder.mSection.setText(mSectionArray.get(section).getName());

        return sectionView;
	}

	public View getRowView(int row, int section, int position,
			View convertView, ViewGroup parent) {
        LayoutInflater inflater;
        ViewHolder rowHolder;

        View rowView = convertView;
		// This is the same kind check as for headers, so a recycled header is never reused as a
		// row.
		if ((rowView != null) && (rowView.getTag() instanceof ViewHolder)) {
            rowHolder = (ViewHolder)rowView.getTag();
        } else {
            inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.listitem_priceinfogroup_item,null);
            rowHolder = new ViewHolder();
            rowHolder.mTitle = (TextView)rowView.findViewById(R.id.listitem_title_textview);
            rowView.setTag(rowHolder);
        }
        rowView.setTag(R.id.tag_row,row);
        rowView.setTag(R.id.tag_section,section);

        String title = mSectionArray.get(section).getItemArray().get(row);
        rowHolder.mTitle.setText(title);
        return rowView;
	}

}
