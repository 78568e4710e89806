/*
 * Lists resume requests as JobListItemBean rows showing company, title, request date and reply-by
 * date, each with approve and reject controls. getView inflates a row once and reuses it through
 * the ViewHolder kept in the view's tag, rebinding the text and click listeners for the current
 * position. A tap on approve or reject calls the activity's cellAction with that position, passing
 * true for approve and false for reject. After setData the adapter holds the caller's list itself,
 * so getData and clearMem see and change that same list.
 */
package com.priviria.android.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.priviria.android.R;
import com.priviria.android.bean.JobListItemBean;
import com.priviria.android.ui.activity.ResumeRequestActivity;

import java.util.ArrayList;

public class ResumeRequestAdapter extends BaseAdapter {
    /**
     * Holds the row's child views so that reuse skips the findViewById lookups.
     */
    public static class ViewHolder {
	    public TextView mApprove;
	    public TextView mReject;
	    public TextView mTitle;
	    public TextView mRequestDate;
	    public TextView mCompany;
	    public TextView mReplyBefore;
	    public FrameLayout mDeleteFrameLayout;
	};
	ArrayList<JobListItemBean> mListData = new ArrayList<JobListItemBean>();
	private ResumeRequestActivity mActivity;
	public ResumeRequestAdapter(ResumeRequestActivity context ) {
		mActivity = context;
	}
	/**
	 * Empties the list in place without notifying observers.
	 */
	public void clearMem()
	{
		this.mListData.clear();
	}
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	    if (observer != null) {
	        super.unregisterDataSetObserver(observer);
	    }      
	}	
	public void setData(ArrayList<JobListItemBean> list )
	{
		mListData = list;
		notifyDataSetChanged();
	}
	public ArrayList<JobListItemBean> getData()
	{
		return 	mListData;
	}
	public int getCount() {
		// A null list shows as zero rows.
		if(mListData == null)
		{
			return 0;
		}
		else
		{
			return mListData.size();
		}
	}

	public Object getItem(int position) {
		return mListData.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.listitem_resumerequest, null);
            holder = new ViewHolder();						
            holder.mRequestDate = (TextView)view.findViewById(R.id.rq_requestdate_textview);
            holder.mReplyBefore = (TextView)view.findViewById(R.id.rq_replybefore_textview);
            holder.mCompany = (TextView)view.findViewById(R.id.rq_company_textview);
            holder.mTitle = (TextView)view.findViewById(R.id.rq_title_textview);
            holder.mDeleteFrameLayout = (FrameLayout)view.findViewById(R.id.rq_delete_framelayout);
            holder.mApprove = (TextView)view.findViewById(R.id.rq_approve_textview);
            holder.mReject = (TextView)view.findViewById(R.id.rq_reject_textview);
            view.setTag(holder);
        }else
        {
            holder = (ViewHolder) view.getTag();
            // A reused row hides the delete frame, so one revealed for an earlier position does
            // not show on this one.
            holder.mDeleteFrameLayout.setVisibility(View.INVISIBLE);
            
        }
        // rebound on every call, so a recycled row approves or rejects the row it now shows
        holder.mApprove.setOnClickListener(new ResumeRequestAdapter.MyClickListenter(position,true));
        holder.mReject.setOnClickListener(new ResumeRequestAdapter.MyClickListenter(position,false));
		JobListItemBean item = mListData.get(position);
		if (item != null)
        {
			holder.mCompany.setText(item.getCompany());
			holder.mTitle.setText(item.getTitle());
			holder.mRequestDate.setText(item.getRequestdate());
			holder.mReplyBefore.setText(item.getReplybefore());
		}
		return view;
	}
	/**
	 * Captures the position and the chosen action at bind time. Because getView makes a new
	 * listener on every call, pos always matches the row's current binding.
	 */
	public class MyClickListenter implements View.OnClickListener
	{
		int pos;
		boolean mIsApprove;
		public MyClickListenter(int position,boolean approve)
		{
			pos = position;
			mIsApprove = approve;
		}
		@Override
		public void onClick(View v) {
			mActivity.cellAction(pos, mIsApprove);
			
		}
		
	}
	
}
