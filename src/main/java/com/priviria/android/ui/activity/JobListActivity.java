/*
 * Shows job search results as a paged, pull-to-refresh list with a banner ad, and lets the user
 * open a job or toggle whether it is saved. onCreate reads the search condition from the intent,
 * builds the list, and calls downloadSearchData with the URL that getUrl builds from mPage and the
 * filters. The success callback parses the JSON body, puts priority jobs first, and then either
 * replaces mJobBean or appends to it, depending on mCurAction. mCurAction is the shared state: the
 * pull listener sets ACTION_REFRESH, and the scroll listener sets ACTION_ADDMORE only from
 * ACTION_NULL, which a finished or abandoned request normally restores. Saving a job while logged
 * out parks the row in the mSaved fields until userLogined resumes the save.
 */
package com.priviria.android.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.comscore.analytics.comScore;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.priviria.android.R;
import com.priviria.android.adapter.JobListGroupAdapter;
import com.priviria.android.bean.JobBean;
import com.priviria.android.bean.JobListItemBean;
import com.priviria.android.custom.PullToRefreshListView;
import com.priviria.android.global.CertChecking;
import com.priviria.android.global.CertPinning;
import com.priviria.android.global.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobListActivity extends BaseActivity {
	
    // Your ad unit id. Replace with your actual ad unit id.
    private static final String AD_UNIT_ID = "/00000000/AD_UNIT_ID_PLACEHOLDER";
 
    // A PublisherAdView is a View that displays banner ads.
    private PublisherAdView adView;
    
	/**
	 * Ids of saved jobs that downloadData appends from each Id in Body; a call adds to the list
	 * and never replaces it.
	 */
	public ArrayList<String> listdata=new ArrayList<String>();
	
	JobListGroupAdapter mAdapter;
	
	/**
	 * Rows shown so far. An initial load or a refresh replaces it, each next page extends it, and
	 * on item click it is shared with the detail screen through mGblApp.
	 */
	JobBean mJobBean;
	
	PullToRefreshListView mListView;
	
	/**
	 * Search filters from the starting intent. getUrl reads this map for every request, so it must
	 * be set before the first download.
	 */
	HashMap<String,String> mSearchCondition;
	
    /**
     * One-based page number put into the request URL. It is set to 1 on create and on refresh,
     * goes up by one per next page, and goes down again if that page is given up.
     */
    int mPage;
    int mOffset=0;
    
    /**
     * Decides which spinner a finished request closes, and whether its rows replace the list or
     * are appended to it.
     */
    protected int mCurAction;   // current action
    
	View mFooterView;    // footer view
	
	/**
	 * Only chooses the from value that item clicks pass to the detail screen.
	 */
	boolean mIsFromCompanyOtherJob=false;
    
	/**
	 * Set while a save waits for login; userLogined acts only when this flag is set.
	 */
	boolean mIsRequestLogin=false;
	
	/**
	 * mSavedJobPos is only logged and reset to -1. The row itself is found through mSavedSection
	 * and mSavedRow, which index into the adapter's sectionItems.
	 */
	int mSavedJobPos=-1;
	
	String mSavedJobRef=null;
	
	int mSavedSection;
	
	int mSavedRow;
	
	ImageView mSavedImageView;
	
	/**
	 * Resumes a save parked by SaveJob, but only if the user is now really logged in. It always
	 * passes true, whatever the row's current state.
	 */
	@Override
	public void userLogined(){
		super.userLogined();
		if (mIsRequestLogin && mGblApp.getCurrentUser().isLogined()) {
			if (mSavedJobRef != null) {

				savejobHandle(mSavedJobRef, true);

			}
		}		
	}
	
	/**
	 * The stored row's Saved string is flipped: exactly "false" becomes "true", and any other
	 * value becomes "false". The list is then redrawn, and the pending-save ref, flag and position
	 * are cleared.
	 */
	@Override
	public void afterSavedJob(String jobRef ) {
		
		Log.d("job","afterSavedJob jobref="+jobRef+" pos="+mSavedJobPos+"section="+mSavedSection+" row="+mSavedRow);
		JobListItemBean item=mAdapter.getData().sectionItems.get(mSavedSection).getSubitems().get(mSavedRow);
		
		if (item.getSaved().equals("false")) {
			item.setSaved("true");
		}
		else {
			item.setSaved("false");
		}
		
		mAdapter.notifyDataSetChanged();
		
		mSavedJobRef=null;
		mIsRequestLogin=false;
		mSavedJobPos=-1;
		
	}
	
	/**
	 * The tapped row is recorded first, because both the login path and the direct path end in
	 * callbacks that read these fields.
	 */
	public void SaveJob(ImageView imageView,int pos,int section ,int row, String jobref) {
		mSavedImageView=imageView;
		mSavedJobRef=jobref;
		mSavedJobPos=pos;
		mSavedSection=section;
		mSavedRow=row;
		
		// When logged out, the save is not sent. The flag makes userLogined finish it after login.
		if (!mGblApp.getCurrentUser().isLogined()) {
			
			mIsRequestLogin = true;
			
			Log.d("job", "SaveJob jobref=" + mSavedJobRef + "pos=" + mSavedJobPos + " section=" + mSavedSection + " row=" + mSavedRow);

			login();
			
		} else {
			// When logged in, a row whose Saved is "false" is saved, and any other value unsaves
			// it.
			JobListItemBean item=mAdapter.getData().sectionItems.get(section).getSubitems().get(row);
			
					if (item.getSaved().equals("false")) {
						savejobHandle(mSavedJobRef, true);
					}
					else {
						savejobHandle(mSavedJobRef, false);
					}

		}
		
	}
	
	/**
	 * Sets up the screen in an order the callbacks depend on, then starts the first download, the
	 * ad request and the comScore view.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
       
        new CertPinning(this).execute("https://www.careers-portal.example");
        
        setContentView(R.layout.activity_joblist);
        
        mTitle="Job List";
        
        mIsShowTitlePic=true;
        
        initTitlebar();
        
        // Expects the starting intent to carry a serializable HashMap under searchcondition.
        mSearchCondition=(HashMap<String, String>)getIntent().getExtras().getSerializable("searchcondition");
        
        // The list, the adapter and the footer must exist before the download starts, because its
        // callbacks use all three.
        initListView();
        
        // getUrl reads mPage. ACTION_INITLOAD makes the first success attach the adapter to the
        // list, and it is the only action that shows the no-jobs prompt.
        mPage = 1;
        
    	mCurAction=ACTION_INITLOAD;
    	
    	
        // true shows the loading bar for this first load only. Refresh and next page pass false
        // and use the pull header or footer instead.
        downloadSearchData(getUrl(),true);
        
        new CertChecking().execute(getUrl());
        
        // The banner is created in code and added to the adbannercontainer layout. onPause,
        // onResume and onDestroy forward to it.
        adView = new PublisherAdView(this);
        adView.setAdUnitId(AD_UNIT_ID);
        adView.setAdSizes(AdSize.SMART_BANNER);
        
        LinearLayout ll=(LinearLayout)findViewById(R.id.adbannercontainer);
        
        ll.addView(adView);
        
        // Initiate a generic request to load it with an ad.
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        adView.loadAd(adRequest);
        
        // Two separate label maps with the same section and name are reported, one as a view and
        // one as hidden.
        HashMap<String, String> labels = new HashMap<String, String>();
		labels.put("section","search");
		labels.put("name","jm.search.list");
		comScore.view(labels);
		
		HashMap<String, String> labels2 = new HashMap<String, String>();
		labels2.put("section","search");
		labels2.put("name","jm.search.list");
		comScore.hidden(labels2);

    }
	
	 @Override
	public void onStart() {
		super.onStart();
		 // Sends a View event each time the activity becomes visible.
		 mGblApp.tracker.send(new HitBuilders.EventBuilder()
				    .setCategory("View")
				    .setLabel(" JobListActivity")
				    .build());
	}
		    
	@Override
	public void onStop() {
		super.onStop();
	}

		    
	 /** Called when leaving the activity */
	  @Override
	  public void onPause() {
		adView.pause();
	    super.onPause();
	    
	  }
	    
	  /** Called when returning to the activity */
	  @Override
	  public void onResume() {
		  // The pinning check runs on every return to the screen, before super.onResume.
		  new CertPinning(this).execute("https://www.careers-portal.example");
		    	    super.onResume();
		    	    
		    	    adView.resume();

		// the detail screen pages on in the same JobBean: show its rows and go on from its last page
		if (mJobBean != null) {
			// Rounds the bean's total up to whole pages. With a page size of 20 and 45 rows, mPage
			// is (45+19)/20 = 3 and mLastDownloadItemsSize is 45-40 = 5, so the scroll listener
			// sees a short last page and stops.
			mPage = (mJobBean.getTotalcount() + Constant.PAGE_SIZE - 1) / Constant.PAGE_SIZE;
			mLastDownloadItemsSize = mJobBean.getTotalcount() - (mPage - 1) * Constant.PAGE_SIZE;
			mAdapter.notifyDataSetChanged();
		}
	  }
		    
	  /** Called before the activity is destroyed */
	  @Override
	  public void onDestroy() {
		adView.destroy();
	    super.onDestroy();
	    
	  }
	
	/**
	 * The adapter is created empty here and attached to the list only after the first successful
	 * load. The refresh, scroll and click listeners all drive downloads or navigation through
	 * shared fields.
	 */
	private void initListView() {
		
		mListView=(PullToRefreshListView)findViewById(R.id.item_listview);
		
		mAdapter=new JobListGroupAdapter(this,null);
		
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
		
		    @Override
		    public void onRefresh() {

			// Resets paging and the retry counter, then asks for page 1 without the loading bar.
			// The success callback replaces mJobBean and closes the pull header.
			mCurAction=ACTION_REFRESH;
			mOffset=0;
		    	
		    	mPage=1;

		    	mLastDownloadItemsSize=0;
		    	mDownloadFailCount=0;

		    downloadSearchData(getUrl(),false);
		    }
		});
		
		
		
		  LayoutInflater inflater= (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  // The footer is a loading row shown only while a next page downloads. As the list's last
		  // item, it is also the last visible position that the scroll check looks for.
		  mFooterView =  inflater.inflate(R.layout.listview_footer, null, false);
	        mListView.addFooterView(mFooterView);
	        
	        mFooterView.setVisibility(View.GONE);

	        
		 mListView.setOnScrollListener(new AbsListView.OnScrollListener(){
		        @Override
		        public void onScrollStateChanged(AbsListView view, int scrollState) {
		            
		        	// Next-page loading starts only when the last row (the footer) is visible and
		        	// no request is in progress. Because mCurAction is set to ACTION_ADDMORE right away, a
		        	// second scroll event cannot start a duplicate load.
		        	if (view.getLastVisiblePosition() == view.getCount() -1 
		        			&& mCurAction==ACTION_NULL) {
		        		// not loading 
		        		// there is items in dataStore
		        		if (mJobBean==null) return;
		        		if (mJobBean.sectionItems==null) return;
		        		if (mJobBean.sectionItems.size()==0) return;
		        		
		        		// no next page data
		        		if (mLastDownloadItemsSize<Constant.PAGE_SIZE)
		        			return;
		        		
				        // After a full first page, for example, mPage becomes 2 and getUrl asks
				        // for page=2. mOffset moves by one page with it, and both are rolled back
				        // if the load is given up.
				        mPage++;
				        
				        mOffset+=Constant.PAGE_SIZE;
		        		
		        		mCurAction=ACTION_ADDMORE;
		        		mDownloadFailCount=0;
		        		
		        		mFooterView.setVisibility(View.VISIBLE);
		        		
		        		downloadSearchData(getUrl(),false);
		        		
		        		
		        	}
		        }
		    
		        @Override
		        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		        }
		 });
		
		
		  mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		      @Override
		      public void onItemClick(AdapterView<?> parent, final View view,
		          int position, long id) {
		    	  
		    	  // The adapter tags each row view with its section and row; a view without them,
		    	  // such as the footer, opens nothing.
		    	  if (view.getTag(R.id.tag_section)==null) return;
		    	  int section=(Integer)view.getTag(R.id.tag_section);
		    	  int row=(Integer)view.getTag(R.id.tag_row);
		    	  
		    	  Log.d("hlj"," Item list item click section="+section+" row="+row);
		    	  
		    	  Bundle bl = new Bundle();
		    	  // The detail screen gets the bean and the search condition through the
		    	  // application object, and the current page and last page size through the
		    	  // extras.
		    	  mGblApp.setJobBean(mJobBean);
		    	  mGblApp.setSearchCondition(mSearchCondition);
		    	  
		    	  if (mIsFromCompanyOtherJob) {
		    		  bl.putInt("from",Constant.FROM_COMPANYOTHERJOBSLIST);
		    	  }
		    	  else {
		    		  bl.putInt("from",Constant.FROM_JOBSEARCHLIST);
		    	  }
		    	  
		    	  bl.putInt("section", section);
		    	  bl.putInt("row", row);

		    	  bl.putInt("page", mPage);
		    	  
		    	  bl.putInt("mLastDownloadItemsSize", mLastDownloadItemsSize);
		    	  Intent intent = new Intent();
		    	  intent.putExtras(bl);
		    	  intent.setClass(JobListActivity.this, JobDetailActivity.class);
		    	  startActivity(intent);
		    	  
		    	  //show activity opening animation
		    	  overridePendingTransition(R.anim.tab_slide_left_in,R.anim.tab_slide_left_out); 
		    	  
		      }
		    });
		  
		  

	}
	

	 /**
	  * Counts the failed attempts of the current request across its retries. Both download methods
	  * increment it.
	  */
	 int mDownloadFailCount=0;

	/**
	 * Fetches the logged-in user's saved job ids into listdata. The URL takes the user's token,
	 * and logs mask its value up to the next &.
	 */
	private void downloadData() {
		String url=String.format("https://www.careers-portal.example/api/jobs/list/saved?token=%s", mGblApp.getCurrentUser().getToken());
		
		setLoadingBarVisibility(View.VISIBLE);
		
		new CertChecking().execute(url);
		
		Log.d("hlj","search url2="+url.replaceAll("token=[^&]*", "token=***"));
		
        // Send request 
        AsyncHttpClient httpclient = new AsyncHttpClient();
        httpclient.get(url, new AsyncHttpResponseHandler() {
    

        @Override
        public void onFailure(Throwable error, String content) {
        	// Retries at once after each failure until five failures have been counted. The ==5
        	// check then shows a single error dialog.
        	mDownloadFailCount++;
        	
        	if (mDownloadFailCount<5) {
        		
        		downloadData();
        	}
        	else {
        		if (mDownloadFailCount==5)
        			showTipsDialog(JobListActivity.this,"Network Error");
        	}
        }
    	    
        @Override
    	    public void onFinish() {
    	    	setLoadingBarVisibility(View.GONE);
    	    }

        @Override
        public void onSuccess( String response) {
    	    	
                Log.d("job","response="+response);
    	    	
    	    	if (response==null) {
    	    		showTipsDialog(JobListActivity.this,"Network Error");
    	    		return;
    	    	}
    	    	
    	    	try {
					JSONObject json = new JSONObject(response);
					int status=json.getInt("Status");
					// Status 0 means Body is an array of job objects. Any other status carries an
					// error text in Body, which is shown to the user.
					if (status==0) {						
						JSONArray bodyarray = json.getJSONArray("Body");
						
						for (int i = 0; i < bodyarray.length(); i++) {
							
							JSONObject bodyobject = (JSONObject)bodyarray.opt(i);
							listdata.add(bodyobject.getString("Id"));
							
						}
					}
					else {//fail
						String errormessage=json.getString("Body");
						showTipsDialog(JobListActivity.this,errormessage);
					}
        		
				} catch (JSONException e) {
					e.printStackTrace();
				}  
    		}
        });
		
	}

	/**
	 * Number of rows in the last page received. A value below PAGE_SIZE tells the scroll listener
	 * that no further page exists.
	 */
	int mLastDownloadItemsSize=0;
	/**
	 * Encoded URL of the request in progress. Every retry reuses it, so a retry repeats the same
	 * page.
	 */
	String mDownLoadUrl=null;
	/**
	 * Fetches one results page and handles the result according to mCurAction. Network failures
	 * and non-zero statuses both retry the same URL until five attempts have failed.
	 */
	private void downloadSearchData(String rawUrl,final Boolean loadanimation) {

		// Only spaces are escaped here; getUrl has already encoded the keyword.
		String url=rawUrl.replace(" ", "%20");
		mDownLoadUrl=url;
		
		if (loadanimation) setLoadingBarVisibility(View.VISIBLE);
		
		Log.d("hlj","search url="+url.replaceAll("token=[^&]*", "token=***"));
		
		new CertChecking().execute(url);
		
        // Send request 
        AsyncHttpClient httpclient = new AsyncHttpClient();
        
        httpclient.setTimeout(Constant.TIME_OUT);
        httpclient.get(url, new AsyncHttpResponseHandler() {
    

        @Override
        public void onFailure(Throwable error, String ref) {
        	Log.d("hlj",  "download fail ref="+ref);        	
        	
        	// mDownloadFailCount is shared with downloadData(); a refresh or next page resets it,
        	// so the five-attempt limit counts the failures of one request.
        	mDownloadFailCount++;

    	    	
        	// After the fifth failure, close whichever spinner the current action opened (footer
        	// for ACTION_ADDMORE, pull header for ACTION_REFRESH) and return to ACTION_NULL so scrolling can
        	// trigger loads again; a given-up next page is asked for again.
        	if (mDownloadFailCount>=5) {
    	    		if (mCurAction==ACTION_ADDMORE) { mFooterView.setVisibility(View.GONE); mPage--; mOffset-=Constant.PAGE_SIZE; }
    	    		else if (mCurAction==ACTION_REFRESH)
    	    			mListView.onRefreshComplete();
    	    		
    	    		mCurAction=ACTION_NULL;
    	    		return;
        	}
        		
        	Log.d("hlj",  "re download  search information");
    	    	// Each attempt's onFinish hides the loading bar, and the retry shows it again when
    	    	// loadanimation is true.
    	    	downloadSearchData(mDownLoadUrl,loadanimation);
        }
    	    
        @Override
    	    public void onFinish() {
    	    			
    	    	if (loadanimation) setLoadingBarVisibility(View.GONE);
    	    }

        @Override
        public void onSuccess( String rawResponse) {
    	    	
			Log.d("hlj","tmp3="+listdata);

    	    	// A null body ends the current action and leaves the list unchanged.
    	    	if (rawResponse==null) {
    	    		if (mCurAction==ACTION_ADDMORE) mFooterView.setVisibility(View.GONE);
    	    		else if (mCurAction==ACTION_REFRESH)
    	    			mListView.onRefreshComplete();
    	    		
    	    		mCurAction=ACTION_NULL;
    	    		return;
    	    	}
    	    	
    	    	// The server's entity forms are mapped back to characters before parsing; note
    	    	// that "&amp;" becomes a space, not "&".
    	    	String response=rawResponse.replace("&amp;", " ")
						.replace("#40;", "(")
						.replace("#41;", ")")
						.replace("#36;","$");

    	    	// Priority rows are collected apart and put first, and each group keeps the
    	    	// server's order, so rows A, priority B and C come out as B, A, C.
    	    	ArrayList<JobListItemBean> items =new ArrayList<JobListItemBean>();
    	    	
    	    	ArrayList<JobListItemBean> SpecialJobItems =new ArrayList<JobListItemBean>();
    	    	ArrayList<JobListItemBean> JobsItems =new ArrayList<JobListItemBean>();
				
		 try {
					JSONObject json = new JSONObject(response);
                    
					int status=json.getInt("Status");
					if (status==0) {
						JSONArray bodyarray = json.getJSONArray("Body");
						
						for (int i = 0; i < bodyarray.length(); i++) {
							
							JSONObject bodyobject = (JSONObject) bodyarray.opt(i);
							JobListItemBean item=new JobListItemBean();

							item.setTitle(bodyobject.getString("Title"));
							item.setRef(bodyobject.getString("Id"));
							item.setCompany(bodyobject.getString("Company"));
							item.setPriority(bodyobject.getString("Priority"));
							item.setDate(bodyobject.getString("Date"));
							item.setSaved(bodyobject.getString("Saved"));

								// priority jobs are dated today and listed first
								if(bodyobject.getString("Priority").equals("true")){
									
									// The server date of a priority row is dropped and replaced
									// with the device's current date in day/month/year form.
									Date datetoday=new Date();
									Format formatdate_dd_MM_yyyy = new SimpleDateFormat("dd/MM/yyyy");
									item.setDate(formatdate_dd_MM_yyyy.format(datetoday));
									SpecialJobItems.add(item);
								}
								else{
									JobsItems.add(item);
								}
						}
						items.addAll(SpecialJobItems);
						items.addAll(JobsItems);
					}
					else {
						Log.d("hlj",  "download fail ref="+response);
						
						// A non-zero status counts as a failure. It shares the counter and the
						// rollback with network failures.
						mDownloadFailCount++;
						
						if (mDownloadFailCount>=5) {
							if (mCurAction==ACTION_ADDMORE) { mFooterView.setVisibility(View.GONE); mPage--; mOffset-=Constant.PAGE_SIZE; }
							else if (mCurAction==ACTION_REFRESH)
								mListView.onRefreshComplete();
							
							mCurAction=ACTION_NULL;
							return;
						}
						
						Log.d("hlj",  "re download  search information");
						downloadSearchData(mDownLoadUrl,loadanimation);
						return;
					}

		 	} catch (JSONException e) {
		 		// A parse error falls through with an empty row list. That leaves
		 		// mLastDownloadItemsSize at 0, which shows the prompt on the first load and ends
		 		// paging after a next page.
		 		Log.d("eastweek","jsonexception="+e);
				e.printStackTrace();
		 	}
    	    	

			mLastDownloadItemsSize=items.size();

    	    	JobBean jobBean=new JobBean();
    	    	
    	    	// The bean's sections are built from the combined list, with priority rows first.
    	    	jobBean.ConstructBen(items);

    	    	// The "No jobs found" prompt appears only on the first load (ACTION_INITLOAD). It returns
    	    	// before mCurAction is reset, so mCurAction stays at ACTION_INITLOAD, and the scroll listener,
    	    	// which needs ACTION_NULL, never loads more.
    	    	if (mCurAction==ACTION_INITLOAD &&
	    	    			(mLastDownloadItemsSize==0 || jobBean.sectionItems==null 
					|| jobBean.sectionItems.size()==0))  {
					AlertDialog alertDialog=new AlertDialog.Builder(JobListActivity.this).create();

					alertDialog.setTitle("Prompt");
					alertDialog.setMessage("No jobs found.");
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
	        	    		
	        	            @Override
	        	            public void onClick(DialogInterface dialog, int which) {
						}
					});

					alertDialog.show();
	        			
			    	    	return;
    	    	   }
    	    	

		// ACTION_ADDMORE appends the new page to the existing bean. Every other action replaces the
		// bean, so a refresh drops earlier pages.
		if (mCurAction==ACTION_ADDMORE) {
			// mJobBean already exists here, because the scroll listener starts ACTION_ADDMORE only
			// when the bean has rows.
			mJobBean.addObject(jobBean);
		}
		else mJobBean=jobBean;

		mAdapter.setData(mJobBean);
    	    	
    	    	if (mCurAction==ACTION_INITLOAD) {
    	    		// The adapter is attached only on the first load; later actions only notify it
    	    		// of the new data.
    	    		mListView.setAdapter(mAdapter);
    	    	}
    	    	else if (mCurAction==ACTION_REFRESH || mCurAction==ACTION_REINITLOAD) {
			
    	    		mAdapter.notifyDataSetChanged();
    	    		
    	    		if (mCurAction==ACTION_REFRESH)
    	    			mListView.onRefreshComplete();
    	    	}
    	    	else if (mCurAction==ACTION_ADDMORE) {
    	    		mAdapter.notifyDataSetChanged();
    	    		
    	    		mFooterView.setVisibility(View.GONE);
    	    	}
    	    	
    	    	// ACTION_NULL means idle and is the only state in which the scroll listener starts
    	    	// a next-page load.
    	    	mCurAction=ACTION_NULL;
    	    	
    		}
        });
		
	}
	
	 // generate download url
	 private String getUrl() {
			
			// The page size of 20 here is also the threshold of the scroll listener.
			// The keyword, which the user types, is URL-encoded; the other values are reference ids.
			String url=String.format("https://www.careers-portal.example/api/jobs/search?count=%d&page=%d",Constant.PAGE_SIZE,mPage);


        	// The token is added only when the current user has one, so searches without a token
        	// omit the parameter.
        	if(mGblApp.getCurrentUser().getToken()!=null){

			url=url+"&token="+mGblApp.getCurrentUser().getToken();
		}
			
			String value=mSearchCondition.get("keyword");
			if (value!=null) url=url+"&keyword="+Uri.encode(value);
			
			value=mSearchCondition.get("jobnature");
			// Filters are appended in a fixed order, and only when their key is present; these
			// values go into the URL unencoded.
			if (value!=null) url=url+"&jobnature="+value;
			
			value=mSearchCondition.get("jobnature2");
			if (value!=null) url=url+"&jobnature2="+value;
			
			value=mSearchCondition.get("jobnature3");
			if (value!=null) url=url+"&jobnature3="+value;
			
			value=mSearchCondition.get("industry");
			if (value!=null) url=url+"&industry="+value;
			
			value=mSearchCondition.get("industry2");
			if (value!=null) url=url+"&industry2="+value;
			
			value=mSearchCondition.get("industry3");
			if (value!=null) url=url+"&industry3="+value;			
			
			value=mSearchCondition.get("function");
			if (value!=null) url=url+"&function="+value;
			
			value=mSearchCondition.get("qualification");
			if (value!=null) url=url+"&qualification="+value;
			
			value=mSearchCondition.get("jobtype");
			if (value!=null) url=url+"&jobtype="+value;
			
			value=mSearchCondition.get("parttime");
			if (value!=null) url=url+"&parttime="+value;
			
			
			value=mSearchCondition.get("company");
			if (value!=null) url=url+"&company="+value;
			
		 // The log masks the token value up to the next &.
		 Log.d("job","job list search url="+url.replaceAll("token=[^&]*", "token=***"));
			

			return url;
			
			
	 }


}
