/*
 * Binds a list of string maps to rows showing the "name", "dimension", "rate" and "sold" values of
 * each map. Rows are inflated once and later rebound through the ViewHolder stored in the view's
 * tag, and the adapter has no click handling. setData only swaps the list reference, so the caller
 * must call notifyDataSetChanged for the view to pick up new data.
 */
package com.priviria.android.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priviria.android.R;
import com.priviria.android.ui.activity.PriceInfoDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PriceInfoDetailAdapter extends BaseAdapter {
    public static class ViewHolder {
	    public TextView mName;
	    public TextView mDemension;
	    public TextView mRate;
	    public TextView mSold;
	};
	ArrayList<HashMap<String, String>> mListData = new ArrayList<HashMap<String, String>>();
	private PriceInfoDetailActivity mActivity;
	public PriceInfoDetailAdapter(PriceInfoDetailActivity context ) {
		mActivity = context;
	}
	/**
	 * Clears the held list in place, which is the caller's own list if it came through setData,
	 * and leaves observers unnotified.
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
	public void setData(ArrayList<HashMap<String, String>> list )
	{
		mListData = list;
	}
	public ArrayList<HashMap<String, String>> getData()
	{
		return 	mListData;
	}
	public int getCount() {
		// Treats a null list as empty, so the list view shows no rows.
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
			view = inflater.inflate(R.layout.listitem_priceinfogroupdetail_item, null);
            holder = new ViewHolder();						
            holder.mName = (TextView)view.findViewById(R.id.priceinfodetail_name_textview);
            holder.mDemension = (TextView)view.findViewById(R.id.priceinfodetail_dimension_textview);
            holder.mRate = (TextView)view.findViewById(R.id.priceinfodetail_rate_textview);
            holder.mSold = (TextView)view.findViewById(R.id.priceinfodetail_sold_textview);
            view.setTag(holder);
        }else
        {
            // A recycled row reuses its holder. Every text field is rewritten below whenever the
            // map is non-null, and a missing key gives null, which TextView shows as empty text.
            holder = (ViewHolder) view.getTag();
        }
		HashMap<String, String> item = mListData.get(position);
		if (item != null)
        {
			holder.mName.setText(item.get("name"));
			holder.mRate.setText(item.get("rate"));			
			holder.mDemension.setText(item.get("dimension"));
			holder.mSold.setText(item.get("sold"));
		
		}
		return view;
	}

}
