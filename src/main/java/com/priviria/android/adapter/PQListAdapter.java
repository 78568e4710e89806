/*
 * Feeds a list view with one row per map in mListData, showing its "Description" and "Period"
 * values and a delete control. getView inflates a row once and then reuses it through the
 * ViewHolder kept in the view's tag. A tap on the delete control hands the row's position to the
 * owning activity's deleteCell. After setData the adapter holds the caller's list object itself,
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
import com.priviria.android.ui.activity.ProfessionalQualificationListActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PQListAdapter extends BaseAdapter {
    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    public static class ViewHolder {
	    public TextView mName;
	    public TextView mDate;
	    public FrameLayout mDeleteFrameLayout;
	};
	ArrayList<HashMap<String, String>> mListData = new ArrayList<HashMap<String, String>>();
	private ProfessionalQualificationListActivity mActivity;
	public PQListAdapter(ProfessionalQualificationListActivity context ) {
		mActivity = context;
	}
	/**
	 * Empties the current list in place without notifying observers, so the list view redraws only
	 * on a later notify.
	 */
	public void clearMem()
	{
		this.mListData.clear();
	}
	/**
	 * Android's observable throws on a null observer, so this guard turns a null unregister into a
	 * no-op.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	    if (observer != null) {
	        super.unregisterDataSetObserver(observer);
	    }      
	}	
	public void setData(ArrayList<HashMap<String, String>> list )
	{
		mListData = list;
		notifyDataSetChanged();
	}
	public ArrayList<HashMap<String, String>> getData()
	{
		return 	mListData;
	}
	public int getCount() {
		// A null list, from setData(null), reads as zero rows rather than failing.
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
			view = inflater.inflate(R.layout.listitem_pqlist, null);
            holder = new ViewHolder();						
            holder.mName = (TextView)view.findViewById(R.id.pqlist_name_textView);
            holder.mDate = (TextView)view.findViewById(R.id.pqlist_date_textView);
            holder.mDeleteFrameLayout = (FrameLayout)view.findViewById(R.id.pqlist_delete_framelayout);
            view.setTag(holder);
        }else
        {
            holder = (ViewHolder) view.getTag();
            // Reused rows start with the delete control hidden, so one shown for an earlier
            // position does not carry over. Freshly inflated rows keep the layout's own
            // visibility.
            holder.mDeleteFrameLayout.setVisibility(View.INVISIBLE);
            
        }
		// rebound on every call, so a recycled row deletes the row it now shows
		holder.mDeleteFrameLayout.setOnClickListener(new PQListAdapter.MyClickListenter(position));
		HashMap<String, String> item = mListData.get(position);
		if (item != null)
        {
			holder.mName.setText(item.get("Description"));
			holder.mDate.setText(item.get("Period"));
		}
		return view;
	}
	public class MyClickListenter implements View.OnClickListener
	{
		int pos;
		public MyClickListenter(int position)
		{
			pos = position;
		}
		@Override
		public void onClick(View arg0) {
			mActivity.deleteCell(pos);
			
		}
		
	}
	
}
