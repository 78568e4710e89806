/*
 * Lists saved job items by title and company, each with a save icon that always shows the saved
 * state. Tapping a row's icon calls DeleteJob on the owning activity with that row's position.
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
import com.priviria.android.bean.JobListItemBean;
import com.priviria.android.ui.activity.MyclipboardActivity;

import java.util.ArrayList;
import java.util.List;

public class MyclipboardListAdapter extends BaseAdapter {

	private MyclipboardActivity mContext;
	/**
	 * getCount reads this list without a null check, so setData expects a non-null list.
	 */
	private List<JobListItemBean> mItems = new ArrayList<JobListItemBean>();

	public MyclipboardListAdapter(MyclipboardActivity c) {
		mContext = c;
	}
	public void setData(List<JobListItemBean> data) {
		mItems = data;
	}
	public List<JobListItemBean> getData() {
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
		if(observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitem_joblist_item,null);
			holder = new ViewHolder();
			holder.mTitle = (TextView)convertView.findViewById(R.id.listitem_joblist_title_textview);
			holder.mCompany = (TextView)convertView.findViewById(R.id.listitem_joblist_company_textview);
			holder.mSaveImageView = (ImageView)convertView.findViewById(R.id.listitem_joblist_save_imageview);
			// The icon is set once when the view is inflated, because every row shows the same
			// saved image.
			holder.mSaveImageView.setImageResource(R.drawable.btn_save_job_on_56x56);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		JobListItemBean item = mItems.get(position);
		// Title and company are shown as stored, with none of the entity or URL decoding that the
		// job list applies.
		holder.mTitle.setText(item.getTitle());
		holder.mCompany.setText(item.getCompany());
		// A new listener is made on every bind so a recycled icon deletes the position it shows
		// now.
		holder.mSaveImageView.setOnClickListener(new MyClickListenter(position));
		return convertView;
	}
	
	public static class ViewHolder {
		public TextView mTitle;
		public TextView mCompany;
		public ImageView mSaveImageView;
	}

	public class MyClickListenter implements View.OnClickListener {
		int pos;

		public MyClickListenter(int p) {
			pos = p;
		}

		@Override
		public void onClick(View v) {
			mContext.DeleteJob(pos);
		}
	}
}
