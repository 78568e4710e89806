/*
 * Shows the user's professional qualifications fetched from the server, and lets them open, add or
 * delete entries. onCreate builds the views and starts the first download. onResume attaches a
 * gesture detector to the list: a tap opens the detail screen, and a horizontal fling shows or
 * hides a row's delete area. Adding and editing both start the detail activity for a result, and
 * RESULT_OK triggers a fresh download. mItems holds the rows as maps with Description, Period and
 * Id keys and is shared by taps, deletes and the adapter.
 */
package com.priviria.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.priviria.android.R;
import com.priviria.android.adapter.PQListAdapter;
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

public class ProfessionalQualificationListActivity extends BaseActivity {

	ImageView mAddImageView;
	ListView mListView;
	PQListAdapter mAdapter;
    /**
     * Replaced by each successful download and trimmed by successful deletes; list positions index
     * it directly.
     */
    ArrayList<HashMap<String, String>> mItems;
	/**
	 * Swipe thresholds in pixels, derived from dp values in init.
	 */
	private int REL_SWIPE_MIN_DISTANCE;
	private int REL_SWIPE_MAX_OFF_PATH;
	private int REL_SWIPE_THRESHOLD_VELOCITY;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new CertPinning(this).execute(new String[]{"https://www.careers-portal.example"});
		
		setContentView(R.layout.activity_professionalqualificationlist);
		
		mTitle = "Professional Qualification";
		mIsShowTitlePic = false;
		initTitlebar();
		
		init();
		
