/*
 * Pages through a list of articles passed in the launching intent as "items", starting at
 * "position". DetailAdapter builds each page. If an article has no content yet, it fetches the
 * content by id, stores the text and image back on that item, and renders them as HTML in a
 * WebView. Otherwise it renders the stored content straight away. A 320x480 publisher ad is loaded
 * in onCreate. Once it has loaded, the first move to another page swaps the pager for the ad
 * container, and a close button swaps the pager back. Activity results go to the Facebook callback
 * manager, and the ad view follows the pause, resume and destroy lifecycle.
 */
package com.priviria.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.priviria.android.R;
import com.priviria.android.bean.ArticleDetailBean;
import com.priviria.android.bean.ArticleListBean;
import com.priviria.android.global.CertPinning;
import com.priviria.android.global.Constant;
import com.priviria.android.global.GlobalApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONObject;

public class ZqsDetailActivity extends BaseActivity{
	
	ViewPager mViewPager;
	
	DetailAdapter mAdapter;
	
	ArrayList<ArticleListBean> mItems;
	/**
	 * Updated by setPrimaryItem to the page last made primary, starting at -1.
	 */
	int mCurrentPagePosition = -1;
	FrameLayout mShowAdContainer;
	ImageView mCloseAdContainerView;
	
	/**
	 * Set true the first time the ad container is shown and never cleared here, so the ad appears
	 * at most once per activity instance.
	 */
	Boolean mAdShowed = false;
	private PublisherAdView adView;
	private PublisherAdView fullAdView;
	
