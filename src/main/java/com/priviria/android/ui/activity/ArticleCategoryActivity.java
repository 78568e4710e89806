/*
 * Shows news categories, each grouped with its article list, and opens article screens from them.
 * onCreate fetches the category list, then handleListData starts one list request per category
 * that has no items yet. Each finished list is stored on its category, and afterDownloadListData
 * fills the adapter only once every category has items. Every request shares mDownloadFailCount,
 * which limits retries across all of them. Tapping an article opens ArticleDetailActivity at that
 * row, and a section's "more" action opens ArticleListActivity for the whole category; a publisher
 * ad banner follows the activity lifecycle.
 */
package com.priviria.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.priviria.android.R;
import com.priviria.android.adapter.GroupBaseAdapter;
import com.priviria.android.adapter.MyNewsGroupAdapter;
import com.priviria.android.bean.ArticleCategoryBean;
import com.priviria.android.bean.ArticleListBean;
import com.priviria.android.global.CertChecking;
import com.priviria.android.global.CertPinning;
import com.priviria.android.global.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleCategoryActivity extends BaseActivity{
	public static final String ARTICLECATEGORY_DOWNLOAD_URL = "https://www.careerboard.example/api/news/category";
	public static final String ARTICLELIST_DOWNLOAD_URL = "https://www.careerboard.example/api/news/category/";
	/**
	 * Null until the category response parses, so the click handlers work only after the adapter
	 * has been set in afterDownloadListData.
	 */
	ArrayList<ArticleCategoryBean> mItems;
	/**
	 * Shared by the category and list downloads and never reset, so the limit of five counts
	 * failures from all requests together: two category failures plus three list failures reach
	 * five and stop further retries.
	 */
	int mDownloadFailCount = 0;
	ListView mListView;
	MyNewsGroupAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_articlecategory);
		
		mTitle=" News";
		mIsShowTitlePic = false;
		initTitlebar();
		
		initListView();
		
		// The request runs asynchronously, so the ad below is set up while categories load.
		downloadCategoryData();
		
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
	  // adView is created in onCreate, so it already exists in every later lifecycle callback.
	  adView.pause();
	  super.onPause();
	}

	@Override
	public void onResume() {
	  // A CertPinning task is started against the site root on every resume, before
	  // super.onResume.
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
	        .setLabel(" ArticleCategoryActivity").build());
	}

	@Override
	public void onStop() {
	    super.onStop();
	}
	
	private void initListView(){
		mListView = (ListView)findViewById(R.id.article_listview);
		mAdapter = new MyNewsGroupAdapter(this);
		
		// 监听ListView的item点击行为
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
     
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            	// The adapter maps a flat list position to a section and a row; a negative row is
            	// ignored, so only positions inside a section's article rows open the detail
            	// screen.
            	GroupBaseAdapter.IndexPath path = mAdapter.getIndexPath(position);
            	
            	if(path.getRow() < 0)return;
            	
            	Bundle bundle = new Bundle();
            	// The whole section list goes along with the tapped row index, so the detail pager
            	// can open on that article and page through its neighbours.
            	bundle.putInt("position", path.getRow());
        		bundle.putString("title", mItems.get(path.getSection()).getCategory());
    			bundle.putSerializable("items", mItems.get(path.getSection()).getItems());
            	Intent intent = new Intent();
    			intent.putExtras(bundle);
    			intent.setClass(ArticleCategoryActivity.this, ArticleDetailActivity.class);
    			startActivity(intent);
    			overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
            }
 
        });
	}

	//下载文章类别
	private void downloadCategoryData() {
		// onFinish hides the bar after each attempt; a retry shows it again.
		setLoadingBarVisibility(View.VISIBLE);
		AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TIME_OUT);
		client.get(ARTICLECATEGORY_DOWNLOAD_URL,
				new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				setLoadingBarVisibility(View.GONE);
			}
			
			@Override
			public void onFailure(Throwable error, String ref) {
				// Counts 1 to 4 start another category request. Count 5 shows the network dialog
				// once, and any higher count stops silently.
				mDownloadFailCount++;
				if (mDownloadFailCount >= 5) {
					setLoadingBarVisibility(View.GONE);
					// 弹出提示框
					if(mDownloadFailCount==5)showTipsDialog(ArticleCategoryActivity.this,"Network Error");
					return;
				}
				Log.d("hlj", "re download  personal information");
				downloadCategoryData();
			}

			@Override
			public void onSuccess(String ref) {
				ArrayList<ArticleCategoryBean> articleCategoryBeans = new ArrayList<ArticleCategoryBean>();
				
				try {
					JSONObject jsonObject = new JSONObject(ref);
					
					// A non-zero Status counts toward the same limit and is retried below it, but
					// no dialog is shown when the limit is reached.
					if (jsonObject.getInt("Status") != 0) {
						Log.d("hlj", "download fail ref=" + ref);
						mDownloadFailCount++;
						if (mDownloadFailCount >= 5) {
							return;
						}
						Log.d("hlj", "re download  search information");
						downloadCategoryData();
						return;
					} else {
						JSONArray body = jsonObject.getJSONArray("Body");
						
						for (int i = 0; i < body.length(); i++) {
							// getString throws JSONException when Name or Id is missing; the catch
							// then drops the whole response, because mItems is assigned only after
							// the loop finishes.
							JSONObject jsonItem = (JSONObject) body.opt(i);
							
							ArticleCategoryBean bean = new ArticleCategoryBean();
							bean.setCategory(jsonItem.getString("Name"));
							bean.setId(jsonItem.getString("Id"));
							articleCategoryBeans.add(bean);
						}
						
						// The list is replaced as a whole; the new beans have no items, so
						// handleListData requests every category.
						mItems= articleCategoryBeans;
						handleListData();
						
					}
				} catch (JSONException e) {
					Log.d("eastweek", "jsonexception=" + e);
					e.printStackTrace();
				}
			}
		});
	}
	
	private void handleListData(){
		for (ArticleCategoryBean item : mItems) {
			// One request is started per category without items; they run at the same time and
			// finish in any order.
			if(item.getItems() == null)		//items不存在才重新下载
				downloadListData(item);
		}
	}

	//下载文章列表
	private void downloadListData(final ArticleCategoryBean item) {
		// The category id is appended to the base URL ending in a slash, so id "7" becomes
		// ".../category/7".
		String listUrl = ARTICLELIST_DOWNLOAD_URL + item.getId();
		
		// A CertChecking task is started on the same URL just before the request.
		new CertChecking().execute(listUrl);
		
		AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TIME_OUT);
        client.get(listUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String ref) {
				mDownloadFailCount++;
				// Uses the same shared counter and dialog rule as the category download; below the
				// limit it retries only this category.
				if (mDownloadFailCount >= 5) {
					setLoadingBarVisibility(View.GONE);
					// 弹出提示框
					if(mDownloadFailCount==5)showTipsDialog(ArticleCategoryActivity.this,"Network Error");
					return;
				}
				// The final item parameter lets the retry and the success handler refer to the
				// same category bean.
				downloadListData(item);
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(String ref) {
				// A null body is ignored without counting as a failure.
				if (ref == null) {
					return;
				}
				
				ArrayList<ArticleListBean> articleListBeans = new ArrayList<ArticleListBean>();
				
				try {
					JSONObject jsonObject = new JSONObject(ref);
					
					if (jsonObject.getInt("Status") != 0) {
						Log.d("hlj", "download fail ref=" + ref);
						mDownloadFailCount++;
						if (mDownloadFailCount >= 5) {
							return;
						}
						Log.d("hlj", "re download  search information");
						// A non-zero Status here counts toward the shared limit and, below it,
						// requests the category list again rather than this category's list.
						downloadCategoryData();
						return;
					} else {
						JSONArray body = jsonObject.getJSONArray("Body");
						
						for (int i = 0; i < body.length(); i++) {
							JSONObject jsonItem = (JSONObject) body.opt(i);
							
							ArticleListBean bean = new ArticleListBean();
							bean.setArticle(jsonItem.getString("Title"));
							bean.setDate(jsonItem.getString("Date"));
							bean.setImage(jsonItem.getString("Image"));
							bean.setId(jsonItem.getString("Id"));
							articleListBeans.add(bean);
						}
						
						// Stores the parsed list on its category, then checks whether all
						// categories are done.
						item.setItems(articleListBeans);
						afterDownloadListData();
					}
				} catch (JSONException e) {
					Log.d("eastweek", "jsonexception=" + e);
					e.printStackTrace();
				}
			}});
	}
	
	private void afterDownloadListData(){
		Log.d("job", "afterDownloadListData  mitems.length=" +  mItems.size());
		// Any category still without items returns early. With three categories, the first two
		// completions return here and the third fills the list; a category that never loads keeps
		// the list hidden.
		for (ArticleCategoryBean item : mItems) {
			if(item.getItems() == null)		//还有items未下载完则暂不显示
				return;
		}
		
		setLoadingBarVisibility(View.GONE);
		// The adapter is attached here rather than in initListView, so the list appears all at
		// once with every section filled.
		mAdapter.setData(mItems);
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	public void sectionmoreClicked(int index) {
		Bundle bundle = new Bundle();
		bundle.putString("title", mItems.get(index).getCategory());
		bundle.putSerializable("items", mItems.get(index).getItems());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(ArticleCategoryActivity.this, ArticleListActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
	}
	
	private PublisherAdView adView;
}
