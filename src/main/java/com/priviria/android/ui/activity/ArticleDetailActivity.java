/*
 * Pages through a list of articles passed in the launching intent, showing one WebView per page.
 * onCreate reads the title, the article list, the start position and the "fromzqs" flag; the flag
 * sets the title bar options and which endpoint supplies article bodies. DetailAdapter builds each
 * page. An article that already has content renders at once; otherwise its body is fetched,
 * written back into mItems and then rendered. Because content is written back, a page rebuilt
 * later in this activity needs no new request. Title, date and image URL are escaped through
 * htmlText, while the body is inserted as HTML.
 */
package com.priviria.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.priviria.android.R;
import com.priviria.android.bean.ArticleDetailBean;
import com.priviria.android.bean.ArticleListBean;
import com.priviria.android.global.CertChecking;
import com.priviria.android.global.CertPinning;
import com.priviria.android.global.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONObject;

public class ArticleDetailActivity extends BaseActivity{
	ViewPager mViewPager;
	DetailAdapter mAdapter;
	ArrayList<ArticleListBean> mItems;
	/**
	 * Starts at -1 so the first page reported by setPrimaryItem is always recorded.
	 */
	int mCurrentPagePosition = -1;
	/**
	 * getBoolean returns false for a missing key, so intents from ArticleCategoryActivity, which
	 * do not set "fromzqs", count as false.
	 */
	Boolean mIsFromZqs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// CertPinning runs here and again in onResume, so it runs twice on first launch.
		new CertPinning(this).execute("https://www.careerboard.example");
		
		setContentView(R.layout.activity_articledetail);
		
		Bundle bundle = getIntent().getExtras();
		mTitle=bundle.getString("title");
		mItems = (ArrayList<ArticleListBean>)bundle.getSerializable("items");
		mIsFromZqs = bundle.getBoolean("fromzqs");
		if(mIsFromZqs)
		{
			mIsShowTitlePic = true;
			mIsShowBackBtn = true;
		}
		else
			mIsShowTitlePic = false;
		initTitlebar();
		// Defaults to 0 when the key is missing, as with intents from sectionmoreClicked paths
		// that do not set it.
		int position = bundle.getInt("position");
		
