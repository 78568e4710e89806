/*
 * Hosts the tabbed home screen and the side menu, and registers itself as mGblApp.mMainActivity,
 * through which ResumeRequestActivity refreshes its badge. onCreate resets the app state, builds
 * the menu and tabs, logs in automatically when that was stored, and starts the matched-jobs
 * chain. In both onCreate and onNewIntent, an intent carrying a search condition opens the job
 * list. The chain loads reference lists 0 to 3 one at a time through getRefData and returnRefData.
 * It then builds a job-count query from saved settings, updates the menu badge and starts
 * MatchedJobsService with the same query. Login and saved-job events go to whichever tab is
 * visible.
 */
package com.priviria.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.priviria.android.R;
import com.priviria.android.bean.DisplayBean;
import com.priviria.android.global.CertChecking;
import com.priviria.android.global.Constant;
import com.priviria.android.global.KeyPinStore;
import com.priviria.android.service.MatchedJobsService;
import com.priviria.android.ui.fragment.BaseFragment;
import com.priviria.android.ui.fragment.BehindMenuFragment;
import com.priviria.android.ui.fragment.CgwFragment;
import com.priviria.android.ui.fragment.CswFragment;
import com.priviria.android.ui.fragment.SearchFragment;
import com.priviria.android.ui.fragment.WhatshotFragment;
import com.priviria.android.ui.fragment.ZqsFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen: five tabs (search, hot jobs, part-time, events, articles) switched with
 * hide/show, and the side menu behind the content.
 */
public class MainActivity extends BaseActivity {

	// Read by KeyPinStore for every pin check, so it is set before super.onCreate
	static public Context context;

	/**
	 * Indexed by tab number in parallel with mTabs; mCurTab is the index of the one shown.
	 */
	BaseFragment[] mFragments;
	TextView[] mTabs;
	int mCurTab = 0;
	BehindMenuFragment mBehindMenuFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = getApplicationContext();

		// init() starts the app's state afresh, so no fragment state is restored
		super.onCreate(null);

		mGblApp.init();
		mGblApp.mMainActivity = this;
		mIsMainActivity = true;

		setContentView(R.layout.activity_main);
		initTitlebar();

