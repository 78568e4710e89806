/*
 * Shows news articles grouped by category. Each category header shows its name and a "more" icon
 * that calls sectionmoreClicked on the activity with that section. Below it come up to two article
 * rows with title, date and a thumbnail loaded through a ThumbnailImageManager built for the same
 * activity. getRow turns a flat list position into a row inside its section through the base
 * class's index paths.
 */
package com.priviria.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priviria.android.R;
import com.priviria.android.bean.ArticleCategoryBean;
import com.priviria.android.bean.ArticleListBean;
import com.priviria.android.ui.activity.BaseActivity;
import com.priviria.android.utility.ThumbnailImageManager;

import java.util.List;

public class MyNewsGroupAdapter extends GroupBaseAdapter {

	BaseActivity mActivity;
	List<ArticleCategoryBean> mItems;
	ThumbnailImageManager mImageManager;
	
	public MyNewsGroupAdapter(BaseActivity activity) {
		mActivity = activity;
		mImageManager = new ThumbnailImageManager(mActivity);
	}
	public void setData(List<ArticleCategoryBean> data) {
		mItems = data;
	}
	/**
	 * Falls back to row 0 when the position has no index path, so that case cannot be told apart
	 * from the first row.
	 */
	public int getRow(int position) {
		IndexPath indexPath = getIndexPath(position);
		if(indexPath != null) {
			return indexPath.getRow();
		}
		return 0;
	}
	@Override
	public int getSectionCount() {
		if(mItems == null) {
			return 0;
		} else {
			return mItems.size();
		}
	}

	@Override
	public int getRowCount(int section) {
		// mItems is read without a null check here, so rows are only asked for when
		// getSectionCount reported sections, which requires data to be set.
		ArticleCategoryBean bean = mItems.get(section);
		List<ArticleListBean> items = bean.getItems();
		if(items == null) {
			return 0;
		}
		// at most two articles are shown per category
		if(items.size() < 2) {
			return items.size();
		}
		return 2;
	}

	@Override
	public View getSectionView(int section, int row, View convertView,
			ViewGroup parent) {
		SectionHolder holder;
		// Reuse a recycled view only if it was built as a category header, and make it visible
		// again in case it was hidden.
		if(convertView != null && convertView.getTag() instanceof SectionHolder) {
			convertView.setVisibility(View.VISIBLE);
			holder = (SectionHolder)convertView.getTag();
		} else {
			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitem_news_section,null);
			holder = new SectionHolder();
			holder.mTitle = (TextView)convertView.findViewById(R.id.newssection_title_textview);
			holder.mMoreImageView = (ImageView)convertView.findViewById(R.id.newssection_more_imageview);
			convertView.setTag(holder);
		}
		ArticleCategoryBean bean = mItems.get(section);
		holder.mTitle.setText(bean.getCategory());
		// A fresh listener is made on each bind so a recycled header reports the section it shows
		// now.
		holder.mMoreImageView.setOnClickListener(new MyClickListenter(section));
		return convertView;
	}

	@Override
	public View getRowView(int row, int section, int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if(convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder)convertView.getTag();
		} else {
			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitem_news_content,null);
			holder = new ViewHolder();
			holder.mTitle = (TextView)convertView.findViewById(R.id.newsitem_title_textview);
			holder.mDate = (TextView)convertView.findViewById(R.id.newsitem_date_textview);
			holder.mImageView = (ImageView)convertView.findViewById(R.id.newsitem_imageview);
			convertView.setTag(holder);
		}
		ArticleCategoryBean bean = mItems.get(section);
		// Row is always below the count from getRowCount, so only the first two articles of a
		// category are ever read.
		ArticleListBean articleBean = bean.getItems().get(row);
		holder.mTitle.setText(articleBean.getArticle());
		holder.mDate.setText(articleBean.getDate());
		// The tag is given the same image value that is passed to displayImage, so after recycling
		// the tag names the image last bound to this view.
		holder.mImageView.setTag(articleBean.getImage());
		mImageManager.displayImage(articleBean.getImage(),mActivity,holder.mImageView,R.drawable.image_photo_216x138);
		return convertView;
	}
	public static class SectionHolder {
		public TextView mTitle;
		public ImageView mMoreImageView;
	}
	public static class ViewHolder {
		public ImageView mImageView;
		public TextView mTitle;
		public TextView mDate;
	}
	public class MyClickListenter implements View.OnClickListener {
		int section;

		public MyClickListenter(int section) {
			this.section = section;
		}

		@Override
		public void onClick(View v) {
			mActivity.sectionmoreClicked(section);
		}
	}
}
