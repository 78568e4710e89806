/*
 * Binds article entries to list rows showing title, date and image, for use within a MainActivity.
 * The list starts empty instead of null, so getCount works before setData is called. getData hands
 * back the same list object the adapter reads from. Row views are inflated once and kept with a
 * ViewHolder in their tag. Images load through a ThumbnailImageManager, and a placeholder drawable
 * is used when an entry has no image.
 */
package com.priviria.android.adapter;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priviria.android.R;
import com.priviria.android.bean.ArticleListBean;
import com.priviria.android.ui.activity.MainActivity;
import com.priviria.android.utility.ThumbnailImageManager;

import java.util.ArrayList;
import java.util.List;

public class ZqsListAdapter extends BaseAdapter {
    private MainActivity mActivity;
    private List<ArticleListBean> mItems = new ArrayList<ArticleListBean>();

    ThumbnailImageManager mImageManager;

    public ZqsListAdapter(MainActivity context) {
        mActivity = context;
        mImageManager = new ThumbnailImageManager(context);
    }

    public void setData(List<ArticleListBean> items) {
        mItems = items;
    }

    /**
     * Returns the live list, so a caller's changes to it show up in the rows once the adapter is
     * refreshed.
     */
    public List<ArticleListBean> getData() {
        return mItems;
    }

    @Override
    public int getCount() {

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
        // A null observer is ignored instead of being passed to the base class.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        //when v is reused, need to checkTag
        ViewHolder viewHolder = null;
        // v is reused only when its tag is this class's ViewHolder; a null view, or one tagged
        // with anything else, is replaced by a newly inflated row.
        if (v == null || !(v.getTag() instanceof ViewHolder))
        {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.listitem_zqs_content, null);
            viewHolder = new ViewHolder();
            viewHolder.mTitle = (TextView) v.findViewById(R.id.newsitem_title_textview);
            viewHolder.mDate = (TextView) v.findViewById(R.id.newsitem_date_textview);
            viewHolder.mImageView = (ImageView) v.findViewById(R.id.newsitem_imageview);
            v.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) v.getTag();

        final ArticleListBean item = mItems.get(position);
        viewHolder.mTitle.setText(item.getArticle());
        viewHolder.mDate.setText(item.getDate());
        // The URL is set on the image view even when it is null, so a recycled row's old URL does
        // not stay behind.
        viewHolder.mImageView.setTag(item.getImage());

        // With no image no load starts; the placeholder replaces a recycled view's picture.
        if (item.getImage() != null) {
            mImageManager.displayImage(item.getImage(), mActivity, viewHolder.mImageView, R.drawable.image_photo_216x138);
        } else {
            viewHolder.mImageView.setImageResource(R.drawable.image_photo_216x138);
        }

        return v;
    }

    public static class ViewHolder {
        public TextView mTitle;
        public TextView mDate;
        public ImageView mImageView;
    }

}
