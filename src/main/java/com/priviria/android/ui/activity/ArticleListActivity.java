/*
 * Lists the articles of one category received in the launching intent and opens a tapped article
 * in ArticleDetailActivity at the same index. The title and articles come from the extras, and the
 * adapter is filled immediately without any network request. A publisher ad banner is created in
 * onCreate and paused, resumed and destroyed with the activity.
 */
package com.priviria.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.priviria.android.R;
import com.priviria.android.adapter.ArticleListAdapter;
import com.priviria.android.bean.ArticleListBean;
import com.priviria.android.global.CertPinning;

import java.util.ArrayList;

public class ArticleListActivity extends BaseActivity{
	ArrayList<ArticleListBean> mItems;
	ListView mListView;
	ArticleListAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new CertPinning(this).execute("https://www.careerboard.example");
		
		setContentView(R.layout.activity_articlelist);
		
		// mTitle is set before initTitlebar and replaced from the extras afterwards. The click
		// handler passes on the replaced value.
		mTitle=" News";
		mIsShowTitlePic = false;
		initTitlebar();
		
		Bundle bundle = getIntent().getExtras();
		mTitle=bundle.getString("title");
		// The category's articles are set before initListView, which hands them to the adapter.
		mItems = (ArrayList<ArticleListBean>)bundle.getSerializable("items");
		initListView();
		// Create an ad.
	    adView = new PublisherAdView(this);
	    adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	    adView.setAdSizes(AdSize.SMART_BANNER);

	    // Add the AdView to the view hierarchy.
	    LinearLayout layout = (LinearLayout) findViewById(R.id.adbannercontainer);
	    layout.addView(adView);
	    // Create an ad request.
	    PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		// Start loading the ad in the background.
	    adView.loadAd(adRequest);
	}

	@Override
	public void onPause() {
	  adView.pause();
	  super.onPause();
	}

	@Override
	public void onResume() {
	  new CertPinning(this).execute("https://www.careerboard.example");
	  super.onResume();
	  adView.resume();
	}

	@Override
	public void onDestroy() {
	  adView.destroy();
	  super.onDestroy();
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    mGblApp.tracker.send(new HitBuilders.EventBuilder().setCategory("View")
	        .setLabel(" ArticleListActivity").build());
	}

	@Override
	public void onStop() {
	    super.onStop();
	}
	
	private void initListView(){
		mListView = (ListView)findViewById(R.id.article_listview);
		mAdapter = new ArticleListAdapter(this);
		
		// 监听ListView的item点击行为
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
     
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            	Bundle bundle = new Bundle();
            	// The list position is used directly as the detail pager's start index into
            	// mItems.
            	bundle.putInt("position", position);
        		bundle.putString("title", mTitle);
        		// false makes the detail screen fetch bodies from the news endpoint and hide the
        		// title picture.
        		bundle.putBoolean("fromzqs", false);
    			bundle.putSerializable("items", mItems);
            	Intent intent = new Intent();
    			intent.putExtras(bundle);
    			intent.setClass(ArticleListActivity.this, ArticleDetailActivity.class);
    			startActivity(intent);
    			overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
            }
 
        });
        
        // Data is set after the click listener is attached, so the list can be tapped as soon as
        // it appears.
        mAdapter.setData(mItems);
		mListView.setAdapter(mAdapter);
	}
	
	private PublisherAdView adView;
}
