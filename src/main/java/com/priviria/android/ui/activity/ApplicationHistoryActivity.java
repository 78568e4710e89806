/*
 * Lists the jobs the current user has applied for, fetched from the applied-jobs API with the
 * user's token, and opens a job's detail screen on tap. onCreate sets up the list and starts the
 * download. The response handler parses the JSON body into JobListItemBean items and stores them
 * in mItems, and only then attaches the adapter, which reads mItems directly. Failed requests and
 * non-zero Status replies are retried; both share one counter, and the retries end once it reaches
 * five. The detail screen receives the list through the application object and the tapped index
 * through intent extras.
 */
package com.priviria.android.ui.activity;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.priviria.android.R;
import com.priviria.android.bean.JobListItemBean;
import com.priviria.android.global.CertChecking;
import com.priviria.android.global.CertPinning;
import com.priviria.android.global.Constant;
import com.priviria.android.global.GlobalApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationHistoryActivity extends BaseActivity {

    ListView mListView;
    /**
     * Created in init but attached to the list only after data arrives, since its getCount reads
     * mItems, which is null until then.
     */
    ApplyListAdapter mAdapter;
    List<JobListItemBean> mItems;
    Button mAddButton;
    boolean mWaitReturn = false;
    /**
     * Counts network failures and non-zero Status replies together. Nothing here resets it, so the
     * five-attempt limit covers the whole life of the activity.
     */
    int mDownloadFailCount = 0;
    
    /**
     * The %s receives the current user's token.
     */
    public static final String APPLYJOBS_DOWNLOAD_URL = "https://www.priviria.com.hk/api/jobs/list/applied?token=%s";
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        

        setContentView(R.layout.activity_applicationhistory);
        
        mIsShowLoginIcon = false;
        mTitle = "Application History";
        initTitlebar();
        
        init();
        
        downloadApplicationData();
    }
    

    @Override
    public void onResume() {
    	// Pins the site certificate on every resume, not only on first creation.
    	CertPinning certPinning = new CertPinning(this);
    	certPinning.execute(new String[] {"https://www.priviria.com.hk"});
      	
        super.onResume();
    }
    
	@Override
	public void onStart() {
		super.onStart();		
        GlobalApp.tracker.send(new HitBuilders.EventBuilder().setCategory("View").setLabel(" ApplicationHistoryActivity").build());        
	}
	
	@Override
	public void onStop() {
		super.onStop();		
	}
    
    private void init() {
        mListView = (ListView)this.findViewById(R.id.item_listview);
        
        mAdapter = new ApplyListAdapter(this);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The detail screen gets the whole list through the app object plus the tapped
            	// position, so the position must index into mItems in the same order.
            	mGblApp.setJobDetailData(mItems);
            	
                Bundle bundle = new Bundle();
                bundle.putInt("from", Constant.FROM_APPLICATIONHISTORY);
                bundle.putInt("position", position);
                
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(ApplicationHistoryActivity.this, JobDetailActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out); 
            }
        });
        
       
    }
        
    private void downloadApplicationData() {
    	
    	// getCurrentUser() must return a logged-in user with a token, otherwise this throws before any
    	// request is made.
    	String downloadUrl = String.format(APPLYJOBS_DOWNLOAD_URL, mGblApp.getCurrentUser().getToken()); 
    	// Starts CertChecking against the exact request URL before the GET is issued.
    	CertChecking certChecking = new CertChecking();
    	certChecking.execute(new String[] {downloadUrl});
    	
    	setLoadingBarVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TIME_OUT);
        client.get(downloadUrl, new AsyncHttpResponseHandler() {
			
        	@Override
            public void onFinish() {
            	// Hides the loading bar whether the request succeeded or failed.
            	setLoadingBarVisibility(View.GONE);
            }
            
            @Override
            public void onFailure(Throwable error, String content) {
            	// Failures 1 to 4 retry at once. The fifth shows a single "Network Error" dialog
            	// and stops, and any later failure returns silently.
            	mDownloadFailCount++;
        		if (mDownloadFailCount >= 5) {
        			if (mDownloadFailCount == 5) {
        				showTipsDialog(ApplicationHistoryActivity.this, "Network Error");
        			}
        			return;
        		}
        		
            	downloadApplicationData();
            }
            
            @Override
            public void onSuccess(String content) {
            	
				// Text replacements run on the raw response before parsing; "&amp;" becomes a
				// space, not "&".
				content = content.replace("&amp;", " ");
				content = content.replace("#40;", "(");
				content = content.replace("#41;", ")");
				content = content.replace("#36;", "$");
            	
        		List<JobListItemBean> items = new ArrayList<JobListItemBean>();
        		JSONObject data;
        		try {
        			data = new JSONObject(content);
        			// A non-zero Status counts as a failure and retries like a network error, but
        			// it never shows the dialog.
        			if (data.getInt("Status")!=0){
        				Log.d("hlj", "download fail ref="+content);
        				mDownloadFailCount++;
                		if (mDownloadFailCount >= 5) {
                			return;
                		}
        				Log.d("hlj", "re download  search information");
        				downloadApplicationData();
        				return;
        			}
        							
    				JSONArray array = data.getJSONArray("Body");
    				for (int i = 0; i < array.length(); i++) {
    					// Each field is read with getString, so a missing key throws and ends the
    					// loop; jobs parsed before it are kept.
    					JSONObject job = (JSONObject) array.opt(i);                        // get job information
    					JobListItemBean job_item = new JobListItemBean();
    					
    					job_item.setTitle(job.getString("Title"));
    					job_item.setRef(job.getString("Id"));
    					job_item.setCompany(job.getString("Company"));
    					job_item.setPriority(job.getString("Priority"));
    					job_item.setDate(job.getString("Date"));
    					job_item.setSaved(job.getString("Saved"));
    					items.add(job_item);	

    				} // end for loop
        		}catch (JSONException e){
                	Log.d("eastweek", "jsonexception="+e);
                	e.printStackTrace();
                }
	                				    	   	
            	// After a parse error this still assigns the partial, possibly empty, list, so the
            	// screen shows whatever was read.
            	mItems = items;
            	if (mItems == null)	return;	

            	// Setting the adapter here rather than in init means the first getCount call
            	// happens after mItems is assigned.
            	mListView.setAdapter(mAdapter);
    
            }
        });
    }
    
    public class ApplyListAdapter extends BaseAdapter {
       
        private Activity mContext;
                
        public ApplyListAdapter(Activity a) {
        	mContext = a;               
        }
            
        
        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {           
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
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
        public View getView(int position, View convertView, ViewGroup parent) {    
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
            View v = inflater.inflate(R.layout.listitem_applicationhistory, null);
            
            TextView title = (TextView)v.findViewById(R.id.listitem_request_title_textview);
            TextView company = (TextView)v.findViewById(R.id.listitem_request_company_textview);
            
            JobListItemBean item = mItems.get(position);

            title.setText(item.getTitle());
            company.setText(item.getCompany());
            
            return v;
        }
    }
}
