/*
 * Shows a two-tab list of network data that comes from a server, with one tab per endpoint. A tab
 * switch either shows that tab's cached list or downloads it. Each reply is parsed into
 * NetworkBean items, cached per tab and handed to the adapter if its tab is still selected.
 * mSegmentIndex is the state shared between the tab listener, the row listener and the download
 * code. Tapping a second-tab row converts its degrees-and-minutes coordinate to decimal degrees
 * and opens MapActivity. Failed or non-zero-status downloads are retried through a single failure
 * counter.
 */
package com.priviria.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.priviria.android.R;
import com.priviria.android.adapter.NetworkAdapter;
import com.priviria.android.bean.CoordBean;
import com.priviria.android.bean.NetworkBean;
import com.priviria.android.global.CertChecking;
import com.priviria.android.global.CertPinning;
import com.priviria.android.global.Constant;
import com.priviria.android.global.GlobalApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkActivity extends BaseActivity {


	/**
	 * Created in init() only after the first grp.check() has run, so it is still null during that
	 * first tab callback.
	 */
	NetworkAdapter mAdapter;

	/**
	 * The list currently shown. The row listener compares it by identity with mRlrdpfItems.
	 */
	ArrayList<NetworkBean> mItems;
	
	/**
	 * First-tab cache. It stays null until a successful reply with status 0, and while it is null
	 * a switch to the tab starts a download.
	 */
	ArrayList<NetworkBean>	mPfdItems;
	
	/**
	 * Second-tab cache, with the same null rule as mPfdItems. Its items hold CoordBean locations
	 * instead of plain strings.
	 */
	ArrayList<NetworkBean>	mRlrdpfItems;
	
	ListView mListView;
	
	/**
	 * Counts failures from both tabs together and is only ever incremented. After 5 failures, no
	 * further automatic retry is made for either tab.
	 */
	int mDownloadFailCount = 0;
	
	/**
	 * 0 selects the first tab and its endpoint, 1 the second. It is read when a request is sent
	 * and again when its reply arrives.
	 */
	int	mSegmentIndex = 0;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		CertPinning cp = new CertPinning(this);
		cp.execute("https://www.hiringboard.example");
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_network);

			mIsShowLoginIcon = true;
			mIsShowTitlePic = true;
			mIsShowBackBtn = true;
		initTitlebar();

		init();
		
		// The check() in init() also starts a download, because the listener is registered first
		// and mPfdItems is still null. The first tab is therefore requested twice when the screen
		// opens.
		downloadData(true);
	}
	
	@Override
	public void onStart() {
		
	    super.onStart();

		// Sends a "View" event for this screen to the shared tracker each time the activity
		// starts.
		GlobalApp.tracker.send(new HitBuilders.EventBuilder()
	    			.setCategory("View")
	    			.setLabel("NetworkActivity")
	    			.build());

	    
	}

	@Override
	public void onStop() {
	    super.onStop();
	}

	@Override
	public void onResume() {
		
	    // Runs again on every resume, in addition to the run in onCreate.
	    CertPinning cp = new CertPinning(this);
		cp.execute("https://www.hiringboard.example");
	    
		super.onResume();
	}

	private void init() {
		
		RadioGroup		grp = (RadioGroup)findViewById(R.id.network_segmented_control);
		
		RadioGroup.OnCheckedChangeListener		lis = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.ar_seg_pfd){
					mSegmentIndex = 0;
					
					if(mPfdItems == null){
						downloadData(true);
					}else{
						mItems = mPfdItems;
						mAdapter.setData(mItems, true);
					}
				}else{
					mSegmentIndex = 1;
					
					if(mRlrdpfItems == null){
						downloadData(true);
					}else{
						mItems = mRlrdpfItems;
						mAdapter.setData(mItems, false);
					}
				}
			}	
		};
		
		grp.setOnCheckedChangeListener(lis);

		// Fires the listener registered just above. Both caches are null at this point, so it
		// takes the download branch and never touches mAdapter, which is created two lines later.
		grp.check(R.id.ar_seg_pfd);
		
		mListView = (ListView)findViewById(R.id.item_listview);
		mAdapter = new NetworkAdapter(this);
		
		AdapterView.OnItemClickListener		rowListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Rows in the first tab carry no coordinates, so taps there are ignored, also while
				// the second tab's list is still loading and the first tab's rows are shown.
				if(mSegmentIndex == 0 || mItems != mRlrdpfItems)return;
				
				// The section tag indexes mItems, and the row tag indexes that item's
				// Rlrdlocations list.
				int    sec = (int) view.getTag(R.id.tag_section);
		        int    row = (int) view.getTag(R.id.tag_row);
		        
		        NetworkBean item = mItems.get(sec) ;
		        String   coord = item.getRlrdlocations().get(row).getCoord();
		        Log.d("job", "coord="+coord );
		        if( coord == null) return ;
		        // Expects "lat,lon". A string with no comma makes parts[1] throw.
		        String[]	parts = coord.split(",");
		         
		        String		slat = parts[0];
		        String		slon = parts[1];

		        // Coordinates come as degrees and minutes, e.g. 22°17.5N
		        double    	s_lat = 0.0, s_lon = 0.0;
		    	    if( slat != null ){
			        // Example: "22°17.5N" splits into "22" and "17.5N". The substring drops the
			        // final letter to give "17.5", so s_lat = 22 + 17.5/60 ≈ 22.2917. A part
			        // without "°" leaves a single element, so parts[1] throws.
			        parts = slat.split("°");
			        
			        if(parts == null || parts[0] == null || parts[1] == null) return ;
			        
			        slat = parts[0];
			        String	slatMinutes = parts[1];
			        slatMinutes = slatMinutes.substring(0, slatMinutes.length()-1);
				        s_lat = Float.parseFloat(slat);
				        double latMinutes = Float.parseFloat(slatMinutes);
				        s_lat += latMinutes/60.0;
	    	    	}
			    	 if( slon != null ){
			    	 parts = slon.split("°");
			    	        
			    	 if(parts == null || parts[0] == null || parts[1] == null) return ;
			    	        
			    	 slon = parts[0];
			    	 String	slonMinutes = parts[1];
			    	 slonMinutes = slonMinutes.substring(0, slonMinutes.length()-1);
			    	 // Same conversion as the latitude. For example, "114°10.2E" becomes 114 +
			    	 // 10.2/60 = 114.17.
			    	 s_lon = Float.parseFloat(slon);
			    	 double lonMinutes = Float.parseFloat(slonMinutes);
			    	 s_lon += lonMinutes/60.0;
	    	    	  }
			        Log.d("job", "lat=" + s_lat + " lon=" +s_lon);
			        // MapActivity receives the location name and the decimal coordinates under
			        // "location", "lat" and "lon".
			        Bundle bundle = new Bundle();  
			        bundle.putString("location", item.getRlrdlocations().get(row).getName());
			        bundle.putDouble("lat", s_lat);
			        bundle.putDouble("lon", s_lon);
			        
			        Intent intent = new Intent();
		            intent.putExtras(bundle);
					intent.setClass(NetworkActivity.this, MapActivity.class);
					NetworkActivity.this.startActivity(intent);
					NetworkActivity.this.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		};
		
		
		mListView.setOnItemClickListener(rowListener);
		
		mListView.setAdapter(mAdapter);
	}


	private void downloadData(final boolean showIndicator){
		
		final int segment = mSegmentIndex;
		String  url = null;
		
		// Uses mSegmentIndex, the same value just copied into segment.
		if( mSegmentIndex == 0 ){
			url = "https://www.hiringboard.example/api/magazine/distribute";
		}else{
			url = "https://www.hiringboard.example/api/magazine/hotspot";
		}
		CertChecking cc = new CertChecking();
		cc.execute(url);

		Log.d("job"," network url=" + url);
		

		// Retries pass false, so only the first request shows the bar, and that request's onFinish
		// hides it. Retries therefore run without an indicator.
		if(showIndicator)
		setLoadingBarVisibility(View.VISIBLE);

		// A new client is made per request. Nothing cancels it if the activity closes.
		AsyncHttpClient		client = new AsyncHttpClient();
		
		client.setTimeout(Constant.TIME_OUT);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				
				if(showIndicator)
				NetworkActivity.this.setLoadingBarVisibility(View.GONE);

			}

			@Override
			public void onFailure(Throwable error, String ref) {
					Log.d("hlj", "download fail ref="+ref);
				mDownloadFailCount++;
				
				// Each failure calls downloadData again for the current tab, up to 5 failures in
				// total, counted across both tabs.
				if( mDownloadFailCount >= 5 ) return ;
				Log.d("hlj", "re download  search information");
				downloadData(false);
			}


			@Override
			public void onSuccess(String jsonStr) {
				// A null body stores nothing, so the tab's cache stays null and the next switch to
				// it downloads again.
				if(jsonStr == null)return;              
				
				// Filled here and shown only if its tab is still the current one. A JSON error leaves
				// the tab cache unchanged.
				ArrayList<NetworkBean> items = new ArrayList<NetworkBean>();
				
				try {
					
					JSONObject		jsb = new JSONObject(jsonStr);
					
					// A missing "Status" or "Body" throws JSONException, which is caught below and
					// only logged.
					int		status = jsb.getInt("Status");
					
					
					if( status == 0){
					
						JSONArray			jsa = jsb.getJSONArray("Body");
						
						// The tab the request was sent for, so a tab switched to meanwhile does
						// not change how the reply is parsed or where it is stored.
						if(segment == 0){
						// First-tab entries have "Name" and a "Locations" array of plain strings.
						for( int i=0; i<jsa.length(); i++){
							
							JSONObject			jobj = (JSONObject)jsa.opt(i);
							NetworkBean item = new NetworkBean();
							item.setName(jobj.getString("Name"));
							
							JSONArray			jlocs = jobj.getJSONArray("Locations");
							
							for(int j=0; j<jlocs.length(); j++){
								String		strloc = (String)jlocs.opt(j);
								item.getLocations().add(strloc);
							}
							
							items.add(item);
						}
						}else{
						// Second-tab entries have "Locations" objects, each with a "Name" and a
						// "Coord" string.
						for( int i=0; i<jsa.length(); i++){
							
							JSONObject			jobj = (JSONObject)jsa.opt(i);
							NetworkBean item = new NetworkBean();
							item.setName(jobj.getString("Name"));
							
							JSONArray			jlocs = jobj.getJSONArray("Locations");
							
							
							for(int j=0; j<jlocs.length(); j++){
								
								JSONObject		jloc = (JSONObject)jlocs.opt(j);
								CoordBean				coord = new CoordBean();
								coord.setName(jloc.getString("Name"));
								coord.setCoord(jloc.getString("Coord"));
								
								item.getRlrdlocations().add(coord);
							}
							items.add(item);
						}
						}
						
						if(segment == 0){
							mPfdItems = items;
						}else{
							mRlrdpfItems = items;
						}
						// If the user has switched tabs meanwhile, the list is only cached, and
						// the listener's else branch shows it on the next switch back.
						if(segment == mSegmentIndex){
							mItems = items;
							// The flag is true only for the first tab's list, matching the
							// listener's calls.
							mAdapter.setData(mItems, segment == 0);
						}
					}else{
						//失败则再去尝试5次
	                    mDownloadFailCount ++ ;
						
						if( mDownloadFailCount >= 5 ) return ;
						
						downloadData(false);
						
					}
				} catch (JSONException e) {
					Log.d("eastweek", "jsonexception="+ e);
					e.printStackTrace();
				}
			}
			
		});
	}
	
}