	/**
	 * Set by the ad listener. The ad container is shown only while this is true.
	 */
	Boolean mReceviedAd = false;
	CallbackManager callbackManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zqsdetail);
		
		Bundle bundle = getIntent().getExtras();
		// getExtras must not be null, and the caller is expected to supply "title", "items" and
		// "position".
		mTitle=bundle.getString("title");
		mItems=(ArrayList<ArticleListBean>)bundle.getSerializable("items");
		mIsShowTitlePic = true;
		mIsShowBackBtn = true;
		mIsShowLoginIcon = false;
		initTitlebar();
		initCallbackManager();
		
		// Bundle.getInt returns 0 when "position" is absent.
		final int pos = bundle.getInt("position");
		
		mViewPager = (ViewPager) findViewById(R.id.item_viewpager);
		mAdapter = new DetailAdapter(this);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		  
		  @Override
		  public void onPageScrollStateChanged(int state) { }
		  
		  @Override
		  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
		  
		  @Override
		  public void onPageSelected(int position) {
		                  
		     // Show the full-page ad once, when the user leaves the starting page
		     if( !mAdShowed && mReceviedAd && pos != position){
		         
		    	Log.d("job", " onPageSelected="+position);
		        mAdShowed = true;
		        
		        mViewPager.setVisibility(View.GONE);
		        mShowAdContainer.setVisibility(View.VISIBLE);

		     }
		  }
		});
		
		// The listener is already attached here. If the pager moves to pos, onPageSelected gets
		// position == pos and skips the ad. mReceviedAd is also still false, so the
		// not-yet-assigned mShowAdContainer is never touched.
		mViewPager.setCurrentItem(pos);
		
		mShowAdContainer = (FrameLayout)findViewById(R.id.showadcontainer);
		mCloseAdContainerView = (ImageView)findViewById(R.id.adContainer_close_imageview);
		mCloseAdContainerView.setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				mShowAdContainer.setVisibility(View.GONE);
				mViewPager.setVisibility(View.VISIBLE);
				
			}
		});
		
		fullAdView = new PublisherAdView(this);
		fullAdView.setAdUnitId("/00000000/AD_UNIT_ID_PLACEHOLDER"); // Provide your ad unit id
		// Fixed 320x480 size in density-independent units.
		AdSize adSize = new AdSize(320, 480); // Declare your desired ad size
		fullAdView.setAdSizes(adSize);

		LinearLayout addcontainer = (LinearLayout) this.findViewById(R.id.adcontainer);
		addcontainer.addView(fullAdView);
		
	     fullAdView.setAdListener(new AdListener() {
	            
	        @Override
	        public void onAdLoaded() {
	         Log.d("job", "onAdLoaded");
	          mReceviedAd = true;
	        }
	            
	        @Override
	        public void onAdFailedToLoad(int errorCode) {
	         Log.d("job", "onAdFailedToLoad  errorCode="+errorCode);
	          // A failed load clears the flag, so the pager is not swapped for the ad container.
	          mReceviedAd = false;
	        }
	     });
	     PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
	     fullAdView.loadAd(adRequest);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the Facebook SDK so the callback registered on LoginManager is
		// invoked. Its handlers do nothing.
		callbackManager.onActivityResult(requestCode, resultCode, data);

	}
	
	private void initCallbackManager(){
		//Facebook
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,
		   new FacebookCallback<LoginResult>() {

				@Override
				public void onError(FacebookException exception) {
				}

				@Override
				public void onSuccess(final LoginResult result) {
				}

				@Override
				public void onCancel() {
				}
		 });
	}

	 /**
	  * The ad views are paused before super.onPause and destroyed before super.onDestroy, and they
	  * resume after super.onResume.
	  */
	 @Override
	  public void onPause() {
	    // adView is never assigned, so only fullAdView gets these lifecycle calls.
	    if (adView != null) {
	      adView.pause();
	    }
	    if(fullAdView != null){
	    	fullAdView.pause();
	    }
	    super.onPause();
	  }

	  @Override
	  public void onResume() {
			new CertPinning(this).execute("https://www.careerboard.example");
			super.onResume();
	    if (adView != null) {
	      adView.resume();
	    }
	    if(fullAdView != null){
	      fullAdView.resume();
	    }
	  }
		 
	  @Override
	  public void onDestroy() {
	    if (adView != null) {
	      adView.destroy();
	    }
	    if(fullAdView != null){
	    	fullAdView.destroy();
	    }
	    super.onDestroy();
	  }
		

	/**
	 * Page objects are the inflated views themselves. destroyItem removes the view from the pager,
	 * and isViewFromObject matches by identity.
	 */
	public class DetailAdapter extends PagerAdapter{
	    
	    Activity context;
	    
	    public DetailAdapter(Activity context){
	        this.context = context;
	    }
	    
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        View pager =  (View)object;
	        ( (ViewPager) container).removeView(pager);
	    }
	        
	    
	    @Override
	    public int getCount() {
	    	
	    	// A missing item list gives an empty pager instead of a crash.
	    	if( mItems == null)
	    		return 0;
	    	else
	    		return mItems.size();
	   
	    }
	    
	    @Override
	    public void setPrimaryItem(ViewGroup container, int position, Object object) {
	    	if(mCurrentPagePosition == position)
	    		return;
	    	mCurrentPagePosition = position;
	    }
	    
	    /**
	     * The page view is inserted at index 0 of the pager and returned as the page key.
	     */
	    @Override
	    public Object instantiateItem(View container, final int pos) {
	        
	    	View v;
			LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.viewpager_zqsdetail, null);
			
			WebView webview = (WebView)v.findViewById(R.id.article_webview);
			TextView titleTextView = (TextView)v.findViewById(R.id.title_textview);
			TextView dateTextView = (TextView)v.findViewById(R.id.date_textview);
			
			ArticleListBean bean = mItems.get(pos);
	       
			// Null content means this article has not been fetched yet. After a fetch the text is
			// stored on the item in mItems, so rebuilding this page later takes the cached branch
			// and sends no request.
			if(bean.getContent() == null){
				
				final String url = "https://www.careerboard.example/api/bastille/"+bean.getId();
		 		
			 	// The loading bar is shared across pages. Each request's onFinish hides it,
			 	// whatever other requests are still running.
			 	setLoadingBarVisibility(View.VISIBLE);
				
			 	AsyncHttpClient client = new AsyncHttpClient();
				client.setTimeout(Constant.TIME_OUT);
				
				client.get(url, new AsyncHttpResponseHandler() {
			    
			        @Override
			        public void onFinish() { 
			           	setLoadingBarVisibility(View.GONE);
			        }
			        
			        @Override 
			        public void onFailure(Throwable error, String content) { 
			        	showTipsDialog(ZqsDetailActivity.this, "Network Error");
			        } 
				    
			        @Override
			        public void onSuccess(final String content) {
			        	
			            try {
			            	JSONObject json = new JSONObject(content);
			            	boolean succ = json.getInt("Status")==0;
			            	if(!succ){
			            		String message = json.getString("Body");
			            		showTipsDialog(ZqsDetailActivity.this,message);
			            		return;
			            	}
			            	
			            	// Body is expected to hold Content and Image. A missing key throws,
			            	// the exception is caught below, and the page's WebView stays empty.
			            	json = json.getJSONObject("Body");
			            	
			            	ArticleDetailBean detail = new ArticleDetailBean();
			            	detail.setContent(json.getString("Content"));
			            	detail.setImage(json.getString("Image"));
			            	
			            	mItems.get(pos).setContent(detail.getContent());
			            	mItems.get(pos).setContentimage(detail.getImage());
			            	
			            	ArticleListBean bean = mItems.get(pos);
			            	
			            	// Uses the image layout only when the image string is non-blank after
			            	// trimming. Otherwise only the text is rendered.
			            	if(mItems.get(pos).getContentimage() != null &&
			            	   mItems.get(pos).getContentimage().trim().length() > 0){
			            			
			            			String imgStr = "<html><head><title></title><style type=\"text/css\">img {height: auto !important; max-width: %s !important; }</style></head><body><div style='text-align:center;'><img style='margin:0 auto;' src='%s'/></div></br><div>%s<div></body></html>";

			            			// "100%" goes in as an argument so that the % is not read as a
			            			// format specifier. With image u and content c the page shows
			            			// an image centred at full width, followed by c.
			            			String data = String.format(imgStr, "100%",bean.getContentimage(), bean.getContent());
						       
			            			// The content is loaded with an explicit base URL, an HTML
			            			// mime type, UTF-8 encoding and an empty history URL.
			            			String baseURL = "blarg://ignored";  
			            			String mimeType = "text/html";  
			            			String encoding = "utf-8";  
			            			String historyURL = ""; 
			            			   
			            			webview.loadDataWithBaseURL( baseURL, data, mimeType, encoding, historyURL );
			            			
			            	}else{
			            			String imgStr = "<html><head><title></title></head><body><div>%s<div></body></html>";
	
			            			String data = String.format(imgStr, bean.getContent());
						       
			            			String baseURL = "blarg://ignored";  
			            			String mimeType = "text/html";  
			            			String encoding = "utf-8";  
			            			String historyURL = ""; 
			            			   
			            			webview.loadDataWithBaseURL( baseURL, data, mimeType, encoding, historyURL );
			            	}
			            	
			            } catch (Exception ex) {
			               ex.printStackTrace();
			              
			            } 
			        }
			     });
			}
			else{
				
				if(bean.getContentimage() != null &&
		           bean.getContentimage().trim().length() > 0){
		            			String imgStr = "<html><head><title></title><style type=\"text/css\">img {height: auto !important; max-width: %s !important; }</style></head><body><div style='text-align:center;'><img style='margin:0 auto;' src='%s'/></div></br><div>%s<div></body></html>";

		            			String data = String.format(imgStr, "100%",bean.getContentimage(), bean.getContent());
					       
		            			String baseURL = "blarg://ignored";  
		            			String mimeType = "text/html";  
		            			String encoding = "utf-8";  
		            			String historyURL = ""; 
		            			   
		            			webview.loadDataWithBaseURL( baseURL, data, mimeType, encoding, historyURL );
		            			
		        }else{
		            			String imgStr = "<html><head><title></title></head><body><div>%s<div></body></html>";

		            			String data = String.format(imgStr,bean.getContent());
					       
		            			String baseURL = "blarg://ignored";  
		            			String mimeType = "text/html";  
		            			String encoding = "utf-8";  
		            			String historyURL = ""; 
		            			   
		            			webview.loadDataWithBaseURL( baseURL, data, mimeType, encoding, historyURL );
		        }
			}
	    	
			
			// Title and date are set from the item immediately, even while its content is still
			// being fetched.
			titleTextView.setText(bean.getArticle());
			dateTextView.setText(bean.getDate());
			
			((ViewPager)container).addView(v, 0);
	        
	        return v;
	    }
	    
	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view==object;
	    }
	    
	    @Override
	    public Parcelable saveState() {
	        // Returning null means the adapter saves no state of its own.
	        return null;
	    }
	    @Override
	    public void restoreState(Parcelable state, ClassLoader loader) {
	    }
	    @Override
	    public void finishUpdate(View container) {
	    }
	        
	    @Override
	    public void startUpdate(View container) {
	        
	    }

	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Sends a View event each time the screen becomes visible.
		GlobalApp.tracker.send(new HitBuilders.EventBuilder().setCategory("View").setLabel(" ArticleDetailActivity").build());
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
}
