/*
 * Shows education entries, one string map per row, with institute, an end date, a qualification
 * name and a specialisation, plus a delete control. Rows are inflated once and rebound through a
 * ViewHolder in the view's tag. The qualification is stored as a code, and getView resolves it to
 * a display name through the activity's shared reference lists under Constant.REF_QUALIFICATION.
 * Delete taps pass the row position to the activity's deleteCell.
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
import com.priviria.android.global.Constant;
import com.priviria.android.ui.activity.SummaryEducationListActivity;
import com.priviria.android.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class SEListAdapter extends BaseAdapter {
    public static class ViewHolder {
	    public TextView mName;
	    public TextView mFromDate;
	    public TextView mToDate;
	    public TextView mQualification;
	    public TextView mSpecification;
	    public FrameLayout mDeleteFrameLayout;
	};
	ArrayList<HashMap<String, String>> mListData = new ArrayList<HashMap<String, String>>();
	private SummaryEducationListActivity mActivity;
	public SEListAdapter(SummaryEducationListActivity context ) {
		mActivity = context;
	}
	/**
	 * Empties the held list in place without notifying observers. After setData, this is the
	 * caller's own list.
	 */
	public void clearMem()
	{
		this.mListData.clear();
	}
	/**
	 * A null observer is ignored instead of reaching the observable, which rejects null.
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
		// A null list gives zero rows.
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
			view = inflater.inflate(R.layout.listitem_selist, null);
            holder = new ViewHolder();						
            holder.mName = (TextView)view.findViewById(R.id.selist_name_textView);
            holder.mToDate = (TextView)view.findViewById(R.id.selist_todate_textView);
            holder.mQualification = (TextView)view.findViewById(R.id.selist_qualification_textView);
            holder.mSpecification = (TextView)view.findViewById(R.id.selist_specification_textView);
            holder.mDeleteFrameLayout = (FrameLayout)view.findViewById(R.id.selist_delete_framelayout);
            view.setTag(holder);
        }else
        {
            holder = (ViewHolder) view.getTag();
            // Reused rows start with the delete control hidden, so it does not carry over from an
            // earlier position.
            holder.mDeleteFrameLayout.setVisibility(View.INVISIBLE);
            
        }
		// rebound on every call, so a recycled row deletes the row it now shows
		holder.mDeleteFrameLayout.setOnClickListener(new SEListAdapter.MyClickListenter(position));
		HashMap<String, String> item = mListData.get(position);
		if (item != null)
        {
			holder.mName.setText(item.get("Institute"));
			holder.mToDate.setText(item.get("ToMonth") + "/" + item.get("ToYear"));			
			
			holder.mToDate.setText(item.get("ToYear"));
			
			// The stored code is trimmed before lookup, so surrounding spaces in the data do not
			// stop a match.
			String qualificationCode = item.get("Qualification").trim();
			// getRefNo's result serves as an index into the same reference list. Only a
			// non-negative value is read back, so a negative one skips setting the name.
			int qualificationNo = Utility.getRefNo(mActivity.mGblApp.mRefHashMap.get(Constant.REF_QUALIFICATION), qualificationCode);
			if (qualificationNo >= 0) {
				holder.mQualification.setText(mActivity.mGblApp.mRefHashMap.get(Constant.REF_QUALIFICATION).get(qualificationNo).getName());
			}
			
			holder.mSpecification.setText( item.get("Specification") );
		}
		return view;
	}
	/**
	 * Keeps the position from the getView call that created it. A new listener on each call keeps
	 * it in step with the row's binding.
	 */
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
