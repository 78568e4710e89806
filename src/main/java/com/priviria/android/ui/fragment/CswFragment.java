/*
 * Shows a paged list of part-time job search results with pull-to-refresh, next pages loaded on
 * scroll, a banner ad and a save toggle on each row. downloadSearchData fetches the page named by
 * mPage, retries up to five times on a network failure or a non-zero Status, parses the Body array
 * into items, and either replaces or extends mJobBean before handing it to the adapter. mCurAction
 * is the shared state that tells the response handler which request started it, and it blocks new
 * page loads while one runs. SaveJob records the tapped row and asks the user to log in first if
 * needed; userLogined resumes that save, and afterSavedJob flips the row's flag.
 */
package com.priviria.android.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.priviria.android.R;
import com.priviria.android.adapter.JobListGroupAdapter;
import com.priviria.android.bean.JobBean;
import com.priviria.android.bean.JobListItemBean;
import com.priviria.android.custom.PullToRefreshListView;
import com.priviria.android.global.Constant;
import com.priviria.android.ui.activity.JobDetailActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CswFragment extends BaseFragment{
	JobListGroupAdapter mAdapter;
	JobBean mJobBean;
	PullToRefreshListView mListView;
	View mFooterView;
	ImageView mSavedImageView;

	int mPage;
	HashMap<String, String> mSearchCondition = new HashMap<>(); 
	
	protected int mCurAction;
	int mOffset = 0;
	boolean mIsFromCompanyOtherJob = false;
	boolean mIsRequestLogin = false;
	int mSavedJobPos = -1;
	/**
	 * Section and row of the row passed to SaveJob, which afterSavedJob later toggles.
	 */
	int mSavedSection, mSavedRow;
	String mSavedJobRef = null; 
	
	int mDownloadFailCount = 0;
	/**
	 * URL of the request in flight, kept so retries ask for the same page even if mPage has
	 * changed since.
	 */
	String mDownLoadUrl = null;
	private PublisherAdView adView;
	
	/**
	 * Item count of the last page parsed; a value below PAGE_SIZE means the server has no further
	 * pages.
	 */
	int mLastDownloadItemsSize = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_csw, null);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list and adapter must exist before the first download, because the response handler
		// uses them.
		initListView();
		
		mPage = 1;
		mCurAction = ACTION_INITLOAD;
		// Stored so the detail screen gets the same condition through the global app; the request
		// URL sets parttime on its own.
		mSearchCondition.put("parttime", "true");
		
		downloadSearchData(getUrl(), true);	
		
		// Create an ad.
	    adView = new PublisherAdView(mMainActivity);
	    adView.setAdUnitId("/00000000/AD_UNIT_ID");
	    adView.setAdSizes(AdSize.SMART_BANNER);
	    

	    // Add the AdView to the view hierarchy.
	    LinearLayout layout = (LinearLayout) mContainerView.findViewById(R.id.adbannercontainer);
	    // Needs a LinearLayout with id adbannercontainer in the inflated layout, or the cast
	    // fails.
	    layout.addView(adView);

	    // Create an ad request.
	    PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
	    // Start loading the ad in the background.
	    adView.loadAd(adRequest);		
	}
	
	@Override
	public void onPause() {
	  // adView is created in onActivityCreated, so these lifecycle calls rely on that having run
	  // first.
	  adView.pause();
	  super.onPause();
	}

	@Override
	public void onResume() {
	  super.onResume();
	  adView.resume();
	  // the detail screen pages on in the same JobBean: show its rows and go on from its last page
	  if (mJobBean != null) {
	    // Ceiling division finds the page the list has reached. For example, with a page size of
	    // 20 and a count of 45, mPage = (45 + 19) / 20 = 3 and mLastDownloadItemsSize = 45 - 40 =
	    // 5, which is below a full page, so scroll paging stops.
	    mPage = (mJobBean.getTotalcount() + Constant.PAGE_SIZE - 1) / Constant.PAGE_SIZE;
	    mLastDownloadItemsSize = mJobBean.getTotalcount() - (mPage - 1) * Constant.PAGE_SIZE;
	    mAdapter.notifyDataSetChanged();
	  }
	}

	@Override
	public void onDestroy() {
	  adView.destroy();
	  super.onDestroy();
	}	
	
	private void initListView() {
		mListView= (PullToRefreshListView)mContainerView.findViewById(R.id.item_listview);
		mAdapter = new JobListGroupAdapter(null, this);
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
	    	
		    @Override
		    public void onRefresh() {
				mCurAction = ACTION_REFRESH;
				// A refresh starts again from page 1 and clears the retry count so it gets its own
				// five attempts.
				mOffset = 0;
				mPage  =1;
				mLastDownloadItemsSize = 0;
				mDownloadFailCount = 0;
				downloadSearchData(getUrl(), false);				
		    }
		});

		LayoutInflater inflater= (LayoutInflater) mMainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFooterView = inflater.inflate(R.layout.listview_footer, null, false);
    	mListView.addFooterView(mFooterView);
    	// The footer is the next-page spinner, shown only while an ACTION_ADDMORE request is
    	// pending.
    	mFooterView.setVisibility(View.GONE);
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Load the next page once the last row is reached and no request is running
				if (view.getLastVisiblePosition() == view
						.getCount() - 1) {
					// Only start a page load when no request is running; every response path
					// resets mCurAction to ACTION_NULL except a first load that found nothing.
					if (mCurAction == ACTION_NULL) {

						// Nothing is shown yet, so there is no next page to ask for; this also
						// guarantees mJobBean is non-null when onSuccess appends to it.
						if (mJobBean == null || mJobBean.sectionItems == null
								|| mJobBean.sectionItems.size() == 0)
							return;

						// For example, with a page size of 20, a last page of 20 items fetches the
						// next one, while 7 items stops here.
						if(mLastDownloadItemsSize < Constant.PAGE_SIZE)return;
						// mPage must change before getUrl, which reads it to build the page
						// parameter.
						mPage = mPage + 1;
						mOffset = mOffset + Constant.PAGE_SIZE;
						mCurAction = ACTION_ADDMORE;
						mDownloadFailCount = 0;

						mFooterView.setVisibility(View.VISIBLE);
						downloadSearchData(getUrl(), false);
					}
				}
			}

		});
		
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	// Rows carry their section and row indexes as view tags set by the adapter; a
		    	// tapped view such as the footer has none and opens nothing.
		    	if (view.getTag(R.id.tag_section) == null) return;
		    	int section = (Integer)view.getTag(R.id.tag_section);
		    	int row = (Integer)view.getTag(R.id.tag_row);
				Bundle b = new Bundle();
				
				// The detail screen reads the bean and the condition from the global app and gets
				// the page state in the bundle, so it can page on in the same results.
				mGblApp.setJobBean(mJobBean);
				mGblApp.setSearchCondition(mSearchCondition);
				
				b.putInt("from", Constant.FROM_JOBSEARCHLIST);
				b.putInt("section", section);
				b.putInt("row", row);
				b.putInt("page", mPage);
				b.putInt("mLastDownloadItemsSize",mLastDownloadItemsSize);
		        
				Intent intent = new Intent();	
				intent.putExtras(b);
				intent.setClass(mMainActivity, JobDetailActivity.class);
				startActivity(intent);		

				mMainActivity.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
		    }
		});				

	}
	
	private String getUrl() {
		// Both the count and the page query values come from fields, so callers set mPage before
		// calling this.
		String url = String.format("https://www.listings.example/api/jobs/search?parttime=true&count=%d&page=%d", Constant.PAGE_SIZE,mPage);
		Log.d("job", "search url="+url);
		return url;
	}
	
	@Override
	public void userLogined() {
		super.userLogined();
		if(mIsRequestLogin && mGblApp.getCurrentUser().isLogined())
		{
			// The save runs here only for a request made while logged out, and it always saves
			// rather than toggling.
			if(mSavedJobRef != null)
				mMainActivity.savejobHandle(mSavedJobRef, true);
		}
	}	
	
	@Override
	public void SaveJob( ImageView img,int positon, int section, int row, String ref) {
		mSavedImageView = img;
		mSavedJobRef = ref;
		mSavedJobPos = positon;
		mSavedSection = section;
		mSavedRow = row;
		
		// The tapped row is recorded before this check so userLogined and afterSavedJob can find
		// it after the login.
		if(!mGblApp.getCurrentUser().isLogined())
		{
			mIsRequestLogin = true;
			mMainActivity.login();
			return;
		}
		
		JobListItemBean item = mAdapter.getData().sectionItems.get(section).getSubitems().get(row);
		// The Saved flag is the string taken from the server's JSON; only "false" leads to a save,
		// and any other value unsaves.
		if (item.getSaved().equals("false"))
		{
			mMainActivity.savejobHandle(ref, true);
		}
		else
		{
			mMainActivity.savejobHandle(ref, false);
		}
	}	

	@Override
	public void afterSavedJob(String result)
	{
		// Reads the row from the indexes SaveJob stored, so the adapter data must not have been
		// replaced since.
		JobListItemBean item = mAdapter.getData().sectionItems.get(mSavedSection).getSubitems().get(mSavedRow);
		if (item.getSaved().equals("false"))
		{
			item.setSaved("true");
		}
		else
		{
			item.setSaved("false");
		}
		
		mAdapter.notifyDataSetChanged();
		mSavedJobRef = null;
		mIsRequestLogin = false;
		mSavedJobPos = -1;
	}
	
	
	private void downloadSearchData(String url,final Boolean showIndicator){
		// Only spaces are escaped; other characters go out as they are.
		final String escapedUrl =  url.replace(" ", "%20");
		mDownLoadUrl = escapedUrl;
		if(showIndicator)
		mMainActivity.setLoadingBarVisibility(View.VISIBLE);
		
		  AsyncHttpClient client = new AsyncHttpClient();
		  client.get(escapedUrl, 
			  new AsyncHttpResponseHandler() {
				@Override
				public void onFinish() {
					if(showIndicator)
					mMainActivity.setLoadingBarVisibility(View.GONE);
				} 
			  
			  
			  @Override
				public void onFailure(Throwable error, String ref) {
					Log.d("hlj", "download fail ref="+ref);
					// mDownloadFailCount is reset when a refresh or next page starts, so the
					// five-attempt limit is per request.
					mDownloadFailCount ++;
					if(mDownloadFailCount >= 5)
					{
						// Once retries are exhausted, close whichever progress UI the pending
						// action opened before returning to idle.
						// A given-up next page is asked for again on the next scroll.
						if (mCurAction == ACTION_ADDMORE) {
							mFooterView.setVisibility(View.GONE);
							// Rolling back makes the next scroll ask for the same page again.
							mPage--;
							mOffset -= Constant.PAGE_SIZE;
						} else if (mCurAction == ACTION_REFRESH)
							mListView.onRefreshComplete();
						
						mCurAction =ACTION_NULL;
						return;
					}
					
					Log.d("hlj", "re download  search information");
					
					// Each retry is a new request with a new handler, and all of them share the
					// one fail counter.
					downloadSearchData(mDownLoadUrl, showIndicator);
					
				}

				@Override
				public void onSuccess(String response) {
					if(response == null)return;
						 
					
					// Partial entity decoding: "&amp;" becomes a space, not "&", and only these
					// numeric forms are restored; other entities pass through as they stand.
					String data = response.replace("&amp;", " ").replace("#40;", "(").replace("#41;", ")").replace("#36;", "$");
					ArrayList<JobListItemBean> items = new ArrayList<JobListItemBean>();
					 try {
							JSONObject jo = new JSONObject(data);
							
							// A missing Status or Body key throws into the catch below, so such a
							// response is handled as zero items instead of being retried.
							int status = jo.getInt("Status");
							if(status !=0)
							{
								// A server-reported error counts against the same five-attempt
								// limit as a network failure.
								mDownloadFailCount ++;
								if(mDownloadFailCount >= 5)
								{
									if (mCurAction == ACTION_ADDMORE) {
										mFooterView.setVisibility(View.GONE);
										mPage--;
										mOffset -= Constant.PAGE_SIZE;
									} else if (mCurAction == ACTION_REFRESH)
										mListView.onRefreshComplete();
									
									mCurAction =ACTION_NULL;
									return;
								}
								downloadSearchData(mDownLoadUrl, showIndicator);
								return;
							}
							JSONArray jsonArray = jo.getJSONArray("Body");
							for(int groupIndex = 0; groupIndex < jsonArray.length(); groupIndex++)
							{
								// getString throws on any missing field, which ends the loop, but
								// the items already parsed are kept.
								JSONObject  object =  (JSONObject)jsonArray.opt(groupIndex);
								JobListItemBean item = new JobListItemBean();
								item.setTitle(object.getString("Title"));
								item.setRef(object.getString("Id"));
								item.setCompany(object.getString("Company"));
								item.setPriority(object.getString("Priority"));
								item.setDate(object.getString("Date"));
								item.setSaved(object.getString("Saved"));
								Log.d("job", "job date="+object.getString("Date") );
								items.add(item);								
							}
							
						} catch (JSONException e) {
							Log.d("eastweek", "jsonexception="+e);
							e.printStackTrace();
						}
					    
					 // This count drives the full-page check in the scroll listener.
					 mLastDownloadItemsSize = items.size();
					 
					JobBean jobBean = new JobBean();
					jobBean.ConstructBen(items);
					
					// An empty first load shows a dialog and returns without attaching the
					// adapter, leaving mCurAction at ACTION_INITLOAD, so scroll paging stays off.
					if(mCurAction == ACTION_INITLOAD){
						if(jobBean.sectionItems == null ||jobBean.sectionItems.size()==0)
						{
							final AlertDialog alertDialog = new AlertDialog.Builder(mGblApp.mMainActivity).create();
							
							alertDialog.setTitle("Prompt");
		                	alertDialog.setMessage("No jobs found.");
		    	            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
		    	                    public void onClick(DialogInterface dialog, int which) {
		    	                            return;
		    	                    } });
		    	            alertDialog.show();
							return;
						}
					}
					
					// mCurAction encodes what started the request: 1 first load, 2
					// pull-to-refresh, 3 next page, 0 idle; ACTION_REINITLOAD (4) is handled below but never set in
					// this class.
					if(mCurAction == ACTION_ADDMORE)
						mJobBean.addObject(jobBean);
					else
					  mJobBean = jobBean;
					 
					// For ACTION_ADDMORE the adapter gets the merged bean, with the new page
					// appended to the rows already shown.
					mAdapter.setData(mJobBean);
					
					// Only the first load attaches the adapter; later loads change its data and
					// notify the list.
					if(mCurAction == ACTION_INITLOAD)
						mListView.setAdapter(mAdapter);
					else if (mCurAction == ACTION_REFRESH || mCurAction == ACTION_REINITLOAD)
					{
						mAdapter.notifyDataSetChanged();
						if (mCurAction == ACTION_REFRESH)
							mListView.onRefreshComplete();
					}
					else if (mCurAction == ACTION_ADDMORE)
					{
						mAdapter.notifyDataSetChanged();
						mFooterView.setVisibility(View.GONE);
					}
					
					// Returning to idle lets the scroll listener start the next page.
					mCurAction =ACTION_NULL;
				} 
				});		
	}	
	
}