		findViewById(R.id.titlebar_qr_imageview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, QRActivity.class));
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});

		initSlidingMenu();
		initTabs();

		// auto login with the stored email and password
		if (mGblApp.getCurrentUser().isAutoLogin()) {
			mGblApp.login(mGblApp.getCurrentUser().getEmail(), mGblApp.getCurrentUser().getPassword());
		}

		loadMatchedData(false);

		showSearchCondition(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showSearchCondition(intent);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The menu refreshes on every return to this screen, which picks up logins and logouts
		// made in other activities.
		updateMenu(mGblApp.isUserLogined());
	}

	private void initSlidingMenu() {
		FrameLayout menuLayout = new FrameLayout(this);
		// The fragment transaction below looks up the container by this id, so the id must be set
		// before add.
		menuLayout.setId(R.id.main_menu_container);

		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setMenu(menuLayout);
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		mBehindMenuFragment = new BehindMenuFragment();
		// A commit runs asynchronously, so mBehindMenuFragment.mAdapter may still be null right
		// after it; updateMenu and the badge setters check for that.
		getSupportFragmentManager().beginTransaction().add(menuLayout.getId(), mBehindMenuFragment, "menu").commit();
	}

	/**
	 * Adds the five tab fragments once and shows the first; a tab tap hides the shown one and
	 * shows the tapped one.
	 */
	private void initTabs() {
		mFragments = new BaseFragment[] { new SearchFragment(), new CgwFragment(), new CswFragment(),
				new WhatshotFragment(), new ZqsFragment() };
		mTabs = new TextView[] { (TextView) findViewById(R.id.main_tab_search),
				(TextView) findViewById(R.id.main_tab_hotjobs), (TextView) findViewById(R.id.main_tab_parttime),
				(TextView) findViewById(R.id.main_tab_whatshot), (TextView) findViewById(R.id.main_tab_articles) };

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Every fragment goes into the same container and all but mCurTab are hidden, so switching
		// tabs never recreates a fragment.
		for (int i = 0; i < mFragments.length; i++) {
			ft.add(R.id.main_fragment_container, mFragments[i]);
			if (i != mCurTab)
				ft.hide(mFragments[i]);

			final int tab = i;
			mTabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tab == mCurTab)
						return;

					// Only the visible fragment and the selected tab change. mCurTab is updated
					// last because the two lines above still need the old index.
					getSupportFragmentManager().beginTransaction().hide(mFragments[mCurTab]).show(mFragments[tab]).commit();
					mTabs[mCurTab].setSelected(false);
					mTabs[tab].setSelected(true);
					mCurTab = tab;
				}
			});
		}
		ft.commit();
		mTabs[mCurTab].setSelected(true);
	}

	/** The matched-jobs notification opens the job list with its search condition. */
	private void showSearchCondition(Intent intent) {
		Bundle bundle = intent.getExtras();
		// A normal launch has no such extra and stops here; otherwise the whole bundle is passed
		// on to JobListActivity.
		if (bundle == null || bundle.getSerializable("searchcondition") == null)
			return;

		Intent listIntent = new Intent();
		listIntent.putExtras(bundle);
		listIntent.setClass(this, JobListActivity.class);
		startActivity(listIntent);
		overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
	}

	public void updateMenu(boolean isLogined) {
		// This is skipped until the menu fragment has built its adapter; the next onResume calls
		// it again.
		if (mBehindMenuFragment.mAdapter != null)
			mBehindMenuFragment.userLogined(isLogined);
	}

	public void updateMenuMatchedCount(int count) {
		if (mBehindMenuFragment.mAdapter != null)
			mBehindMenuFragment.mAdapter.setMatchedJobCount(count);
	}

	/** Counts the member's pending resume requests for the menu badge. */
	public void downloadResumeRequestData() {
		String url = "https://www.careerboard.example/api/users/view/request?token=" + mGblApp.getCurrentUser().getToken();

		// check ssl pinning
		new CertChecking().execute(url);

		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(KeyPinStore.getHttpSocketFactory());
		client.setTimeout(Constant.TIME_OUT);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// The badge shows the number of entries in Body, and a failure leaves the
					// previous count in place.
					if (jsonObject.getInt("Status") == 0 && mBehindMenuFragment.mAdapter != null) {
						mBehindMenuFragment.mAdapter.setResumeRequestCount(jsonObject.getJSONArray("Body").length());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable throwable, String s) {
				Log.d("job", "download fail ref=" + s);
			}
		});
	}

	public void logout() {
		// The email is kept, so LoginActivity still pre-fills it, and the title bar shows the
		// login icon again.
		mGblApp.getCurrentUser().setLogined(false);
		mGblApp.getCurrentUser().setToken(null);
		mGblApp.getCurrentUser().setAutoLogin(false);
		mGblApp.setAutoLogin(false);
		updateMenu(false);
		mLoginTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * With saved matched-jobs settings, loads the four reference lists they index (returnRefData
	 * goes on from one to the next), then counts the matches and starts MatchedJobsService.
	 */
	public void loadMatchedData(boolean flag) {
		// The setting must be exactly "YES"; any other value, including an empty one, skips the
		// whole chain.
		if (mGblApp.getValueFromSetting(MatchedJobActivity.KEY_SAVED).equals("YES")) {
			getRefData(0);
		}
	}

	@Override
	protected void returnRefData(int type, ArrayList<DisplayBean> dataArray) {
		// A null list means the download failed, and the same type is requested again while
		// mDownloadFailCount stays below 5. The counter is not reset here, so failures add up
		// across all types: two failures on type 0 and three on type 2 end the chain.
		if (dataArray == null) {
			mDownloadFailCount++;
			if (mDownloadFailCount < 5)
				getRefData(type);
			return;
		}

		// Types 0, 1 and 2 move on to the next list; only type 3 completing starts the count.
		if (type < 3)
			getRefData(type + 1);
		else
			startMatchedJobs();
	}

	private void startMatchedJobs() {
		// settings key, search key, reference list; as MatchedJobActivity builds its search
		String[][] keys = { { MatchedJobActivity.KEY_JOBNATURE, "jobnature", "1" },
				{ MatchedJobActivity.KEY_JOBNATURE2, "jobnature2", "1" }, { MatchedJobActivity.KEY_JOBNATURE3, "jobnature3", "1" },
				{ MatchedJobActivity.KEY_INDUSTRY, "industry", "0" }, { MatchedJobActivity.KEY_INDUSTRY2, "industry2", "0" },
				{ MatchedJobActivity.KEY_INDUSTRY3, "industry3", "0" }, { MatchedJobActivity.KEY_QUALIFICATION, "qualification", "2" },
				{ MatchedJobActivity.KEY_JOBTYPE, "jobtype", "3" } };

		// Only settings that have a value go into the query, so it holds the keyword and the
		// chosen fields alone.
		HashMap<String, String> condition = new HashMap<String, String>();
		String keyword = mGblApp.getValueFromSetting(MatchedJobActivity.KEY_KEYWORD);
		if (keyword.length() > 0)
			condition.put("keyword", keyword);
		for (String[] key : keys) {
			String index = mGblApp.getValueFromSetting(key[0]);
			// An empty or "-1" index means no choice for that field. Otherwise the index picks an
			// entry of reference list key[2], and that entry's ref becomes the value. For example,
			// industry index "4" sends the ref of mRefHashMap.get(0).get(4).
			if (index.length() > 0 && !index.equals("-1")) {
				condition.put(key[1], mGblApp.mRefHashMap.get(Integer.valueOf(key[2])).get(Integer.parseInt(index)).getRef());
			}
		}

		String url = "https://www.careerboard.example/api/jobs/count?";
		// HashMap iteration order is unspecified, so parameter order in the URL can vary. Values
		// are appended as they are, and only spaces are turned into %20 below.
		for (Map.Entry<String, String> item : condition.entrySet()) {
			url = url + item.getKey() + "=" + item.getValue() + "&";
		}
		url = url.replace(" ", "%20");

		// check ssl pinning
		new CertChecking().execute(url);

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TIME_OUT);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("Status") == 0)
						updateMenuMatchedCount(jsonObject.getInt("Body"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable throwable, String s) {
				Log.d("job", "download fail ref=" + s);
			}
		});

		// The service gets the same URL and condition as the badge request, plus the saved
		// frequency, which must parse as an integer.
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putInt("frequency", Integer.parseInt(mGblApp.getValueFromSetting(MatchedJobActivity.KEY_FREQUENCY)));
		bundle.putSerializable("searchcondition", condition);
		Intent intent = new Intent(this, MatchedJobsService.class);
		intent.putExtras(bundle);
		startService(intent);
	}

	@Override
	public void userLogined() {
		super.userLogined();

		// an auto login brings no name or tel
		if (mGblApp.isUserLogined() && mGblApp.getCurrentUser().getFirstname().length() == 0)
			LoginActivity.downloadPersonalData(this, null);

		// the visible tab asked for the login
		mFragments[mCurTab].userLogined();
	}

	@Override
	public void afterSavedJob(String ref) {
		// the visible tab started the save
		mFragments[mCurTab].afterSavedJob(ref);
	}
}
