/*
 * Feeds a list view with items from a list supplied through setData, one row per item showing a
 * title, a date and a thumbnail. Each row is inflated once and then reused through a ViewHolder
 * kept in the row's tag. Images go through a ThumbnailImageManager created with the activity.
 * setData only swaps the reference, so the list view shows new data only after the adapter is
 * refreshed.
 */
package com.priviria.android.adapter;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priviria.android.R;
import com.priviria.android.bean.WhatHotBean;
import com.priviria.android.utility.ThumbnailImageManager;

import java.util.List;

public class WhatHotAdapter extends BaseAdapter {
    List<WhatHotBean> mItems;

    public ThumbnailImageManager mImageManager;

    private Activity mContext;


    public WhatHotAdapter(Activity context) {
        mContext = context;
        mImageManager = new ThumbnailImageManager(context);
    }

    public void setData(List<WhatHotBean> items) {
        mItems = items;
    }

    @Override
    public int getCount() {
        // A null list, as before setData is first called, counts as empty, so the list view draws
        // no rows.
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
        // The position doubles as the id, so an id follows the slot, not the item, when the data
        // changes.
        return position;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is ignored instead of being passed to the base class.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row is inflated and its child views are looked up once; a recycled row reuses
        // the holder stored in its tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_whathot, null);
            viewHolder = new ViewHolder();
            viewHolder.mTitle = (TextView) convertView.findViewById(R.id.whathot_title_textview);
            viewHolder.mDate = (TextView) convertView.findViewById(R.id.whathot_date_textview);
            viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.whathot_imageview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final WhatHotBean item = mItems.get(position);
        viewHolder.mTitle.setText(item.getTitle());
        viewHolder.mDate.setText(item.getDate());
        // The image view is tagged with its URL; the holder sits on the row view, so the two tags
        // do not clash.
        viewHolder.mImageView.setTag(item.getImage());

        mImageManager.displayImage(item.getImage(), mContext, viewHolder.mImageView, R.drawable.image_whats_hot_600x164);

        return convertView;
    }

    public static class ViewHolder {
        public TextView mTitle;
        public TextView mDate;
        public ImageView mImageView;
    }
}
