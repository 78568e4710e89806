/*
 * Backs a swipeable list of JobListItemBean rows showing title and company, built on the swipe
 * library's BaseSwipeAdapter. The base adapter splits the row work in two. generateView builds a
 * row and wires its delete button once, and fillValues binds an item and stamps the current
 * position on that button. A delete click closes the swipe layout, then half a second later
 * removes the item from mItems and notifies the list.
 */
package com.priviria.android.adapter;

import android.database.DataSetObserver;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.priviria.android.R;
import com.priviria.android.bean.JobListItemBean;
import com.priviria.android.ui.activity.QRActivity;

import java.util.ArrayList;

public class QRListAdapter extends BaseSwipeAdapter {
    public static class ViewHolder
    {
        public TextView mTitle;
        public TextView mCompany;
    }
    private QRActivity mContext;
    private ArrayList<JobListItemBean> mItems = new ArrayList<JobListItemBean>();
    public QRListAdapter(QRActivity c){
        super();
        mContext = c;
    }
    /**
     * Replaces the list reference and refreshes. Passing null is allowed, since getCount then
     * reports zero rows.
     */
    public void setData(ArrayList<JobListItemBean> items) {
		mItems = items;
		notifyDataSetChanged();
	}

    public ArrayList<JobListItemBean> getData()
    {
        return mItems;
    }

    @Override
    public int getCount() {
        if (mItems == null) {
            return 0;
        } else {
            return mItems.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Ignores a null observer rather than passing it on to the observable, which would reject it.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }            
    }
    // Removes the row's item after a short delay, by item, as an earlier removal may have shifted it.
    private void delayDeleteItem(final int position )
    {
        final JobListItemBean item = mItems.get(position);
        // new Handler() binds to the calling thread's Looper, here the thread that delivered the
        // click, so the removal and notify run on that thread.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                QRListAdapter.this.mItems.remove(item);
                notifyDataSetChanged();
            }            
        },500);        
    }
    @Override
    public View generateView(final int position, ViewGroup parent) {
        final View v = LayoutInflater.from(mContext).inflate(
                R.layout.listitem_qr_item, null);
        final SwipeLayout swipeLayout = (SwipeLayout) v
                .findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.close();
        TextView deleteTextView = (TextView)v.findViewById(R.id.deletefile_textview);
        deleteTextView.setOnClickListener(new View.OnClickListener(){  
            @Override
            public void onClick(View view) {
               
               // The position comes from the tag set in fillValues rather than from generateView's
               // position, since the row view is later rebound to other positions.
               int deletePos = (Integer)view.getTag();
               Log.d("job", "swipeLayout.close pos="+view.getTag());
               swipeLayout.close();
               delayDeleteItem(deletePos );
            }    
        });
        return v;
    }
    @Override
    public void fillValues(int position, View convertView) {
        Log.d("job", "fillValues pos="+position);
        JobListItemBean item = mItems.get(position);
        TextView titleTextView = (TextView)convertView.findViewById(R.id.listitem_joblist_title_textview);
        TextView comp = (TextView)convertView.findViewById(R.id.listitem_joblist_company_textview);
        titleTextView.setText(item.getTitle());
        comp.setText(item.getCompany());      
        TextView deleteTextView = (TextView)convertView.findViewById(R.id.deletefile_textview);
        deleteTextView.setTag(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so after a removal each later item's id shifts down by one.
        return position;
    }

    /**
     * Every row uses the same swipe layout id, which generateView looks up.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

}
