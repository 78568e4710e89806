/*
 * Shows employment history entries, each a map of string fields, in a list whose rows carry a
 * delete control. Each row's delete control gets a MyClickListenter holding the row position, and
 * a tap calls deleteCell on the owning EmploymentHistoryListActivity with that position. setData
 * stores the caller's list and notifies observers. clearMem empties whatever list is stored, which
 * after setData is the caller's own list.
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
import com.priviria.android.ui.activity.EmploymentHistoryListActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class EHListAdapter extends BaseAdapter
{
	private EmploymentHistoryListActivity mActivity;
	ArrayList<HashMap<String, String>> mListData = new ArrayList<HashMap<String,String>>();
	
	public EHListAdapter(EmploymentHistoryListActivity activity)
	{
		super();
		this.mActivity = activity;
	}
	
	/**
	 * Clears the list in place without notifying observers, so the list object passed to setData
	 * is emptied too.
	 */
	public void clearMem(){
		mListData.clear();
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		if (observer != null)
			super.unregisterDataSetObserver(observer);
	}
	
	public void setData(ArrayList<HashMap<String, String>> list)
	{
		mListData = list;
		notifyDataSetChanged();
	}
	
	public ArrayList<HashMap<String, String>> getData()
	{
		return mListData;
	}
	
	
	@Override
	public int getCount()
	{
		// A null list passed to setData counts as empty.
		if(mListData ==null)return 0;
		return mListData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{			
			LayoutInflater mInflater=(LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.listitem_ehlist, null);
			
			holder = new ViewHolder();			
			holder.mFromDate = (TextView) convertView.findViewById(R.id.ehlist_fromdate_textView);
			holder.mToDate = (TextView) convertView.findViewById(R.id.ehlist_todate_textView);
			holder.mCompany = (TextView) convertView.findViewById(R.id.ehlist_company_textView);
			holder.mTitle = (TextView) convertView.findViewById(R.id.ehlist_title_textView);
			holder.mDeleteFrameLayout = (FrameLayout) convertView.findViewById(R.id.ehlist_delete_framelayout);
			// The listener captures the position at bind time, so it has to be replaced whenever
			// the row is rebound.
			holder.mDeleteFrameLayout.setOnClickListener(new MyClickListenter(position));
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
			// Recycled rows hide the delete control; freshly inflated rows keep the visibility
			// from the layout.
			holder.mDeleteFrameLayout.setVisibility(View.INVISIBLE);
			// recycled rows must delete the row they now show
			holder.mDeleteFrameLayout.setOnClickListener(new MyClickListenter(position));
		}
		
		HashMap<String, String> data = mListData.get(position);
		// The keys read are "Company", "Title", "From", "Now" and "To"; a null map leaves the
		// recycled row's old text in place.
		if (data != null)
		{	
			holder.mCompany.setText(data.get("Company"));
			holder.mTitle.setText(data.get("Title"));
			holder.mFromDate.setText(data.get("From"));
			String now = data.get("Now");
			// Only the exact string "true" under "Now" shows "Present"; any other value, or no
			// value, shows the "To" date.
			if(now!=null && now.equals("true"))
				holder.mToDate.setText("Present");
			else
				holder.mToDate.setText(data.get("To"));
		}
		
		return convertView;
	}
	
	public static class ViewHolder
	{			
		public TextView mFromDate;
		public TextView mToDate;
		public TextView mCompany;
		public TextView mTitle;
		public FrameLayout mDeleteFrameLayout;
	}
	
	/**
	 * Holds one position per row, and deleteCell receives it unchanged.
	 */
	public class MyClickListenter implements View.OnClickListener{
		int pos;
		public MyClickListenter(int position) {
			this.pos = position;
		}

		@Override
		public void onClick(View v) {
			mActivity.deleteCell(pos);
		}
		
	}
	
}
