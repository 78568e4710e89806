/*
 * Shows the hot-jobs list from one fixed URL in a pull-to-refresh list, with a banner ad in a
 * container below it. onActivityCreated builds the list, starts the first download with the
 * loading bar shown, then creates and loads the ad. downloadData fetches and parses the list into
 * mItems. Network errors and nonzero Status are retried until the shared fail counter reaches 5.
 * mCurAction tells the success handler whether to attach the adapter, or to notify it and close
 * the refresh header. Tapping a row's save icon calls SaveJob, which either asks the user to log
 * in first or asks MainActivity to toggle the saved state. MainActivity then calls userLogined or
 * afterSavedJob, which finish the save using the stored position and Id.
 */
package com.priviria.android.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.priviria.android.R;
import com.priviria.android.bean.JobListItemBean;
import com.priviria.android.custom.PullToRefreshListView;
import com.priviria.android.global.Constant;
import com.priviria.android.ui.activity.JobDetailActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CgwFragment extends BaseFragment {

    public static final String HOTJOBS_DOWNLOAD_URL = "https://www.hiringboard.example/api/jobs/list/hot";
    PullToRefreshListView mListView;
    HotJobsListAdapter mAdapter;
    /**
     * One of the BaseFragment ACTION_ codes; reset to ACTION_NULL when a load finishes or gives
     * up.
     */
    protected int mCurAction;
    int mPage;
    /**
     * Shared by the adapter, the row-click handler and mGblApp.setJobDetailData; a successful load
     * refills it in place.
     */
    List<JobListItemBean> mItems = new ArrayList<JobListItemBean>();
    /**
     * At 0 or below, the next successful response replaces the list instead of adding to it. The
     * shown code only ever sets it to 0.
     */
    int mOffset = 0;
    
    ImageView mSavedImageView;
    /**
     * Pending save state: SaveJob sets these fields, and userLogined or afterSavedJob read them
     * and afterSavedJob clears them.
     */
    boolean mIsRequestLogin = false;
    int mSavedJobPos = -1;
    String mSavedJobRef = null;
    /**
     * Hides BaseFragment's field of the same name. The download callbacks here count failures on
     * this one, and it keeps counting across loads.
     */
    int mDownloadFailCount = 0;
	private PublisherAdView adView;

	public CgwFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Set before inflation so getNO reports this fragment as 1.
        mNO = 1;
        return inflater.inflate(R.layout.fragment_cgw, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPage=1;
        initListView();
        mCurAction = ACTION_INITLOAD;
        // The download is asynchronous, so the ad below is built while the list is still loading.
        downloadData(true);
        
		adView = new PublisherAdView(mMainActivity);
		adView.setAdSizes(AdSize.SMART_BANNER);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		LinearLayout adcontainer=(LinearLayout) mContainerView.findViewById(R.id.adbannercontainer);
		adcontainer.addView(adView);

	    PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

		adView.loadAd(adRequest);
    }

    @Override
    public void onPause() {
        // The ad view is driven by the fragment lifecycle. These callbacks assume
        // onActivityCreated has already created adView.
        adView.pause();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    public void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    private void initListView() {
        mListView = (PullToRefreshListView) mContainerView
                .findViewById(R.id.item_listview);
        mAdapter = new HotJobsListAdapter(mMainActivity);

        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Pull-to-refresh restarts from the first page and skips the loading bar, since
                // the pull header shows progress.
                mCurAction = ACTION_REFRESH;
                mOffset = 0;
    			mPage=1;
                downloadData(false);

            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listview, View v,
                    int position, long id) {

                // The whole list goes to the detail screen, and the tapped position indexes into
                // it.
                mGblApp.setJobDetailData(mItems);
                Bundle bundle = new Bundle();
                bundle.putInt("from", Constant.FROM_HOTJOBSLIST);
                bundle.putInt("position", position);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(mMainActivity, JobDetailActivity.class);
                startActivity(intent);
                mMainActivity.overridePendingTransition(R.anim.tab_slide_left_in,R.anim.tab_slide_left_out);
            }
        });
        mListView.setAdapter(mAdapter);
    }

    public class HotJobsListAdapter extends BaseAdapter {
        private Activity mContext;
        public HotJobsListAdapter(Activity context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int index) {
            return mItems.get(index);
        }

		/**
		 * Captures the row position and job Id when the row is bound, so the click saves the job
		 * shown in that row.
		 */
		public class MyClickListenter implements View.OnClickListener
		{
			int pos;
			String ref;
			public MyClickListenter(int pos, String ref) {
                this.pos=pos;
                this.ref=ref;
			}
			@Override
			public void onClick(View clickedView) {
				SaveJob((ImageView) clickedView ,pos, ref);
			}
		};
        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // Passes only non-null observers to the base class.
            if (observer != null)
                super.unregisterDataSetObserver(observer);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

		private class ViewHolder {
            public TextView mTitle;
            public TextView mCompany;
			public ImageView mSaveImageView;
            
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The first inflation stores a ViewHolder in the tag; recycled rows reuse it and skip
            // the findViewById lookups.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listitem_joblist_item,
                        null);
                holder = new ViewHolder();
                holder.mTitle = (TextView) convertView
                        .findViewById(R.id.listitem_joblist_title_textview);
                holder.mCompany = (TextView) convertView
                        .findViewById(R.id.listitem_joblist_company_textview);
				holder.mSaveImageView = (ImageView) convertView
						.findViewById(R.id.listitem_joblist_save_imageview);
				convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            JobListItemBean item = (JobListItemBean) getItem(position);
            holder.mTitle.setText(item.getTitle());
            holder.mCompany.setText(item.getCompany());
            // The "on" icon needs a non-null Id and a Saved value of exactly "true"; any other
            // string, such as "True", shows the "off" icon.
            if(item.getRef()!=null&&item.getSaved().equals("true"))
            	holder.mSaveImageView.setImageResource(R.drawable.btn_save_job_on_56x56);
            else
            	holder.mSaveImageView.setImageResource(R.drawable.btn_save_job_off_56x56);
            // A fresh listener is attached on every bind, so a recycled view never keeps an
            // earlier row's position.
            holder.mSaveImageView.setOnClickListener(new MyClickListenter(position,item.getRef()));
            return convertView;
        }

    }

    /**
     * showIndicator controls only whether this request shows the loading bar and hides it in
     * onFinish.
     */
    private void downloadData(final Boolean showIndicator) {
        if (showIndicator)
            mMainActivity.setLoadingBarVisibility(View.VISIBLE); 

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TIME_OUT);
        client.get(HOTJOBS_DOWNLOAD_URL,new AsyncHttpResponseHandler() {
            

            @Override
	         public void onFailure(Throwable error, String content) {
        	 // Example: with the counter at 4, this failure makes it 5. The handler then closes
        	 // the refresh header if a pull started the load, sets ACTION_NULL and stops.
        	 mDownloadFailCount++;
		 if (mDownloadFailCount>=5)
			 {
				 if (mCurAction == ACTION_REFRESH)
					 mListView.onRefreshComplete();
				 mCurAction=ACTION_NULL;
				 return;			 
			 }
		 // The retry passes false, so it leaves the loading bar alone. The first request's
		 // onFinish still hides the bar while the retry is in flight.
		 downloadData(false);
             }

             @Override
	         public void onSuccess(String content) {
                // Replace HTML entity fragments left in the server response
                String newContent = content.replace("&amp;", " ").replace("#40;", "(").replace("#41;", ")").replace("#36;", "$");
                try {

                    JSONObject jsonObject = new JSONObject(newContent);
                    int status = jsonObject.getInt("Status");
                    if (status != 0) {

                        Log.d("appdebug", "download fail ref="+newContent);
        				mDownloadFailCount++;
        				if (mDownloadFailCount>=5)
        				{
        					if (mCurAction == ACTION_REFRESH)
        						mListView.onRefreshComplete();
        					mCurAction=ACTION_NULL;
        					return;			 
        				}
        		        Log.d("appdebug", "re download  search information");
        				// Unlike a network failure, a bad Status retries with the caller's
        				// showIndicator.
        				downloadData(showIndicator);
                        return;
                    }
                    JSONArray ja_items = jsonObject.getJSONArray("Body");
                    // The clear happens only once Status is 0, so a failed response leaves the
                    // current list on screen.
                    if (mOffset <= 0)
                        mItems.clear();
                    for (int i = 0; i < ja_items.length(); i++) {
                        JSONObject jo_item = (JSONObject) ja_items.opt(i);
                        JobListItemBean item = new JobListItemBean();
                        item.setTitle(jo_item.getString("Title"));
                        item.setRef(jo_item.getString("Id"));
                        item.setCompany(jo_item.getString("Company"));
            			item.setPriority(jo_item.getString("Priority"));
            			item.setDate(jo_item.getString("Date"));
            			item.setSaved(jo_item.getString("Saved"));
                        mItems.add(item);

                    }

                } catch (JSONException e) {
                	Log.d("apptrace", "jsonexception="+e);
                    e.printStackTrace();
                }
                if (mItems == null)
                    return;

                // An initial load attaches the adapter, while a refresh or reload only notifies
                // it. Any other action, such as ACTION_ADDMORE, changes nothing on screen.
                if (mCurAction == ACTION_INITLOAD) {

                    mListView.setAdapter(mAdapter);

                } else if (mCurAction == ACTION_REFRESH
                        || mCurAction == ACTION_REINITLOAD) {

                    mAdapter.notifyDataSetChanged();
                    if (mCurAction == ACTION_REFRESH)
                        mListView.onRefreshComplete();

                } 
                 mCurAction=ACTION_NULL;


             }

             @Override
             public void onFinish() {
                         // onFinish runs after onSuccess or onFailure, so the bar is hidden even
                         // when a retry is still running.
                         if (showIndicator)
                             mMainActivity.setLoadingBarVisibility(View.GONE);

             }
      });
    }

    @Override
    public void userLogined() {
        super.userLogined();
        // Acts only when SaveJob started the login, so a login started elsewhere saves nothing.
        if (mIsRequestLogin) {
	        if (mGblApp.getCurrentUser().isLogined() && mSavedJobRef!=null) {
	            // Always asks to save, not unsave, whatever Saved flag the item currently has.
	            mMainActivity.savejobHandle(mSavedJobRef ,true);
	        }
        }
    }

    public void SaveJob(ImageView view, int pos,  String ref) {
        mSavedImageView = view;
        mSavedJobRef = ref;
        mSavedJobPos = pos;

        // The Id and position are stored before the login request, so userLogined can complete the
        // save afterwards.
        if (!mGblApp.getCurrentUser().isLogined()) {
            mIsRequestLogin = true;
            mMainActivity.login();
        }
        else
        {
            // The item is found by position and its own Id is used; the ref parameter is only
            // stored.
            JobListItemBean item = mItems.get(mSavedJobPos);
            if (!item.getSaved().equals("true")) {
	            mMainActivity.savejobHandle(item.getRef() ,true);
            }
            else
            {
	            mMainActivity.savejobHandle(item.getRef() ,false);
            }
        }   
    }

    @Override
    public void afterSavedJob(String ref) {
        // Uses the position stored by SaveJob, so a save must be pending. "false" becomes "true",
        // and any other value becomes "false".
        JobListItemBean item = mItems.get(mSavedJobPos);
        if (item.getSaved().equals("false")) {
            item.setSaved("true");
        }
        else
        {
            item.setSaved("false");
        }
        mAdapter.notifyDataSetChanged();
        // Clearing the pending state means a later login does not repeat this save.
        mSavedJobRef = null;
        mIsRequestLogin=false;
        mSavedJobPos=-1;
    }

}