		/************下載數據*****/
		downloadData(true);
	}

	@Override
	public void onStart() {
        super.onStart();

        GlobalApp.tracker.send(new HitBuilders.EventBuilder()
        .setCategory("View")
        .setLabel("ProfessionalQualificationListActivity")
        .build());
    }
	
	@Override
    public void onStop() {
        super.onStop();
    }
	
	@Override
	public void onResume() {

		// The same check runs again on every resume, not only at creation.
		new CertPinning(this).execute(new String[]{"https://www.careers-portal.example"});
		
		super.onResume();
		/**********设置滑动手势*********/
		final GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector());
		
		View.OnTouchListener gestureListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector's answer is returned, so touches it consumes are reported to the
				// list as handled.
				return gestureDetector.onTouchEvent(event);
			}

		};
		mListView.setOnTouchListener(gestureListener);
	}

	private void init(){
		/***********手势的监听相关**********/
		int dpi =  getResources().getDisplayMetrics().densityDpi;

		// dp converted to pixels and rounded to nearest by the +0.5: at 320 dpi, 120 dp gives
		// (int)(240 + 0.5) = 240 px; at 240 dpi it gives 180 px.
		REL_SWIPE_MIN_DISTANCE = (int)(120.0f * dpi / 160.0f + 0.5);
		REL_SWIPE_MAX_OFF_PATH = (int)(250.0f * dpi / 160.0f + 0.5);
		REL_SWIPE_THRESHOLD_VELOCITY = (int)(200.0f * dpi / 160.0f + 0.5);
		
		mAddImageView = (ImageView)findViewById(R.id.titlebar_add_imageview);
		mAddImageView.setVisibility(View.VISIBLE);
		mAddImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isadd", true);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				// "isadd" true and no "item" extra, so the detail screen saves with id "0".
				intent.setClass(ProfessionalQualificationListActivity.this, ProfessionalQualificationDetailActivity.class);
				// The same request code is checked in onActivityResult to reload after a save.
				startActivityForResult(intent, Constant.ACTIVITY_REQUESTCODE_PROFESSIONALQUALIFICATION);
				ProfessionalQualificationListActivity.this.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
		
		mListView = (ListView)findViewById(R.id.pqlist_listview);
		mAdapter = new PQListAdapter(this); 
		mListView.setAdapter(mAdapter);
	}
	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Row under the finger at touch-down. onFling acts only if the fling ends over the same
		 * row, so a fling that drifts onto another row does nothing.
		 */
		private int temp_position = -1;

		@Override
		public boolean onDown(MotionEvent e) {

			// pointToPosition returns ListView.INVALID_POSITION (-1) when no row is under the
			// point.
			temp_position = mListView.pointToPosition((int)e.getX(), (int)e.getY());
			return super.onDown(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			int position = mListView.pointToPosition((int)e.getX(), (int)e.getY());
			// A tap on empty space yields -1, which myOnItemClick drops.
			myOnItemClick(position);

			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// Flings that drift too far vertically are ignored: at 160 dpi the limit is 250 px, so
			// a 300 px vertical drift cancels the swipe.
			if (Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH) {
				return false;
			}

			// A leftward fling reveals the delete area; the rightward branch below hides it. Both
			// need the distance and the horizontal speed to pass their thresholds.
			if (e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE 
					&& Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
				// The row is looked up at the start X and the end Y of the fling.
				int position = mListView.pointToPosition((int)e1.getX(), (int)e2.getY());
				if(position >= 0 && temp_position == position){
					getSwipeItem(false, position);
				}	

			}	else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE 
					&& Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
				int position = mListView.pointToPosition((int)e1.getX(), (int)e2.getY());
				if(position >= 0 && temp_position == position){
					getSwipeItem(true, position);
				}
			}

			return false;
		}

	}
	
	
	private void myOnItemClick(int position){
		
		if(position < 0){
			return;
		}
		
		onItemClickListener(mAdapter, position);
	}
	
	/*********
	 * 监听单击事件
	 * @param adapter
	 * @param position
	 */
	public void onItemClickListener(PQListAdapter adapter,
			int position) {
		// Turns an adapter position into an index among the rows currently drawn. For example,
		// with the first visible position 10 and no headers, position 12 gives child index 2. Rows
		// scrolled off screen fail the bounds check.
		int index = position
				- (mListView.getFirstVisiblePosition() - mListView
						.getHeaderViewsCount());
		if (index >= 0 && index < mListView.getChildCount()) {

			Bundle bundle = new Bundle();
			bundle.putBoolean("isadd", false);
			// The row's own map is passed as the Serializable "item", indexed by position rather
			// than by child index.
			bundle.putSerializable("item", mItems.get(position));
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(ProfessionalQualificationListActivity.this, ProfessionalQualificationDetailActivity.class);
			startActivityForResult(intent, Constant.ACTIVITY_REQUESTCODE_PROFESSIONALQUALIFICATION);
			ProfessionalQualificationListActivity.this.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
		} else {
			Log.w("hlj",
					"Unable to get view for desired position, because it's not being displayed on screen.");
		}

	}
	
	public void getSwipeItem(boolean isRight, int position) {
		int index = position
				- (mListView.getFirstVisiblePosition() - mListView
						.getHeaderViewsCount());
		if (index >= 0 && index < mListView.getChildCount()) {

			Log.w("job", "swipe isright=" + isRight + " row=" + index);

			View rowView = mListView.getChildAt(index);
			// The row view's tag is expected to be the adapter's ViewHolder, which exposes the
			// delete area.
			PQListAdapter.ViewHolder holder =(PQListAdapter.ViewHolder) rowView.getTag();
			if (!isRight) {
				holder.mDeleteFrameLayout.setVisibility(View.VISIBLE);
			}
			else {
				// A right swipe only changes a row whose delete area is showing.
				if (holder.mDeleteFrameLayout.getVisibility() == View.VISIBLE) {
					holder.mDeleteFrameLayout.setVisibility(View.INVISIBLE);
				}
			}

		} else {
			Log.w("hlj", "Unable to get view for desired position, because it's not being displayed on screen.");
		}
	}
	
	/********
	 * 删除一行cell
	 * @param pos
	 */
	public void deleteCell(final int pos) {
		 // The row's Id goes in the path and the user token in the query.
		 String url = String.format("https://www.careers-portal.example/api/users/delete/qualification/%s?token=%s", 
					mItems.get(pos).get("Id"), mGblApp.getCurrentUser().getToken());
		 
		 // Started on the same URL before the delete request is sent.
		 new CertChecking().execute(new String[]{url});
		 setLoadingBarVisibility(View.VISIBLE);
		 AsyncHttpClient client = new AsyncHttpClient();  
		 client.setTimeout(Constant.TIME_OUT);
	     client.get(url, new AsyncHttpResponseHandler() {

	            @Override    
	            public void onFinish() { 
	            	setLoadingBarVisibility(View.GONE);
	            }

	            @Override    
	            public void onFailure(Throwable error,
	                    String content) {
	            	showTipsDialog(ProfessionalQualificationListActivity.this, "Network Error");
	            }      

	            @Override    
	            public void onSuccess(String content) {
	            	
	                JSONObject result = null;
					try {
						result = new JSONObject(content);

						int status = result.getInt("Status");
						if (status != 0) {

							String body = result.getString("Body");
							showTipsDialog(ProfessionalQualificationListActivity.this, body);
							return;
						}
						
						// The row is removed locally only after Status 0, without downloading the
						// list again.
						mItems.remove(pos);
						mAdapter.setData(mItems);
						mAdapter.notifyDataSetChanged();
					}

					catch (JSONException e1) {

						// On a parse error the list is left unchanged and nothing is shown to the
						// user.
						Log.d("eastweek", "jsonexception="+ e1);
						e1.printStackTrace();
					}
	            }
	        });
	}
	
	private void downloadData(Boolean showIndicator){
		
		// Copied into a final local so the callback can read it.
		final boolean isShowIndicator = showIndicator;
		
		String url = String.format("https://www.careers-portal.example/api/users/view/qualification?token=%s", mGblApp.getCurrentUser().getToken());
		// Retries pass false, so the loading bar is shown and hidden only around the first
		// attempt.
		if ( showIndicator)
			setLoadingBarVisibility(View.VISIBLE);
		// Logs only the part before '?', keeping the token out of the log.
		Log.d("hlj","url="+url.substring(0, url.indexOf('?')));
        AsyncHttpClient client = new AsyncHttpClient();  
        client.setTimeout(Constant.TIME_OUT);
        client.get(url, new AsyncHttpResponseHandler() {

            @Override    
            public void onFinish() { 
            	if (isShowIndicator)
            	setLoadingBarVisibility(View.GONE);
            }

            @Override    
            public void onFailure(Throwable error,
                    String content) {
            	// Failures retry immediately with no delay. The alert appears once, when the count
            	// reaches exactly 5. Only a reply with Status 0 resets the counter, so until then a
            	// later failure neither retries nor alerts.
            	mDownloadFailCount ++;
            	if (mDownloadFailCount < 5)
            		downloadData(false);
            	else {
            		if (mDownloadFailCount == 5)
            		showTipsDialog(ProfessionalQualificationListActivity.this, "Network Error");
            	}
            	return;	
            	
            }      

            @Override    
            public void onSuccess(String content) {
            	// The list is replaced rather than appended to, once the reply has Status 0. On a
            	// non-zero Status the list shown is kept; a parse error leaves an empty or partial
            	// list that is still pushed to the adapter.
            	JSONObject result = null;
				try {
					result = new JSONObject(content);

					int status = result.getInt("Status");
					if (status != 0) {
						// A non-zero Status counts toward the same failure counter as a network
						// error.
						mDownloadFailCount ++;
		            	if (mDownloadFailCount < 5)
		            		downloadData(false);
		            	else {
		            		if (mDownloadFailCount == 5)
		            		showTipsDialog(ProfessionalQualificationListActivity.this, "Network Error");
		            	}
		            	return;
					}
					mDownloadFailCount = 0;
					mItems = new ArrayList<HashMap<String, String>>();
					 
					JSONArray qualifications = result.getJSONArray("Body");
					for (int i = 0; i < qualifications.length(); ++i) {

						// getString coerces non-string values such as a numeric Id to their string
						// form.
						JSONObject item = (JSONObject) qualifications.opt(i);
						
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("Description", item.getString("Description"));
						map.put("Period", item.getString("Period"));
						map.put("Id", item.getString("Id"));

						mItems.add(map);
					}
				}
				
				catch (JSONException e1) {

					Log.d("eastweek", "jsonexception="+ e1);
					e1.printStackTrace();
				}
				
				mAdapter.setData(mItems);
				mAdapter.notifyDataSetChanged();
            }
        });
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the detail screen triggers a reload; leaving it without
		// saving sets no result.
		if (requestCode == Constant.ACTIVITY_REQUESTCODE_PROFESSIONALQUALIFICATION && resultCode == Activity.RESULT_OK) {
			downloadData(true);
		}
	}
	
}
