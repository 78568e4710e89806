/*
 * Feeds articles to a list view, one row per ArticleListBean with title, date and thumbnail.
 * setData swaps in the caller's list without notifying, so rows refresh only after
 * notifyDataSetChanged is called. getView reuses rows tagged with a ViewHolder and hands thumbnail
 * loading to ThumbnailImageManager along with a placeholder drawable.
 */
package com.priviria.android.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priviria.android.R;
import com.priviria.android.bean.ArticleListBean;
import com.priviria.android.ui.activity.ArticleListActivity;
import com.priviria.android.utility.ThumbnailImageManager;

import java.util.ArrayList;
import java.util.List;

public class ArticleListAdapter extends BaseAdapter
{
	/**
	 * Starts empty so that getCount returns 0 before setData is called.
	 */
	private List<ArticleListBean> mItems = new ArrayList<ArticleListBean>();
	private ArticleListActivity mActivity;
	ThumbnailImageManager mImageManager;
	public ArticleListAdapter(ArticleListActivity activity)
	{
		super();
		this.mActivity = activity;
		mImageManager = new ThumbnailImageManager(activity);
	}

	/**
	 * Keeps the given list itself, not a copy, and does not notify observers.
	 */
	public void setData(List<ArticleListBean> items)
	{
		this.mItems = items;
	}
	
	public List<ArticleListBean> getData()
	{
		return mItems;
	}

	@Override
	public int getCount()
	{
		return mItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}


	/**
	 * Ignores a null observer instead of passing it on to the base class.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		if (observer != null)
			super.unregisterDataSetObserver(observer);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		View view;
		// The instanceof check means a view without a ViewHolder tag is inflated fresh instead of
		// being cast.
		if (convertView != null && convertView.getTag() instanceof ViewHolder)
		{
			view = convertView;
			holder = (ViewHolder)view.getTag();
		}
		else
		{
			LayoutInflater mInflater=(LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.listitem_news_content, null);
			holder = new ViewHolder();
			holder.mTitle = (TextView)view.findViewById(R.id.newsitem_title_textview);
			holder.mDate = (TextView)view.findViewById(R.id.newsitem_date_textview);
			holder.mImageView = (ImageView)view.findViewById(R.id.newsitem_imageview);
			view.setTag(holder);
		}
		
		ArticleListBean item = mItems.get(position);
		holder.mTitle.setText(item.getArticle());
		holder.mDate.setText(item.getDate());
		// The tag is set even when the image is null; a recycled row with no image shows the
		// placeholder instead of the bitmap it last showed.
		holder.mImageView.setTag(item.getImage());
		if(item.getImage()!=null){
			// The same placeholder drawable as in the null case is passed to the image manager.
			mImageManager.displayImage(item.getImage(),  mActivity, holder.mImageView, R.drawable.image_photo_216x138);
		}else{
			holder.mImageView.setImageResource(R.drawable.image_photo_216x138);
		}
		return view;
	}

	public static class ViewHolder
	{
		public TextView mTitle;
		public TextView mDate;
		public ImageView mImageView;
		
	}

}
