/*
 * Advertising landing screen that downloads one JSON document when it is created and keeps the raw
 * text in mJsonData. It fills the two header TextViews from the "magazine" and "website"
 * descriptions. The "enquiry.service" strings become DisplayBean items stored in
 * mGblApp.mAdvertiseServiceItems, the list that AdvertiseEnquiryActivity indexes with its picker
 * result. The rate and pricing rows hand the raw JSON text to their screens, and both enquiry rows
 * open the enquiry form. A failed download is tried again until five failures are counted.
 */
package com.priviria.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.priviria.android.R;
import com.priviria.android.bean.DisplayBean;
import com.priviria.android.global.CertChecking;
import com.priviria.android.global.CertPinning;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertiseMainActivity extends BaseActivity{
	TextView mHeadMagazineTextView;
	TextView mHeadWebsiteTextView;
	TextView mRemarkTextView;
	
	/**
	 * This is null until a download succeeds. A tap on the rate or pricing row before then passes
	 * null in the bundle.
	 */
	String mJsonData;
	
	LinearLayout mRateLayout;
	LinearLayout mPricingLayout;
	LinearLayout mEnquiry1Layout;
	LinearLayout mEnquiry2Layout;
	
	/**
	 * A new list is built each time the response contains a service array, and the same list is
	 * then placed in the shared application object.
	 */
	ArrayList<DisplayBean> mEnquiryServiceArray;
	
	@Override
	public void onCreate(Bundle saveInstanceState) {
		CertPinning cp = new CertPinning(this);
    	cp.execute("https://www.recruitboard.example");
		super.onCreate(saveInstanceState);
		        
		this.setContentView(R.layout.activity_advertisemain);
		mTitle = "Advertise";
        
        initTitlebar();
		init();
		
		// The download starts after init(), so the header TextViews already exist when the
		// response fills them.
		downloadData();
	}
	
	@Override
    public void onStart() {
        super.onStart();
		mGblApp.tracker.send(new HitBuilders.EventBuilder()
                .setCategory("View")
                .setLabel(" AdvertiseMainActivity")
                .build());
    }
	
	public void onStop() {
		super.onStop();
	}
	
	
	private void init(){
		mHeadMagazineTextView = (TextView) findViewById(R.id.am_head_magazine_textview);
		mHeadWebsiteTextView = (TextView) findViewById(R.id.am_head__website_textview);
		mRemarkTextView = (TextView) findViewById(R.id.am_remark_textview);
		
		mRateLayout = (LinearLayout) findViewById(R.id.am_rate_linearlayout);
		mRateLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The whole downloaded JSON text is passed as one string, not a parsed section.
				bundle.putString("jsondata", mJsonData);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(AdvertiseMainActivity.this, AdvertiseRateActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
		
		mPricingLayout = (LinearLayout) findViewById(R.id.am_price_linearlayout);
		mPricingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("jsondata", mJsonData);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(AdvertiseMainActivity.this, PriceInfoListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
		
		mEnquiry1Layout = (LinearLayout) findViewById(R.id.am_enquiry1_linearlayout);
		mEnquiry1Layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AdvertiseMainActivity.this, AdvertiseEnquiryActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
		
		mEnquiry2Layout = (LinearLayout) findViewById(R.id.am_enquiry2_linearlayout);
		mEnquiry2Layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AdvertiseMainActivity.this, AdvertiseEnquiryActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
	}
	
	/**
	 * Each section is optional, and a missing key leaves that view's text from the layout. A value
	 * of the wrong JSON type throws a JSONException to onSuccess, which stops parsing there.
	 * Sections already applied keep their text.
	 */
	private void afterDownloadData() throws JSONException{
		JSONObject json = new JSONObject(mJsonData);
		if(json.has("magazine")){
			JSONObject section = json.getJSONObject("magazine");
			if(section.has("description")){
				String desc = section.getString("description");
				
				mHeadMagazineTextView.setText(desc);
			}
		}
		
		if(json.has("website")){
			JSONObject section = json.getJSONObject("website");
			if(section.has("description")){
				String desc = section.getString("description");
				
				mHeadWebsiteTextView.setText(desc);
			}
		}
		
		if(json.has("enquiry")){
			JSONObject section = json.getJSONObject("enquiry");
			if(section.has("service")){
				JSONArray services = section.getJSONArray("service");
				
				// For example, ["Print","Online"] gives two beans, with name and ref both set to
				// the string, at indexes 0 and 1. These are the indexes the enquiry picker
				// returns.
				mEnquiryServiceArray = new  ArrayList<DisplayBean>();
				for(int i = 0; i < services.length(); i++){
					String service = (String) services.get(i);
					
					DisplayBean bean = new  DisplayBean();
					bean.setName(service);
					bean.setRef(service);
					
					mEnquiryServiceArray.add(bean);
				}
				
				// The shared list is only replaced when a "service" array is present. Otherwise
				// any earlier value stays.
				mGblApp.mAdvertiseServiceItems = mEnquiryServiceArray;
			}
		}
	}
	
	private void downloadData(){
		
		String myurl = "https://www.recruitboard.example/api/json/advertise.json";
		new CertChecking().execute(myurl);
		
		setLoadingBarVisibility(View.VISIBLE);
		Log.d("hlj", "search url=" + myurl);
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(myurl, new AsyncHttpResponseHandler() {
			
			 @Override
			 public void onFinish() {
				 setLoadingBarVisibility(View.GONE);
			 }
			 
			 @Override
			 public void onFailure(Throwable error, String ref) {
				 Log.d("job", "download fail ref=" + ref);
				 // retry until five failures, then report the error once
				 mDownloadFailCount++;
					// The counter is inherited, not declared here, and this class never resets it.
					// Counting from its starting value, failures one to four reissue the request,
					// the fifth shows the dialog once, and any later failure just returns.
					if(mDownloadFailCount >= 5){
						if(mDownloadFailCount == 5){
							showTipsDialog(AdvertiseMainActivity.this, "Network Error");
						}
						
						return;
					}
					
					Log.d("job", "re download  search information");
					// Reissues the same request through downloadData(), which also runs
					// CertChecking again and shows the loading bar again.
					downloadData();
			 }

			 @Override
			 public void onSuccess(String jsonData) {
				 if(jsonData == null){
					 showTipsDialog(AdvertiseMainActivity.this, "Network Error");
					 return;
				 }
				 // The text is stored before parsing, so the rate and pricing screens receive it
				 // even if parsing fails part way.
				 mJsonData = jsonData;
				
				try {
					afterDownloadData();
				} catch (JSONException e) {
					// A parse error is only logged, with no dialog, unlike a null response.
					e.printStackTrace();
				}
			 }
		});
	}
}
