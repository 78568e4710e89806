/*
 * Turns a job bean's sections of job items into a grouped list through the section and row hooks
 * of GroupBaseAdapter. The host is either an activity or a fragment: views are inflated through
 * whichever is present, and taps on the save icon go to that host's SaveJob. Every header and row
 * view is tagged with its section and row, and headers get row -1. Views are built from mJobBean
 * directly, so setData must be called before the list asks for any header view.
 */
package com.priviria.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priviria.android.R;
import com.priviria.android.bean.JobBean;
import com.priviria.android.bean.JobListItemBean;
import com.priviria.android.bean.JobListSectionBean;
import com.priviria.android.ui.activity.JobListActivity;
import com.priviria.android.ui.fragment.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class JobListGroupAdapter extends GroupBaseAdapter {
	
	JobListActivity mActivity;
	/**
	 * Null when the adapter is hosted directly by an activity; then mActivity does the inflating
	 * and receives save clicks.
	 */
	BaseFragment mFragment;
	JobBean mJobBean;
	
	public JobListGroupAdapter(JobListActivity a, BaseFragment f) {
		mActivity = a;
		mFragment = f;
	}
	/**
	 * Only stores the bean and does not refresh the list by itself.
	 */
	public void setData(JobBean bean) {
		mJobBean = bean;
	}
	public JobBean getData() {
		return mJobBean;
	}
	
	@Override
	public int getSectionCount() {
		// With no bean or no section list the grouped list is empty.
		if(mJobBean == null || mJobBean.sectionItems == null) {
			return 0;
		}
		return mJobBean.sectionItems.size();
	}

	@Override
	public int getRowCount(int section) {
		if(mJobBean == null || mJobBean.sectionItems == null) {
			return 0;
		}
		// A null section counts as zero rows; a non-null section must return a non-null subitem
		// list.
		JobListSectionBean bean = mJobBean.sectionItems.get(section);
		if(bean == null) {
			return 0;
		}
		return bean.getSubitems().size();
	}

	@Override
	public View getSectionView(int section, int row, View convertView,
			ViewGroup parent) {
		SectionHolder holder;
		// A recycled view is reused only if it carries a SectionHolder, since row views can come
		// back here too. It is made visible again because a dateless section may have hidden it
		// earlier.
		if(convertView != null && convertView.getTag() instanceof SectionHolder) {
			convertView.setVisibility(View.VISIBLE);
			holder = (SectionHolder)convertView.getTag();
			holder.mSection.setVisibility(View.VISIBLE);
		} else {
			LayoutInflater inflater;
			if(mFragment == null) {
				inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			} else {
				inflater = (LayoutInflater) mFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			convertView = inflater.inflate(R.layout.listitem_joblist_section,null);
			holder = new SectionHolder();
			holder.mSection = (TextView)convertView.findViewById(R.id.joblist_section_textview);
			convertView.setTag(holder);
		}
		// Row -1 marks this view as a header and not a job row.
		convertView.setTag(R.id.tag_row, -1);
		convertView.setTag(R.id.tag_section, section);
		JobListSectionBean bean = mJobBean.sectionItems.get(section);
		if(bean != null) {
			holder.mSection.setText(bean.getDate());
		}
		// sections without a date are hidden
		if(bean == null || bean.getDate() == null) {
			holder.mSection.setVisibility(View.GONE);
			convertView.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public View getRowView(int row, int section, int pos, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// Reuse only recycled views that were built as job rows, not section headers.
		if(convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder)convertView.getTag();
		} else {
			LayoutInflater inflater;
			if(mActivity != null) {
				inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			} else {
				inflater = (LayoutInflater) mFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			convertView = inflater.inflate(R.layout.listitem_joblist_item,null);
			holder = new ViewHolder();
			holder.mCompany = (TextView)convertView.findViewById(R.id.listitem_joblist_company_textview);
			holder.mTitle = (TextView)convertView.findViewById(R.id.listitem_joblist_title_textview);
			holder.mSaveImageView = (ImageView)convertView.findViewById(R.id.listitem_joblist_save_imageview);
			convertView.setTag(holder);
		}
		// Lets code that holds only the view find the section and row it shows.
		convertView.setTag(R.id.tag_row, row);
		convertView.setTag(R.id.tag_section, section);
		JobListSectionBean bean = mJobBean.sectionItems.get(section);
		JobListItemBean item = bean.getSubitems().get(row);
		// A dateless first section gets one background and every other row another. A priority of
		// "true" is applied last, so it wins over both.
		if(section == 0 && bean.getDate() == null) {
			convertView.setBackgroundColor(0xFFFFFFD7);
		} else {
			convertView.setBackgroundColor(0xFFF7F7F7);
		}
		if(item != null && item.getPriority().equals("true")) {
			convertView.setBackgroundColor(0xFFFFFDE1);
		}
		if(item != null) {
			// Turns the numeric entities for &, ( and ) back into characters, e.g. "A&#38;B
			// &#40;HK&#41;" becomes "A&B (HK)".
			String company = item.getCompany().replace("&#38;","&").replace("&#40;","(").replace("&#41;",")");
			holder.mCompany.setText(company);
			try {
				// Titles arrive URL-encoded: "Sales+%26+Ops" decodes to "Sales & Ops". If decoding
				// throws, the title keeps the text the recycled view last had.
				holder.mTitle.setText(URLDecoder.decode(item.getTitle(),"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Log.d("hlj","savedItems.get(f.getRef())="+item.getSaved());
			// The icon shows as saved only when the item has a ref and its saved flag is the
			// string "true".
			if(item.getRef() !=null && item.getSaved().equals("true")) {
				holder.mSaveImageView.setImageResource(R.drawable.btn_save_job_on_56x56);
			} else {
				holder.mSaveImageView.setImageResource(R.drawable.btn_save_job_off_56x56);
			}
			// A new listener is set on every bind so a recycled icon reports the position,
			// section, row and ref it shows now.
			holder.mSaveImageView.setOnClickListener(new MyClickListenter(pos,section,row,item.getRef()));
		}
		return convertView;
	}
	/**
	 * Captures the item's coordinates when the row is bound. On a click it passes the tapped icon
	 * to SaveJob, on the activity if there is one, otherwise on the fragment.
	 */
	public class MyClickListenter implements View.OnClickListener {
		String jobref;
		int pos,section,row;
		public MyClickListenter(int p, int s,int r,String ref) {
			pos = p;
			section = s;
			row = r;
			jobref = ref;
		}
		@Override
		public void onClick(View v) {
			if(mActivity != null) {
				mActivity.SaveJob((ImageView)v,pos,section,row,jobref);
			} else {
				mFragment.SaveJob((ImageView)v,pos,section,row,jobref);
			}
		}
	}
	public static class SectionHolder {
		public TextView mSection;
	}
	public static class ViewHolder {
		public ImageView mSaveImageView;
		public TextView mSection;
		public TextView mCompany;
		public TextView mTitle;
	}

}