		mViewPager = (ViewPager)findViewById(R.id.item_viewpager);
		mAdapter = new DetailAdapter(this);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) { 
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				
			}
		});
		// Called after setAdapter so the pager has pages to move to; the value must lie between 0
		// and mItems.size() - 1.
		mViewPager.setCurrentItem(position);
        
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
	        .setLabel(" ArticleDetailActivity").build());
	}

	@Override
	public void onStop() {
	    super.onStop();
	}

    /**
     * Each page is a view inflated and added in instantiateItem and then used as its own key,
     * which is why isViewFromObject compares by identity.
     */
    public class DetailAdapter extends PagerAdapter {
        Activity context;
        
        public DetailAdapter(Activity context){
        	this.context = context;
        }
        
        @Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// A missing list yields zero pages instead of an exception.
			if(mItems == null)return 0;
			return mItems.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null together with an empty restoreState means the pager keeps no adapter
			// state of its own.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			if(mCurrentPagePosition == position) return;
			
			mCurrentPagePosition = position;
		}
		
		@Override
		public Object instantiateItem(View view, final int position) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.viewpager_articledetail,
					null);
			WebView webview = (WebView) layout.findViewById(R.id.article_webview);
			// position is final because the network callback below uses it to find the same
			// article after the response arrives.
			final ArticleListBean item = mItems.get(position);
			if (item.getContent()!=null) {
				// The image block is used only for a non-blank URL containing png, gif, jpg, jpeg
				// or JPG. The check is case-sensitive, so "pic.PNG" falls back to the text-only
				// layout.
				if(item.getContentimage() != null && 
						item.getContentimage().trim().length() > 0 && 
						(item.getContentimage().contains("png") || 
						item.getContentimage().contains("gif") ||
						item.getContentimage().contains("jpg") ||
						item.getContentimage().contains("jpeg") ||
						item.getContentimage().contains("JPG")))
					webview.loadDataWithBaseURL("blarg://ignored", String.format("<html><head><title></title><style type=\"text/css\">img {height: auto !important; max-width: %s !important; }</style></head><body><div style='font-size:18pt;'>%s</div><div style='font-size:10pt;'>%s</div></br><div style='text-align:center;'><img style='margin:0 auto;' src='%s' onerror=\"this.style.display='none';\"/></div></br><div>%s<div></body></html>", "100%", htmlText(item.getArticle()), htmlText(item.getDate()), htmlText(item.getContentimage()), item.getContent()), "text/html", "utf-8", "");
				else
					webview.loadDataWithBaseURL("blarg://ignored", String.format("<html><head><title></title></head><body><div style='font-size:18pt;'>%s</div><div style='font-size:10pt;'>%s</div><div>%s<div></body></html>", htmlText(item.getArticle()), htmlText(item.getDate()), item.getContent()), "text/html", "utf-8", "");
			} else {
				// The flag picks the endpoint, and the article id is appended to it.
				String url = "";
				if(mIsFromZqs)
					url = "https://www.careerboard.example/api/bastille/" + item.getId();
				else
					url = "https://www.careerboard.example/api/news/" + item.getId();
				
				// A CertChecking task is started on the body URL just before it is fetched.
				new CertChecking().execute(url);
				
				setLoadingBarVisibility(View.VISIBLE);
				AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(Constant.TIME_OUT);
                client.get(url,new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String ref) {
						// Detail failures show a dialog and are not retried.
						showTipsDialog(ArticleDetailActivity.this, "Network Error");
					}

					@Override
					public void onFinish() {
						setLoadingBarVisibility(View.GONE);
					}

					@Override
					public void onSuccess(String ref) {
						try {
							JSONObject jsonObject = new JSONObject(ref);
							
							if (jsonObject.getInt("Status") != 0) {
								// On a non-zero Status, Body is read as a message string rather
								// than an object.
								String message = jsonObject.getString("Body");
								// 弹出提示框
								showTipsDialog(ArticleDetailActivity.this, message);
								return;
							} else {
								JSONObject jsonObjectBody = jsonObject.getJSONObject("Body");
								
								ArticleDetailBean detailItem = new ArticleDetailBean();
								detailItem.setContent(jsonObjectBody.getString("Content"));
								detailItem.setImage(jsonObjectBody.getString("Image"));
								
								// Writing the body and image back into the shared list makes the
								// cached-content branch above serve this page next time.
								mItems.get(position).setContent(detailItem.getContent());
								mItems.get(position).setContentimage(detailItem.getImage());
								ArticleListBean item = mItems.get(position);
								String html = "";
								if(mItems.get(position).getContentimage() != null && 
										mItems.get(position).getContentimage().trim().length() > 0 && 
										(mItems.get(position).getContentimage().contains("png") || 
										mItems.get(position).getContentimage().contains("gif") ||
										mItems.get(position).getContentimage().contains("jpg") ||
										mItems.get(position).getContentimage().contains("jpeg") ||
										mItems.get(position).getContentimage().contains("JPG")))
								{
									// "100%" is passed as a %s argument so the percent sign is not
									// parsed as a format specifier; onerror hides the image if it
									// fails to load.
									html = String.format("<html><head><title></title><style type=\"text/css\">img {height: auto !important; max-width: %s !important; }</style></head><body><div style='font-size:18pt;'>%s</div><div style='font-size:10pt;'>%s</div></br><div style='text-align:center;'><img style='margin:0 auto;' src='%s' onerror=\"this.style.display='none';\"/></div></br><div>%s<div></body></html>", "100%", htmlText(item.getArticle()), htmlText(item.getDate()), htmlText(item.getContentimage()), item.getContent());
									webview.loadDataWithBaseURL("blarg://ignored", html, "text/html", "utf-8", "");
								}
								else
								{
									html = String.format("<html><head><title></title></head><body><div style='font-size:18pt;'>%s</div><div style='font-size:10pt;'>%s</div><div>%s<div></body></html>", htmlText(item.getArticle()), htmlText(item.getDate()), item.getContent());
									webview.loadDataWithBaseURL("blarg://ignored", html, "text/html", "utf-8", "");
								}
								// Logs the complete generated page with an empty tag.
								Log.d("", "blarg url : " + html);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}});
			}
			
			((ViewPager) view).addView(layout, 0);
			return layout;
		}
    }
    
	/**
	 * Null passes through unchanged, and String.format then prints it as the text "null".
	 */
	private static String htmlText(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}
    
	private PublisherAdView adView;
}
