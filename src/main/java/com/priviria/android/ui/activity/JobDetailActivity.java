/*
 * Shows a set of jobs one per page in a swipeable pager and lets the user save, share, apply for,
 * call or message about the job on screen. In onCreate the backing data is taken from the global
 * app object: search and company-other-jobs origins use a sectioned JobBean addressed through
 * section/row index paths, and every other origin uses a flat list. DetailAdapter builds each page
 * in instantiateItem, which downloads the full job detail, merges it into the shared list bean and
 * renders it in a WebView. setPrimaryItem records the visible page in mCurrentPagePosition, which
 * the apply button and getCurItem read, and it also counts page changes to trigger an interstitial
 * ad. For the search origin, reaching the last page downloads the next search page and appends it.
 */
package com.priviria.android.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comscore.analytics.comScore;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.priviria.android.R;
import com.priviria.android.adapter.GroupBaseAdapter.IndexPath;
import com.priviria.android.bean.JobBean;
import com.priviria.android.bean.JobDetailItemBean;
import com.priviria.android.bean.JobListItemBean;
import com.priviria.android.global.CertChecking;
import com.priviria.android.global.CertPinning;
import com.priviria.android.global.Constant;
import com.priviria.android.global.GlobalApp;
import com.priviria.android.utility.LinkifyCompat;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobDetailActivity extends ShareActivity {
	/**
	 * Template for the Description tab. Its single %s receives the raw description. String.format
	 * would read any other percent sign in this text as a specifier, so the template must contain
	 * no other percent signs.
	 */
	public static final String dsp_html ="<html><head><title></title></head><body><div >%s<div></br></br></body></html>";
	/**
	 * Values of mIsRequestLogin. They record which action userLogined should resume after a login.
	 * NOTHING means no action is pending.
	 */
	public final static int REQUESTLOGINT_NOTHING = 0;
	public final static int REQUESTLOGINT_SAVEJOB = 1;
	public final static int REQUESTLOGINT_APPLYJOB = 2;
	
	
	public final static int SAVEJOB_WAIT_LOGINRETURN = 10;
	public final static int APPLYJOB_WAIT_LOGINRETURN = 11;
	
	/**
	 * Pager that holds one job per page. DetailAdapter supplies its pages.
	 */
	ViewPager mViewPager;
	DetailAdapter mAdapter;

	/**
	 * Flat job list, used when mFromWhere is neither the search origin nor the company-other-jobs
	 * origin. Page positions index into it directly.
	 */
	List<JobListItemBean> mItems;
	/**
	 * Sectioned job list shared through the global app. A page position maps to a section and row
	 * through getIndexPath, and downloadSearchData appends later search pages to it.
	 */
	JobBean mJobBean;
	/**
	 * Search filters that getUrl turns into a query. It is only set for the search origin, so
	 * getUrl returns null for every other origin.
	 */
	HashMap<String, String> mSearchCondition;
	/**
	 * Section and row of the job that was tapped in the list. onCreate converts them into the
	 * starting page position.
	 */
	int mCurRow;
	int mCurSection;
	TextView mApplyTextView;
	/**
	 * Number of the search page most recently requested. It is increased before each download and
	 * decreased again when that download fails, so the same page number is requested next time.
	 */
	int mPage;
	/**
	 * Position of the visible page. It stays -1 until the pager first calls setPrimaryItem.
	 */
	int mCurrentPagePosition=-1;
	/**
	 * Constant.FROM_* value taken from the "from" extra. It chooses the data source and which
	 * buttons each page shows.
	 */
	int mFromWhere;
	/**
	 * Page views currently alive, keyed by position. instantiateItem adds them and destroyItem
	 * removes them.
	 */
	private HashMap<Integer, View> mViews = new HashMap<Integer, View>();
	/**
	 * Saved state that the last save tap asked for. afterSavedJob applies it to the bean and to
	 * the icon.
	 */
	boolean mIsSavedJob;
	int mIsRequestLogin=REQUESTLOGINT_NOTHING;
	/**
	 * Job ref kept while a save waits for the user to log in. userLogined passes it on to the save
	 * or apply request.
	 */
	String mSavedJobRef=null;
	/**
	 * Save icon that was last tapped. afterSavedJob swaps its image.
	 */
	ImageView mSavedJobImageView;
	ImageView mShareImageView;
	/**
	 * Page position of the last save tap. afterSavedJob uses it to find the bean.
	 */
	int mSavedPos;
	int mfinishUpdateCount=0;
	boolean misFirstCalled = true;
	/**
	 * Size of the last downloaded search page. On the first page it comes from the list screen. A
	 * value below Constant.PAGE_SIZE tells instantiateItem that no further page exists.
	 */
	int mLastDownloadItemsSize=0;
    /**
     * Interstitial ad. setPrimaryItem loads it every few page changes, and the listener shows it
     * as soon as it has loaded.
     */
    private PublisherInterstitialAd interstitialAd;
    /**
     * Number of page changes since the interstitial was last loaded. setPrimaryItem resets it.
     */
    int count = 0;
    /**
     * Contact and WhatsApp number of the job on screen when the apply button was tapped. The
     * dialog's Call and WhatsApp choices read them later, inside their callbacks.
     */
    private String contact = null;
    private String whatsapp = null;
    /**
     * Banner ad created in onCreate. The pause, resume and destroy callbacks drive it, so they
     * rely on onCreate having built it.
     */
    private PublisherAdView adView;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        // The no-title window feature must be requested before any content is set, so this call
        // comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
        // Runs the CertPinning task against the API host. onResume runs it again on every resume.
        CertPinning certPinning = new CertPinning(this);
        certPinning.execute("https://www.listings.example");
		setContentView(R.layout.activity_jobdetail);
	    // Create an ad.
	    interstitialAd = new PublisherInterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		// Set the AdListener.
	    interstitialAd.setAdListener(new InterstitialAdListener());
		// Title-bar settings are assigned before initTitlebar is called.
		mTitle="Job Detail";
		mIsShowLoginIcon=false;
		mIsShowTitlePic=false;
	    initTitlebar();
		initShare();
		Bundle extras = getIntent().getExtras();
		mFromWhere = extras.getInt("from");
		int position=0;
		// Sectioned origins take the global JobBean and turn the tapped section and row into a
		// flat page position. The search origin also restores the page number, the last page size
		// and the filters, so that further pages can be loaded.
		if(mFromWhere==Constant.FROM_JOBSEARCHLIST || mFromWhere==Constant.FROM_COMPANYOTHERJOBSLIST){
			mJobBean=mGblApp.getJobBean();
			mCurSection = extras.getInt("section");
			mCurRow = extras.getInt("row");
			position=mJobBean.getPosition(mCurSection, mCurRow);
			if (mFromWhere == Constant.FROM_JOBSEARCHLIST) {
				mPage = extras.getInt("page");
				mLastDownloadItemsSize = extras.getInt("mLastDownloadItemsSize");
				mSearchCondition = mGblApp.getSearchCondition();
			}
		}else{
			// Other origins receive a flat list from the global app and the start position
			// directly in the extras.
			mItems = mGblApp.getJobDetailData();
			position = extras.getInt("position");
		}
		mApplyTextView = (TextView)findViewById(R.id.titlebar_apply_textview);
		mApplyTextView.setVisibility(View.VISIBLE);
		mApplyTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Only these four origins react to the apply tap; for any other origin the tap
					// does nothing.
					if (mFromWhere==Constant.FROM_JOBSEARCHLIST || mFromWhere==Constant.FROM_COMPANYOTHERJOBSLIST || mFromWhere==Constant.FROM_HOTJOBSLIST || mFromWhere == Constant.FROM_MYCLIPBOARD) {
						// The job on the visible page supplies the fields that the application
						// screen receives in this bundle.
						final JobListItemBean bean=getBean(mCurrentPagePosition);
						final Bundle bundle = new Bundle();
						bundle.putString("jobref", bean.getRef());
						bundle.putString("jobtitle", bean.getTitle());
						bundle.putString("jobcompany", bean.getCompany());
						bundle.putString("jobsalary", bean.getSalary());
						bundle.putString("joblocation", bean.getLocation());
						// These values are kept in fields so the dialog callback, which runs
						// later, reads the numbers captured by this tap.
						contact = bean.getContact();
						whatsapp = bean.getWhatsapp();
                        // A missing contact, or one shorter than three characters, skips the
                        // dialog. A logged-in user goes to NewApplicationActivity and any other
                        // user to EmailApplicationActivity.
                        if (contact == null || contact.length() < 3) {
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.setClass(JobDetailActivity.this, mGblApp.isUserLogined() ? NewApplicationActivity.class : EmailApplicationActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.tab_slide_left_in,
                                    R.anim.tab_slide_left_out);
                        } else {
                            // "Call" is always offered, because contact has at least three
                            // characters here. "Whatsapp" is added only when both whatsapp and
                            // contact are non-empty. For example, contact "23456789" with whatsapp
                            // "" gives two items, and with whatsapp "91234567" it gives three.
                            String[] applylist = new String[]{"Apply Now", "Call"};

                            if (bean.getWhatsapp().equals("")) {
                                applylist = new String[]{"Apply Now", "Call"};
                            } else if (!bean.getWhatsapp().equals("") && !bean.getContact().equals("")) {
                                applylist = new String[]{"Apply Now", "Call", "Whatsapp"};
                            } else if (bean.getContact().equals("")) {
                                applylist = new String[]{"Apply Now", "Call"};
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(JobDetailActivity.this).setTitle("Job Apply")
                                    .setNegativeButton("Cancel", null).setItems(applylist, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // which is the index of the chosen item in applylist,
                                            // so the order of that array must match these
                                            // branches: 0 Apply Now, 1 Call, 2 Whatsapp.
                                            if (which == 0) {
                                                Intent intent = new Intent();
                                                intent.putExtras(bundle);
                                                intent.setClass(JobDetailActivity.this, mGblApp.isUserLogined() ? NewApplicationActivity.class : EmailApplicationActivity.class);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.tab_slide_left_in,
                                                        R.anim.tab_slide_left_out);
                                            } else if (which == 1) {
                                                // Without the CALL_PHONE permission, this branch
                                                // only requests it with request code 1 and starts no
                                                // call.
                                                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                                                        Manifest.permission.CALL_PHONE)
                                                        != PackageManager.PERMISSION_GRANTED) {
                                                    ActivityCompat.requestPermissions(JobDetailActivity.this,
                                                            new String[]{Manifest.permission.CALL_PHONE},
                                                            1);

                                                } else {
                                                    // ACTION_CALL places the call directly to the
                                                    // captured contact number instead of opening the
                                                    // dialer.
                                                    Intent in = new Intent(Intent.ACTION_CALL);
                                                    in.setData(Uri.parse("tel:" + contact));
                                                    startActivity(in);
                                                }

                                            } else if (which == 2) {
                                                // Opens the WhatsApp send link for the number
                                                // prefixed with 852, with an empty text, and
                                                // restricts the intent to the WhatsApp package. If
                                                // no app can handle it, startActivity throws and the
                                                // catch shows a toast instead.
                                                Intent sendIntent = new Intent("android.intent.action.VIEW");

                                                String text = "";
                                                String url = "http://api.whatsapp.com/send?phone=852" + whatsapp + "&text=" + text;

                                                sendIntent.setData(Uri.parse(url));
                                                sendIntent.setPackage("com.whatsapp");
                                                try {
                                                    startActivity(sendIntent);
                                                } catch (Exception e) {
                                                    Toast.makeText(getApplicationContext(), "You are not installed Whatsapp", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    });
                            builder.show();
                        }
					}
				}
		});
		mViewPager=(ViewPager)findViewById(R.id.item_viewpager);
		mAdapter=new DetailAdapter(this);
		mViewPager.setAdapter(mAdapter);
		// Every callback here is empty. The visible page is tracked in
		// DetailAdapter.setPrimaryItem instead.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Jumps to the job that was tapped in the list.
		mViewPager.setCurrentItem(position);
		// Creates the banner in code, adds it to the container in the layout and requests an ad
		// right away.
		adView = new PublisherAdView(this);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		adView.setAdSizes(AdSize.SMART_BANNER);
        // Add the AdView to the banner container.
        LinearLayout layout = (LinearLayout) findViewById(R.id.adbannercontainer);
        layout.addView(adView);
		adView.loadAd(new PublisherAdRequest.Builder().build());
	}
	@Override
    public void onStart() {
        super.onStart();
        // Sends a View event to the analytics tracker each time the activity becomes visible.
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder().setCategory("View").setLabel(" JobDetailActivity");
        GlobalApp.tracker.send(event.build());
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // Pauses the banner before the activity pauses. onResume resumes it after the activity
        // resumes.
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Reruns the CertPinning task on every resume, not only at creation.
        CertPinning certPinning = new CertPinning(this);
        certPinning.execute("https://www.listings.example");
        super.onResume();
        adView.resume();
    }

		/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}
	@Override
	public void userLogined(){
		super.userLogined();
		if(mIsRequestLogin==REQUESTLOGINT_SAVEJOB && mGblApp.getCurrentUser().isLogined()){
			if(mSavedJobRef!=null){
				// The pending state is cleared before acting, so a later login does not repeat the
				// action. A resumed save always passes true.
				mIsRequestLogin=REQUESTLOGINT_NOTHING;
				savejobHandle(mSavedJobRef, true);
			}
		}else if(mIsRequestLogin==REQUESTLOGINT_APPLYJOB && mGblApp.getCurrentUser().isLogined()){
			mIsRequestLogin=REQUESTLOGINT_NOTHING;
			// For a pending apply, the job ref comes from mSavedJobRef.
			applyjobHandle(mSavedJobRef);
		}
	}
	@Override
	public void afterSavedJob(String res){
		JobListItemBean bean=getBean(mSavedPos);
		if(mIsSavedJob){
			bean.setSaved("true");
			mSavedJobImageView.setImageResource(R.drawable.btn_save_job_on_56x56);
		}else{
			bean.setSaved("false");
			mSavedJobImageView.setImageResource(R.drawable.btn_save_job_off_56x56);
		}
	}
	@Override
	protected JobListItemBean getCurItem(){
		JobListItemBean bean;
		if (mFromWhere == Constant.FROM_JOBSEARCHLIST || mFromWhere == Constant.FROM_COMPANYOTHERJOBSLIST) {
			IndexPath indexPath = mJobBean.getIndexPath(mCurrentPagePosition);
			int section = indexPath.getSection();
			int row = indexPath.getRow();
			bean=mJobBean.sectionItems.get(section).subitems.get(row);
			bean.setDate(mJobBean.sectionItems.get(section).getDate());
		}else{
			bean=mItems.get(mCurrentPagePosition);
		}
		return bean;
	}
	
	/**
	 * Records an Apply click with comScore, runs CertChecking on the apply URL, then sends a GET.
	 * On success it shows the response's Body text in a dialog. A failure is only logged.
	 */
	public void applyjobHandle(final String jobRef){
        HashMap<String, String> clickParams = new HashMap<String, String>();
        clickParams.put("btn_name", "Apply");

        comScore.hidden(clickParams);
		
		// The first %s takes the job ref and the second takes the current user's token.
		final String applyUrl=String.format("https://www.listings.example/api/jobs/apply/%s?token=%s", jobRef, mGblApp.getCurrentUser().getToken());
		Log.d("job", " apply job ref=" + jobRef);

        CertChecking certChecking = new CertChecking();
        certChecking.execute(applyUrl);


		setLoadingBarVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TIME_OUT);
        client.get(applyUrl, new AsyncHttpResponseHandler() {
            // onFinish runs after both success and failure, so the loading bar is hidden either
            // way.
            public void onFinish() {
                setLoadingBarVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable t, String str) {
                Log.d("job", "download fail ref=" + str);
            }

            @Override
            public void onSuccess(String raw) {

                try {
                    // A response without Body throws JSONException. It is only printed, and no
                    // dialog appears.
                    JSONObject json = new JSONObject(raw);
                    String msg = json.getString("Body");
                    showTipsDialog(JobDetailActivity.this, msg);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
	}

	/**
	 * Only the search origin resolves through index paths here. The company-other-jobs origin
	 * never calls this, because instantiateItem wires the other-jobs link only for the remaining
	 * origins.
	 */
	private String getCompanyRef(int position){
		final JobListItemBean bean;
		if (mFromWhere == Constant.FROM_JOBSEARCHLIST) {
			IndexPath indexPath = mJobBean.getIndexPath(position);
			int section = indexPath.getSection();
			int row = indexPath.getRow();
			bean = mJobBean.sectionItems.get(section).subitems.get(row);
		}else{
			bean=mItems.get(position);
		}
		return bean.getCompanyref();
	}
	/**
	 * Resolves a page position to the bean stored in whichever source is active. It returns that
	 * same object, so setters called on the result change the shared list.
	 */
	private JobListItemBean getBean(int position){
		final IndexPath indexPath;
		JobListItemBean bean;
		if (mFromWhere == Constant.FROM_JOBSEARCHLIST || mFromWhere == Constant.FROM_COMPANYOTHERJOBSLIST) {
			indexPath = mJobBean.getIndexPath(position);
			int section = indexPath.getSection();
			int row = indexPath.getRow();
			bean = mJobBean.sectionItems.get(section).subitems.get(row);
		}else{
			bean=mItems.get(position);
		}
		return bean;
	}
	/**
	 * Copies the downloaded detail fields into the list bean at this position. The date is filled
	 * only when the list bean has none, so a date that came from the list is kept.
	 */
	private void modifyJobListItemBen(int position, JobDetailItemBean detailBean){
		if (mFromWhere == Constant.FROM_JOBSEARCHLIST || mFromWhere == Constant.FROM_COMPANYOTHERJOBSLIST) {
			IndexPath indexPath = mJobBean.getIndexPath(position);
			int section = indexPath.getSection();
			int row = indexPath.getRow();
			JobListItemBean bean=mJobBean.sectionItems.get(section).subitems.get(row);
			bean.setDescription(detailBean.getDescription());
			bean.setRelevantworkingexp(detailBean.getRelevantworkingexp());
			bean.setTotalworkingexp(detailBean.getTotalworkingexp());
			bean.setQualification(detailBean.getQualification());
			bean.setJobnature(detailBean.getJobnature());
			bean.setJobtype(detailBean.getJobtype());
			bean.setSalary(detailBean.getSalary());
			bean.setCompanyref(detailBean.getCompanyref());
			bean.setContact(detailBean.getContact());
			bean.setWhatsapp(detailBean.getWhatsapp());
			bean.setLocation(detailBean.getLocation());
			if (bean.getDate()==null) {
				bean.setDate(detailBean.getDate());
			}
			mJobBean.sectionItems.get(section).subitems.set(row, bean);
		}else{
			JobListItemBean bean=mItems.get(position);
			bean.setDescription(detailBean.getDescription());
			bean.setRelevantworkingexp(detailBean.getRelevantworkingexp());
			bean.setTotalworkingexp(detailBean.getTotalworkingexp());
			bean.setQualification(detailBean.getQualification());
			bean.setJobnature(detailBean.getJobnature());
			bean.setJobtype(detailBean.getJobtype());
			bean.setSalary(detailBean.getSalary());
			bean.setContact(detailBean.getContact());
			bean.setWhatsapp(detailBean.getWhatsapp());
			bean.setLocation(detailBean.getLocation());
			bean.setCompanyref(detailBean.getCompanyref());
			if (bean.getDate()==null) {
				bean.setDate(detailBean.getDate());
			}
			mItems.set(position, bean);
		}
	}

    /**
     * Downloads one search page, turns each entry into a JobListItemBean and appends them to
     * mJobBean as a new JobBean. notifyDataSetChanged then lets getCount return the larger total.
     */
    private void downloadSearchData(String url){
        Log.d("test","downloadSearchData url : "+url);
        // A null url, which getUrl returns when no filters are set, sends no request at all.
        if (url == null) {
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TIME_OUT);
        client.get(url, new AsyncHttpResponseHandler() {
            public void onFinish() {

            }

            @Override
            public void onFailure(Throwable t, String str) {
                Log.d("hlj", "download fail ref=" + str);
                mPage--; // the last page asks for the failed page again
            }

            @Override
            public void onSuccess(String raw) {
                // Entity text is replaced in the raw response before parsing: "&amp;" becomes a
                // space, the numeric codes become "(", ")" and "$", and "&nbsp;" becomes a space.
                raw = raw.replace("&amp;", " ");
                raw = raw.replace("#40;", "(");
                raw = raw.replace("#41;", ")");
                raw = raw.replace("#36;", "$");
                raw = raw.replace("&nbsp;", " ");

                ArrayList<JobListItemBean> items = new ArrayList<JobListItemBean>();

                JSONArray arr = null;
                try {

                    JSONObject json = new JSONObject(raw);

                    int status = json.getInt("Status");
                    // A non-zero Status rolls the page number back and appends nothing.
                    if (status != 0) {
                        Log.d("hlj", "download fail ref=" + raw);
                        mPage--;
                        return;
                    }
                    arr = json.getJSONArray("Body");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject job = (JSONObject) arr.opt(i);
                        JobListItemBean itemBean = new JobListItemBean();
                        itemBean.setTitle(job.getString("Title"));
                        itemBean.setRef(job.getString("Id"));
                        itemBean.setCompany(job.getString("Company"));
                        itemBean.setPriority(job.getString("Priority"));
                        itemBean.setDate(job.getString("Date"));
                        itemBean.setSaved(job.getString("Saved"));
                        itemBean.setContact(job.getString("Tel"));
                        itemBean.setWhatsapp(job.getString("WhatsApp"));
                        itemBean.setSalary(job.getString("Salary"));
                        itemBean.setLocation(job.getString("Location"));

                        items.add(itemBean);
                    }

                } catch (JSONException e) {
                    // The items parsed before the failing entry are still appended. For example,
                    // if the sixth entry lacks "WhatsApp", five items are added and
                    // mLastDownloadItemsSize becomes 5.
                    Log.d("eastweek", "jsonexception=" + e);

                    e.printStackTrace();
                }
                // A page with fewer than Constant.PAGE_SIZE items makes the next check at the last
                // page show "No More Data" instead of downloading.
                mLastDownloadItemsSize = items.size();
                JobBean bean = new JobBean();
                bean.ConstructBen(items);
                mJobBean.addObject(bean);
                mAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Builds the search query from the page size, mPage and every filter that is present; keys
     * whose value is null are left out. Only keyword is URL-encoded, and the other values are
     * appended as they are. For example, page 3 with keyword "sales manager" and company "C1"
     * gives count=PAGE_SIZE&page=3&keyword=sales%20manager&company=C1.
     */
    private String getUrl(){
		if(mSearchCondition==null){
			return null;
		}
        // mPage is read at call time, so callers increase it before calling this.
        String url=String.format("https://www.listings.example/api/jobs/search?count=%d&page=%d", Constant.PAGE_SIZE, mPage);
        
		String keyword=mSearchCondition.get("keyword");
		if(keyword!=null)
			url+="&keyword="+Uri.encode(keyword);
			
		String jobnature=mSearchCondition.get("jobnature");
		if(jobnature!=null)
			url+="&jobnature="+jobnature;
		
		String jobnature2=mSearchCondition.get("jobnature2");
		if(jobnature2!=null)
			url+="&jobnature2="+jobnature2;				

		String jobnature3=mSearchCondition.get("jobnature3");
		if(jobnature3!=null)
			url+="&jobnature3="+jobnature3;
		
		String industry=mSearchCondition.get("industry");
		if(industry!=null)
			url+="&industry="+industry;	
		
		String industry2=mSearchCondition.get("industry2");
		if(industry2!=null)
			url+="&industry2="+industry2;
		
		String industry3=mSearchCondition.get("industry3");
		if(industry3!=null)
			url+="&industry3="+industry3;	
		
		String function=mSearchCondition.get("function");
		if(function!=null)
			url+="&function="+function;
		
		String qualification=mSearchCondition.get("qualification");
		if(qualification!=null)
			url+="&qualification="+qualification;
							
		String jobtype=mSearchCondition.get("jobtype");
		if(jobtype!=null)
			url+="&jobtype="+jobtype;

		String parttime=mSearchCondition.get("parttime");
		if(parttime!=null)
			url+="&parttime="+parttime;

		String company=mSearchCondition.get("company");
		if(company!=null)
			url+="&company="+company;

		return url;

	}
	/**
	 * Supplies the pager's pages. The page view itself is the key object, which is why
	 * isViewFromObject compares them by identity.
	 */
	public class DetailAdapter extends PagerAdapter {

		Activity context;

		public DetailAdapter(Activity context) {
			this.context = context;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {			
			// Returns 0 while the active source is null. Otherwise it returns the JobBean total or
			// the list size.
			if(mFromWhere==Constant.FROM_JOBSEARCHLIST || mFromWhere==Constant.FROM_COMPANYOTHERJOBSLIST){
				if(mJobBean==null){
					return 0;
				}
				return mJobBean.getTotalcount();
			}else{
				if(mItems==null){
					return 0;
				}
				return mItems.size();
			}
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			if (mCurrentPagePosition==position) {
				return;
			}

            // Every fourth page change loads an interstitial. count moves 0→1, 1→2 and 2→3 on the
            // first three changes, and the fourth change finds 3, loads the ad and resets count to
            // 0. The first page shown counts as a change, because the position starts at -1.
            if (count == 3) {
                interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
                count = 0;
            } else {
                count++;
            }
			// The position is stored before the lookup, so the apply button and getCurItem see the
			// new page.
			mCurrentPagePosition = position;
			final JobListItemBean bean;
			if (mFromWhere == Constant.FROM_JOBSEARCHLIST || mFromWhere == Constant.FROM_COMPANYOTHERJOBSLIST) {
				IndexPath indexPath = mJobBean.getIndexPath(position);
				int section = indexPath.getSection();
				int row = indexPath.getRow();
				bean = mJobBean.sectionItems.get(section).subitems.get(row);
			}else{
				if (mItems != null) {
					bean = mItems.get(position);
				}else{
					bean = null;
				}
			}

            // Reports a hidden event and a view event to comScore, both named after the job ref.
            if (bean != null) {
                HashMap<String, String> clickParams = new HashMap<String, String>();
                clickParams.put("name", "jm.search.detail." + bean.getRef());

                comScore.hidden(clickParams);

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("name", "jm.search.detail." + bean.getRef());
                comScore.view(params);
            }

		}

		@Override
		public Object instantiateItem( View container, final int position) {
			final JobListItemBean bean;
			final int section;
			int row;
			if (mFromWhere == Constant.FROM_JOBSEARCHLIST || mFromWhere == Constant.FROM_COMPANYOTHERJOBSLIST) {
				IndexPath indexPath = mJobBean.getIndexPath(position);
				section = indexPath.getSection();
				row = indexPath.getRow();		
				bean = mJobBean.sectionItems.get(section).subitems.get(row);
			}else{
				// The flat list has no sections. This value is not used further for these origins.
				section=0;
				bean=mItems.get(position);
			}
			
	        LayoutInflater inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
	        View layout = inflater.inflate(R.layout.viewpager_jobdetail, null);
			final String jobRef=bean.getRef();
			TextView title = (TextView) layout.findViewById(R.id.detail_jobtitle_textview);
			TextView company = (TextView) layout.findViewById(R.id.detail_company_textview);
			final TextView date = (TextView) layout.findViewById(R.id.detail_date_textview);
			title.setText(bean.getTitle());
			company.setText(bean.getCompany());
			// The date shown first comes from the section header or the list item. A successful
			// detail download replaces it.
			if (mFromWhere == Constant.FROM_JOBSEARCHLIST || mFromWhere == Constant.FROM_COMPANYOTHERJOBSLIST) {
				date.setText(mJobBean.sectionItems.get(section).getDate());
			}else{
				date.setText(mItems.get(position).getDate());
			}

			// The save toggle is wired for every origin except the clipboard. Its icon shows "on"
			// only when the bean's saved flag is "true".
			if(mFromWhere!=Constant.FROM_MYCLIPBOARD){
				ImageView saveImageView = (ImageView) layout.findViewById(R.id.detail_save_imageview);
				if(jobRef!=null && bean.getSaved().equals("true")){
					saveImageView.setImageResource(R.drawable.btn_save_job_on_56x56);
				}
				saveImageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// These fields carry the tapped icon, the requested state and the position
						// to afterSavedJob.
						mSavedJobImageView=(ImageView)v;
						final JobListItemBean bean=getBean(position);
						boolean saved=bean.getSaved().equals("true");
						mIsSavedJob=!saved;
						mSavedPos=position;

						// A logged-out user is sent to log in first. The ref and the pending state
						// let userLogined resume the save.
						if(!mGblApp.getCurrentUser().isLogined() ){
							mSavedJobRef=jobRef;
							mIsRequestLogin=REQUESTLOGINT_SAVEJOB;
							login();
							return;
						}
						if(saved){
							savejobHandle(jobRef, false);
						}else{
							savejobHandle(jobRef, true);
						}
						return;
					}
				});
			}

			final RelativeLayout moreLayout=(RelativeLayout)layout.findViewById(R.id.detail_more_layout);
			ImageView moreImageView = (ImageView) layout.findViewById(R.id.detail_more_imageview);
			moreImageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Toggles the more menu between VISIBLE and INVISIBLE and switches the icon to
					// match.
					if(moreLayout.getVisibility()==View.VISIBLE){
						moreLayout.setVisibility(View.INVISIBLE);
						((ImageView)v).setImageResource(R.drawable.btn_add_off_56x56);
					}else{
						moreLayout.setVisibility(View.VISIBLE);
						((ImageView)v).setImageResource(R.drawable.btn_add_on);					
					}
				}
			});
			// Not wired for the company-other-jobs origin. Elsewhere it opens JobListActivity
			// filtered by this job's company, storing the filter both in the global app and in the
			// intent.
			if(mFromWhere != Constant.FROM_COMPANYOTHERJOBSLIST){	
				TextView otherJob = (TextView) layout.findViewById(R.id.detail_otherjob_textview);
				otherJob.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						moreLayout.setVisibility(View.INVISIBLE);
						String companyref=getCompanyRef(position);
						HashMap<String, String> searchCondition=new HashMap<String, String>();
						searchCondition.put("company", companyref);
						mGblApp.setSearchCondition(searchCondition);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();  
						bundle.putSerializable("searchcondition", searchCondition);
						intent.putExtras(bundle);
						intent.setClass(JobDetailActivity.this,  JobListActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
						return; 
					}
				});
			}			
		    TextView shareTextView = (TextView) layout.findViewById(R.id.detail_share_textview);
		    shareTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					moreLayout.setVisibility(View.INVISIBLE);
					// Closes the more menu before starting the share.
					startSharen();
					return;										
				}
			});

	        final WebView webView = (WebView) layout.findViewById(R.id.detail_content_webview);
	        // Records the page in mViews before adding it to the pager.
	        mViews.put(position, layout);
	        ((ViewPager) container).addView(layout, 0);

            // The detail is fetched each time a page is built, including when a page that was
            // destroyed is built again.
            String url = "https://www.listings.example/api/jobs/view2/" + bean.getRef();

	        Log.d("hlj", "Job From "+mFromWhere);
	        Log.d("hlj", "jobdetail url=" + url);
            CertChecking certChecking = new CertChecking();
            certChecking.execute(url);

			// The apply button is hidden for application history. Nothing in this class makes it
			// visible again for the rest of the activity.
			if(mFromWhere==Constant.FROM_APPLICATIONHISTORY){
				mApplyTextView.setVisibility(View.GONE);
			}
			AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(Constant.TIME_OUT);
            client.get(url, new AsyncHttpResponseHandler() {
                // Failures are ignored. The page keeps the list data and whatever the Description
                // tab loaded from it.
                public void onFinish() {
                }

                @Override
                public void onFailure(Throwable t, String str) {

                }

                @Override
                public void onSuccess(String raw) {
                    JobDetailItemBean detailBean = null;

                    JSONObject json = null;
                    try {
                        json = new JSONObject(raw);

                        int status = json.getInt("Status");
                        // A non-zero Status leaves the list bean and the page unchanged.
                        if (status != 0) {
                            Log.d("hlj", "download fail ref=" + raw);
                            return;
                        }
                        json = json.getJSONObject("Body");
                        JobDetailItemBean itemBean = new JobDetailItemBean();

                        itemBean.setDescription(json.getString("Description"));
                        itemBean.setRelevantworkingexp(json.getString("RelWorkingExp"));
                        itemBean.setTotalworkingexp(json.getString("TotalWorkingExp"));
                        itemBean.setQualification(json.getString("Qualification"));
                        // Only JobNature is optional here, and a missing value becomes "". Any
                        // other missing key throws, leaving detailBean null, so nothing is merged.
                        itemBean.setJobnature(json.optString("JobNature"));
                        itemBean.setJobtype(json.getString("JobType"));
                        itemBean.setSalary(json.getString("Salary"));
                        itemBean.setCompanyref(json.getString("CompanyId"));
                        itemBean.setHref(json.getString("Href"));
                        itemBean.setDate(json.getString("Date"));
                        itemBean.setContact(json.getString("Tel"));
                        itemBean.setWhatsapp(json.getString("WhatsApp"));
                        itemBean.setSalary(json.getString("Salary"));
                        itemBean.setLocation(json.getString("Location"));

                        detailBean = itemBean;


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (detailBean != null) {
                        // Merging into the list bean lets both tabs, which read through getBean,
                        // use the downloaded fields.
                        modifyJobListItemBen(position, detailBean);
                        date.setText(detailBean.getDate());

                        ArrayList sb = new ArrayList();
                        sb.add("<!DOCTYPE HTML><!-- created HTML PAGE -->");
                        sb.add("<head> ");
                        sb.add("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"  width=100%>");
                        sb.add("<meta name=\"viewport\" content=\"width=device-width\">");
                        sb.add("<style>");
                        sb.add("   p { font-family:Arial, Helvetica, sans-serif;} body{padding-bottom:20px;}");
                        sb.add("</style>");
                        sb.add("</head> ");
                        sb.add("<body>");

                        // Linkifies the description and converts it to HTML. Html.toHtml escapes
                        // angle brackets, and the replacements below turn them back, so markup
                        // inside the description renders. For example, "<b>x</b>" comes back as
                        // bold text.
                        SpannableString html = new SpannableString(detailBean.getDescription());
                        LinkifyCompat.addLinks(html, Linkify.ALL);
                        sb.add(Html.toHtml(html));

                        String page = TextUtils.join("", sb);
                        page = page.replace("&lt;", "<");
                        page = page.replace("&gt;", ">");
                        page = page.replace("&nbsp;", " ");
                        page = page.replace("&ndash;", "-");

                        // This replaces whatever the Description tab had loaded from the list bean
                        // before the download finished.
                        webView.loadDataWithBaseURL("about:blank", page, "text/html", "utf-8", null);
                    }


                }
            });

	        final RadioGroup segmentedControl = (RadioGroup) layout.findViewById(R.id.detail_segmented_control);
	        segmentedControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
				  	// The Description tab shows the description through dsp_html. Any other
				  	// checked id renders the requirements table.
				  	switch(checkedId){
				  	case R.id.detail_seg_description:
				  		final JobListItemBean bean = getBean(position);
				  		// A null description leaves the WebView as it was.
				  		if(bean.getDescription()!=null){
                            final String data = String.format(dsp_html, bean.getDescription());
                            webView.loadDataWithBaseURL("blarg://ignored", data, "text/html", "utf-8", "");
                        }
				  		break;
				  	default:
				  		final JobListItemBean item = getBean(position);
				  		final String relevantworkingexp;
				  		final String totalworkingexp;
				  		final String qualification;
				  		final String jobnature;
				  		final String jobtype;
				  		final String salary;
                        // The first four %s slots take the line height, the table width and the
                        // two column widths. They are passed as arguments because a literal
                        // percent sign in the template would be read as a specifier.
                        final String table = "<html><head><title></title><STYLE TYPE='text/css'> .table1 td{border-bottom:1px   solid  #e0e0e0; line-height:%s } </STYLE> </head><body class='table1'><table width='%s' border='0' cellspacing='0' ><tr  ><td width='%s'>Relevant Working Exp.:</td><td width='%s'>%s</td></tr><tr  ><td>Total Working Exp.:</td><td>%s</td></tr><tr  ><td>Qualification:</td><td>%s</td></tr><tr  ><td>Job Nature:</td><td>%s</td></tr><tr  ><td>Job Type:</td><td>%s</td></tr><tr  ><td>Salary:</td><td>%s</td></tr></table></br></br></body></html>";

                        // Null fields become empty cells rather than the text "null".
                        relevantworkingexp = item.getRelevantworkingexp()==null?"":item.getRelevantworkingexp();
                        totalworkingexp=item.getTotalworkingexp()==null?"":item.getTotalworkingexp();
                        qualification=item.getQualification()==null?"":item.getQualification();
                        jobnature=item.getJobnature()==null?"":item.getJobnature();
                        jobtype=item.getJobtype()==null?"":item.getJobtype();
                        salary=item.getSalary()==null?"":item.getSalary();
                        final String data = String.format(table, "150%", "100%", "60%", "40%", relevantworkingexp, totalworkingexp, qualification, jobnature, jobtype, salary);
				    	webView.loadDataWithBaseURL("blarg://ignored", data, "text/html", "utf-8", "");
				    	break;
				  	}

				}
			});
	        // Checking the tab fires the listener synchronously, so each new page starts on
	        // Description, using list data until the download returns.
	        segmentedControl.check(R.id.detail_seg_description);
	        
	        // load the next page when the last item is reached
	        if (mFromWhere==Constant.FROM_JOBSEARCHLIST && position>=(mJobBean.getTotalcount()-1)) {
	        	if (mLastDownloadItemsSize<Constant.PAGE_SIZE) {
	        		Toast.makeText(JobDetailActivity.this, "No More Data", Toast.LENGTH_SHORT).show();
	        	} else {
		        	mPage=mPage+1;				
	        		downloadSearchData(getUrl());
	        	}
	        }
	        // Tags the page view with its position.
	        layout.setTag(position);
	        return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
			mViews.remove(Integer.valueOf(position));
		}

		@Override
		public void startUpdate(View container) {
			// No update bookkeeping is done at the start or end of a pager update.
			return;
		}		
		
		@Override
		public void finishUpdate(View container) {
			return;
		}
		@Override
		public void finishUpdate(ViewGroup container) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}


    /**
     * Shows the interstitial as soon as it loads and clears the global full-screen-ad flag once
     * the ad opens.
     */
    class InterstitialAdListener extends AdListener {

        /**
         * Maps an ad error code to readable text. Any code not listed becomes "Unknown error".
         */
        private String getErrorReason(int errorCode) {
            String errorReason = "";
            switch (errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    errorReason = "Internal error";
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    errorReason = "Invalid request";
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    errorReason = "Network Error";
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    errorReason = "No fill";
                    break;
                default:
                    errorReason = "Unknown error";
                    break;

            }
            return errorReason;
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdOpened() {
            // Clears the global app's full-screen-ad flag once an interstitial opens.
            mGblApp.mShouldShowFullAD = false;
        }

        @Override
        public void onAdLoaded() {
            // Shows the ad at once, in the middle of browsing, whenever a load started by
            // setPrimaryItem succeeds.
            interstitialAd.show();
        }

    }



}
