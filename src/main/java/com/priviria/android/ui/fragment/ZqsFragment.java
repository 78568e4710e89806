/*
 * Shows a list of articles fetched from a remote JSON endpoint, with a banner ad below it.
 * onActivityCreated first binds the list view and its click handler, then starts the asynchronous
 * download, then builds and loads the ad. The download callback fills mItems and hands it to the
 * adapter, and the click handler passes that same list to ZqsDetailActivity. View lookups and the
 * activity context come from mContainerView and mMainActivity in the base class.
 */
package com.priviria.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.priviria.android.R;
import com.priviria.android.adapter.ZqsListAdapter;
import com.priviria.android.bean.ArticleListBean;
import com.priviria.android.global.Constant;
import com.priviria.android.ui.activity.ZqsDetailActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 职圈私--文章列表
 * 
 */
public class ZqsFragment extends BaseFragment {

	public static final String ZQS_DOWNLOAD_URL = "https://www.careerboard.example/api/bastille"; 

	ListView mListView;
	
	ZqsListAdapter mAdapter;
	
	/**
	 * Stays null until the first successful response. Until then the list has no adapter and so no
	 * rows to tap.
	 */
	ArrayList<ArticleListBean> mItems;
	private PublisherAdView adView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_zqs, null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initListView must run before downloadData, because the response callback calls
		// mAdapter.setData and mListView.setAdapter, so both must already exist.
		initListView();

		downloadData();

		// Create an ad.
		adView = new PublisherAdView(mMainActivity);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSizes(AdSize.SMART_BANNER);

		// Add the AdView to the view hierarchy. The view will have no size
		// until the ad is loaded.
		LinearLayout layout = (LinearLayout) mContainerView.findViewById(R.id.adbannercontainer);
		// fragment_zqs must contain a LinearLayout with id adbannercontainer, or this cast or the
		// addView call throws.
		layout.addView(adView);

		// Create an ad request.
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
				.build();

		// Start loading the ad.
		adView.loadAd(adRequest);		
	}
	
	@Override
	public void onDestroy() {
		// adView is assigned only in onActivityCreated, so the null check covers a fragment
		// destroyed before that ran.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	private void initListView() {
		mListView = (ListView) mContainerView.findViewById(R.id.whathot_listview);
		mAdapter = new ZqsListAdapter(mMainActivity);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The detail screen receives the whole list and the tapped index rather than a
				// single item, along with an empty title and the "fromzqs" flag.
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				bundle.putString("title", "");
				bundle.putBoolean("fromzqs", true);
				bundle.putSerializable("items", mItems);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(mMainActivity, ZqsDetailActivity.class);
				startActivity(intent);
				mMainActivity.overridePendingTransition(R.anim.tab_slide_left_in,
						R.anim.tab_slide_left_out);
			}
		});
	}
	
	private void downloadData() {
		
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(Constant.TIME_OUT);
		// The handler is created on the main thread, so onSuccess runs there and can touch the
		// list view directly.
		httpClient.get(ZQS_DOWNLOAD_URL, new AsyncHttpResponseHandler() {
			public void onSuccess(String content) {
				mItems = new ArrayList<ArticleListBean>();
				JSONObject docJson;
				try {
					 docJson = new JSONObject(content);
					 // Only Status 0 is treated as success. Any other value counts as a failed
					 // download and triggers a retry.
					 if (docJson.getInt("Status") == 0) {
						 JSONArray body = docJson.getJSONArray("Body");
						 for (int count = 0; count < body.length(); count++) {
							 // getString throws JSONException when a field is missing, and that
							 // exception lands in the catch block below.
							 JSONObject obj = (JSONObject) body.opt(count);
							 
							 ArticleListBean item = new ArticleListBean();
							 item.setArticle(obj.getString("Title"));
							 item.setDate(obj.getString("Date"));
							 item.setImage(obj.getString("Image"));
							 item.setId(obj.getString("Id"));
							 mItems.add(item);
						 }						 
					 } else {
						 Log.d("job", "download fail ref=" + content);
						 // Retries by calling downloadData again while mDownloadFailCount is below
						 // 5. Once it reaches 5, the method returns without touching the adapter,
						 // so the list stays as it was.
						 mDownloadFailCount++;
						 if (mDownloadFailCount >= 5) {
							return;
						 }
						 Log.d("hlj", "re download  search information");
						 downloadData();						 
						 return;													
					 }					 
				} catch (JSONException e) {
					// After a parse error, execution falls through to setData, so any items parsed
					// before the bad entry are still shown.
					Log.d("eastweek", "jsonexception=" + e);
					e.printStackTrace();
				}
				
				mAdapter.setData(mItems);
				//链接ListView添加新的ListItem,就需要重新设置一下setAdpater
				mListView.setAdapter(mAdapter);							
			}

			@Override
			public void onFailure(Throwable error, String content) {
				
			}
			@Override
			public void onFinish() {
		
			}
		});
	}
}
