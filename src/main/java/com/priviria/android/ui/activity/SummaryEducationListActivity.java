/*
 * Shows the signed-in user's education entries as a list and lets the user open, add or delete
 * them. onCreate asks for the qualification reference data, and returnRefData starts the list
 * download once that data arrives. downloadData fills mItems from the server reply and hands it to
 * the adapter. Touches on the list pass through a GestureDetector. A tap opens
 * SummaryEducationDetailActivity for that row, and a horizontal fling shows or hides the row's
 * delete frame. deleteCell removes an entry on the server and then from mItems. Every detail
 * screen is started with request code 1004, and an OK result reloads the list. mDownloadFailCount
 * is shared by both loading paths.
 */
package com.priviria.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.priviria.android.R;
import com.priviria.android.adapter.SEListAdapter;
import com.priviria.android.bean.DisplayBean;
import com.priviria.android.global.CertChecking;
import com.priviria.android.global.CertPinning;
import com.priviria.android.global.Constant;
import com.priviria.android.global.GlobalApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SummaryEducationListActivity extends BaseActivity{

	ListView mListView;
	SEListAdapter mAdapter;
	
	/**
	 * Swipe thresholds in pixels. They are set in init from screen density, which must run before
	 * any fling is judged.
	 */
	private int REL_SWIPE_MIN_DISTANCE;
	private int REL_SWIPE_MAX_OFF_PATH;
	private int REL_SWIPE_THRESHOLD_VELOCITY;
	/**
	 * Rows built by downloadData, keyed Institute, ToMonth, ToYear, Qualification, Specification
	 * and Id. The field stays null until a download succeeds. Tap and delete positions index
	 * straight into this list, so it must stay in the same order as the adapter's data.
	 */
	ArrayList<HashMap<String,String>> mItems;
	
	ImageView mAddImageView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new CertPinning(this).execute("https://www.careerboard.example");
		setContentView(R.layout.activity_summaryeducationlist);
		
		mTitle = "Summary of Education";
		mIsShowLoginIcon = false;
		initTitlebar();
		
		init();
		// The reply arrives in returnRefData, which starts the list download only after the
		// reference data has loaded.
		getRefData(Constant.REF_QUALIFICATION);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		GlobalApp.tracker.send(new HitBuilders.EventBuilder().setCategory("View").setLabel("SummaryEducationListActivity").build());
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	protected void returnRefData(int classNum,ArrayList<DisplayBean> refdatas){
		if(refdatas==null){
			mDownloadFailCount++;
			
			if(mDownloadFailCount>=5){
				//time out
				showTipsDialog(this,"Network Error");
				Intent intent= new Intent(this,LoginActivity.class);
				finish();
				startActivity(intent);
			}else{
				//refDataRetry
				getRefData(classNum);
			}
		}else{
			downloadData(true);
		}
	}
	
	@Override
	public void onResume() {
		new CertPinning(this).execute("https://www.careerboard.example");
		super.onResume();
		
		// A new detector is built on every resume and replaces the listener. Its recorded row
		// therefore starts again at -1.
		GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector());
		
		View.OnTouchListener gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
		};
		mListView.setOnTouchListener(gestureListener);
	}
	
	/**
	 * onDown records the row under the finger. onFling acts only when the fling lands on that same
	 * row, so a fling that drifts onto a neighbouring row does nothing.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
    	
        private int temp_position = -1;
        
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
        	// pointToPosition gives a negative value when the point is not on a row, and
        	// myOnItemClick drops negative positions.
        	int pos = mListView.pointToPosition((int)e.getX(), (int)e.getY());
        	myOnItemClick(pos);
            return true;
        }
        
        @Override
        public boolean onDown(MotionEvent e) {
    		int pos = mListView.pointToPosition((int)e.getX(), (int)e.getY());
         	temp_position = pos;
         	return super.onDown(e);
        } 
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
            // A fling that drifts too far vertically is not treated as a horizontal swipe.
            if(Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH)
                return false;
                
            //判断左右windows的滑动
            if(e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE
            && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY){
            	// The row is looked up at the start x and the end y of the gesture.
            	int pos = mListView.pointToPosition((int)e1.getX(), (int)e2.getY());
             	if(pos>=0&&temp_position==pos){
     				getSwipeItem(false,pos);
     			}
            }
            else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE
            && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY){
            	int pos = mListView.pointToPosition((int)e1.getX(), (int)e2.getY());
             	if(pos>=0&&temp_position==pos){
     				getSwipeItem(true,pos);
     			}
            }
            // Returns false on every path, so the fling is never reported as consumed.
            return false;
        }
    }
	
	private void init(){
		
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		 // Converts density-independent values to pixels with rounding. At densityDpi 320 this
		 // gives 120*2+0.5 → 240 px of distance, 500 px of allowed off-path drift and 400 px/s of
		 // velocity.
		 REL_SWIPE_MIN_DISTANCE = (int)(120.0f * dm.densityDpi / 160.0f + 0.5);
		 REL_SWIPE_MAX_OFF_PATH = (int)(250.0f * dm.densityDpi / 160.0f + 0.5);
		 REL_SWIPE_THRESHOLD_VELOCITY = (int)(200.0f * dm.densityDpi / 160.0f + 0.5);
		 
		 mAddImageView = (ImageView)findViewById(R.id.titlebar_add_imageview);
			mAddImageView.setVisibility(View.VISIBLE);
			mAddImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putBoolean("isadd", true);
					
					Intent intent = new Intent();
					intent.putExtras(b);
					intent.setClass(SummaryEducationListActivity.this, SummaryEducationDetailActivity.class);
					// Add and edit share request code 1004, and onActivityResult reloads the list
					// for both.
					startActivityForResult(intent,1004);
					overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
				}
			});
		
		mListView = (ListView)this.findViewById(R.id.selist_listview);
		
		mAdapter = new SEListAdapter(this);
		mListView.setAdapter(mAdapter);
	}
	
	private void myOnItemClick(int position){
		if(position<0)return;
		onItemClickListener(mAdapter, position);
	}
	
	 /**
	  * Opens the detail screen only for a position inside the visible range, passing that row's
	  * map as "item" with isadd false. For example, with the first visible position at 3, no
	  * headers and 5 children, positions 3 to 7 are accepted and any other position is only
	  * logged.
	  */
	 public void onItemClickListener(SEListAdapter adapter, int position) {
		 
		 final int firstListItemPosition = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
		 final int lastListItemPosition = firstListItemPosition + mListView.getChildCount() - 1;
	       
		 if (position >= firstListItemPosition && position <= lastListItemPosition) {
			 
			Bundle b = new Bundle();
			b.putBoolean("isadd", false);
     		b.putSerializable("item", mItems.get(position));
     		
     		Intent intent = new Intent();
     		intent.putExtras(b);
     		intent.setClass(this, SummaryEducationDetailActivity.class);
     		startActivityForResult(intent,1004);
     		overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
     		return;
	          
		 } else {
	           Log.w("hlj", "Unable to get view for desired position, because it's not being displayed on screen.");
	        }
	 }
	 
	 /**
	  * A left fling (isright false) makes the row's delete frame visible. A right fling hides the
	  * frame only if it is currently visible. The row view is the on-screen child, and its
	  * SEListAdapter.ViewHolder is read from the view's tag.
	  */
	 public void getSwipeItem(boolean isright,int position){
		 
		 final int firstListItemPosition = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
		 final int lastListItemPosition = firstListItemPosition + mListView.getChildCount() - 1;
	       
		 if (position - firstListItemPosition >= 0 && position <= lastListItemPosition) {
			 
			 	int row = position - firstListItemPosition;
			 	Log.w("job", "swipe isright="+isright+" row="+row);
	            // Children are indexed from the first visible row. Position 5 with the first
	            // visible at 3 maps to child 2.
	            View v = mListView.getChildAt(position - firstListItemPosition);
	            SEListAdapter.ViewHolder vh = (SEListAdapter.ViewHolder)v.getTag();
	            if(!isright){
	            	vh.mDeleteFrameLayout.setVisibility(View.VISIBLE);
	            }else{
	            	if(vh.mDeleteFrameLayout.getVisibility() == View.VISIBLE){
	            		vh.mDeleteFrameLayout.setVisibility(View.INVISIBLE);
	            		
	            	}
	            }
		 } else {
	        Log.w("hlj", "Unable to get view for desired position, because it's not being displayed on screen.");
	        }
	 }
	 
	 /**
	  * Sends a GET to the delete endpoint with the entry's Id from mItems and the user's token. On
	  * Status 0 it removes index pos from mItems and refreshes the adapter. A non-zero Status
	  * shows the Body text instead.
	  */
	 public void deleteCell(int pos){
		 
		 String url = String.format("https://www.careerboard.example/api/users/delete/education/%s?token=%s", mItems.get(pos).get("Id"),this.mGblApp.getCurrentUser().getToken());
	 		
	 	 new CertChecking().execute(url);
	 		setLoadingBarVisibility(View.VISIBLE);
	 		AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constant.TIME_OUT);
			
			client.get(url, new AsyncHttpResponseHandler() { 
		    
		        @Override
		        public void onFinish() { 
		           	// onFinish hides the loading bar after both success and failure.
		           	setLoadingBarVisibility(View.GONE);
		        }
		        
		        @Override 
		        public void onFailure(Throwable error, String content) { 
		        	
		        	showTipsDialog(SummaryEducationListActivity.this, "Network Error");
		        	
		        } 
			    
		        @Override
		        public void onSuccess(final String content) {
		        	
		            try {
		            	JSONObject json = new JSONObject(content);
		            	// Status 0 is success. Any other value carries a message in Body.
		            	boolean success = json.getInt("Status")==0;
		            	if(!success){
		            		String message = json.getString("Body");
		            		showTipsDialog(SummaryEducationListActivity.this,message);
		            		return;
		            	}
		            	
		            	mItems.remove(pos);
		            	mAdapter.setData(mItems);
		            	mAdapter.notifyDataSetChanged();
		            	
		            } catch (JSONException ex) {
		               Log.d("eastweek", "jsonexception=" + ex);
		               ex.printStackTrace();
		              
		            } 
		        }
		     });

	 }
	 
	/**
	 * Only the first call passes showIndicator true. Retries pass false, so the loading bar is not
	 * shown again for them. Each failure retries at once until the shared count reaches five.
	 */
	private void downloadData(final Boolean showIndicator){
 		
		String url = String.format("https://www.careerboard.example/api/users/view/education?token=%s", this.mGblApp.getCurrentUser().getToken());
 		
	 	new CertChecking().execute(url);
 	
 		if(showIndicator){
 			setLoadingBarVisibility(View.VISIBLE);
 		}
 		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TIME_OUT);
		
		client.get(url, new AsyncHttpResponseHandler() { 
	    
	        @Override
	        public void onFinish() { 
	           	if(showIndicator)
	           	setLoadingBarVisibility(View.GONE);
	        }
	        
	        @Override 
	        public void onFailure(Throwable error, String content) { 
	        	
	        	// The failure counter is shared with reference-data loading, so earlier failures
	        	// there shorten the retries left here; a reply with Status 0 resets it.
	        	mDownloadFailCount++;
		        if (mDownloadFailCount >= 5) {
		            // The dialog appears only when the count reaches exactly five, so later
		            // failures past that point stay silent.
		            if(mDownloadFailCount==5){
		                showTipsDialog(SummaryEducationListActivity.this,"Network Error");
		            }
		        } else {
		        	downloadData(false);
		        }
		        
	        } 
		    
	        @Override
	        public void onSuccess(final String content) {
	        	
	            try {
	            	JSONObject json = new JSONObject(content);
	            	boolean success = json.getInt("Status")==0;
	            	// A non-zero Status counts as a failure and starts a retry while under five
	            	// failures; the list shown is kept.
	            	if(!success){
	            		mDownloadFailCount++;
	            		
				        if (mDownloadFailCount >= 5) {
				            if(mDownloadFailCount==5){
				                showTipsDialog(SummaryEducationListActivity.this,"Network Error");
				            }
				            return;
				        } else {
				        	downloadData(false);
				        	return;
				        }
	            	}
	            	// A good reply clears the shared failure count, which gives later loads a
	            	// fresh set of retries.
	            	mDownloadFailCount = 0;
	            	// A new list replaces the old one. If parsing throws partway through, mItems
	            	// keeps only the rows read so far.
	            	mItems = new ArrayList<HashMap<String,String>>();
	            	
	            	JSONArray jsonArr = json.getJSONArray("Body");
	            	
	            	for(int i=0;i<jsonArr.length();i++){
	            		
	            		// getString throws JSONException when a key is missing, which ends the
	            		// loop at that entry.
	            		JSONObject object = (JSONObject)jsonArr.opt(i);
	            		
	            		HashMap<String, String> map = new HashMap<String, String>();
	            		map.put("Institute", object.getString("Institute"));
	            		map.put("ToMonth", object.getString("ToMonth"));
	            		map.put("ToYear", object.getString("ToYear"));
	            		map.put("Qualification", object.getString("Qualification"));
	            		map.put("Specification", object.getString("Specification"));
	            		map.put("Id", object.getString("Id"));
	            		
	            		mItems.add(map);
	            		
	            	}
	            	
	            } catch (JSONException ex) {
	               Log.d("eastweek", "jsonexception=" + ex);
	               ex.printStackTrace();
	              
	            } 
	            
	            // Runs even after a JSONException, so the adapter still receives whatever rows
	            // were parsed.
	            mAdapter.setData(mItems);
	            mAdapter.notifyDataSetChanged();
	        }
	     });
 	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both add and edit return through code 1004, and only RESULT_OK triggers a reload with
		// the loading bar.
		if(requestCode==1004&&resultCode==RESULT_OK){
			downloadData(true);
		}
	}
	
}
