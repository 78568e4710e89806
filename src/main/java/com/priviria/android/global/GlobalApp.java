/*
 * Application subclass that holds process-wide state: a static self-reference, analytics objects,
 * the current user, fixed reference lists, the active activities, and job data handed between
 * screens. At startup onCreate sets up the image loader, the document folders and the analytics
 * libraries, then init() restores email, password and auto-login from the SETTING preferences,
 * picks a cache folder and fills the fixed lists. login() sends the credentials as an HTTPS GET
 * through KeyPinStore's socket factory and also starts a CertChecking task on the same URL. A
 * reply without "Invalid" marks the user logged in and notifies the main and active activities.
 */
package com.priviria.android.global;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.adobe.mobile.Config;
import com.comscore.analytics.comScore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.priviria.android.bean.DisplayBean;
import com.priviria.android.bean.JobBean;
import com.priviria.android.bean.JobListItemBean;
import com.priviria.android.bean.UserBean;
import com.priviria.android.ui.activity.BaseActivity;
import com.priviria.android.ui.activity.MainActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GlobalApp extends Application {

	/**
	 * Set in the constructor and again in onCreate, so it refers to the framework-created instance
	 * once the process has started.
	 */
	protected static GlobalApp mInstance = null;

	public static GoogleAnalytics analytics;// Google Analytics obj
	public static Tracker tracker;// Google Analytics obj
	
	public static String objectID;
	public static String userUID;
	public static JSONObject mFriendsList;

	// file path
	public String mResumePath;
	public String mQRPath;

	/**
	 * Builds an instance by hand and runs onCreate on it only when none exists. mInstance is typed
	 * GlobalApp, so the instanceof test fails only for null.
	 */
	public static GlobalApp getApp() {
		if (mInstance == null || !(mInstance instanceof GlobalApp)) {
			mInstance = new GlobalApp();
			mInstance.onCreate();
		}
		return mInstance;
	}

	private DisplayMetrics displayMetrics = null;

	/**
	 * The first call to any of the three screen getters fetches the metrics from resources, and
	 * later calls reuse them. setDisplayMetrics replaces them.
	 */
	public float getScreenDensity() {
		if (displayMetrics == null) {
			this.setDisplayMetrics(getResources().getDisplayMetrics());
		}
		return displayMetrics.density;
	}

	public int getScreenHeight() {
		if (displayMetrics == null) {
			this.setDisplayMetrics(getResources().getDisplayMetrics());
		}
		return displayMetrics.heightPixels;
	}

	public int getScreenWidth() {
		if (displayMetrics == null) {
			this.setDisplayMetrics(getResources().getDisplayMetrics());
		}
		return displayMetrics.widthPixels;
	}

	public void setDisplayMetrics(DisplayMetrics dm) {
		this.displayMetrics = dm;
	}

	/**
	 * Adding 0.5 before truncation rounds to nearest: at density 2.0, 10.3 dp gives 20.6 + 0.5 =
	 * 21.1, so 21 px. Negative values truncate toward zero instead.
	 */
	public int dp2px(float dp) {
		return (int) (dp * getScreenDensity() + 0.5f);
	}

	/**
	 * The same rounding in reverse: 21 px at density 2.0 gives 10.5 + 0.5 = 11.0, so 11 dp.
	 */
	public int px2dp(float px) {
		return (int) (px / getScreenDensity() + 0.5f);
	}

	// get files directory path
	public String getFilesDirPath() {
		return this.getFilesDir().getAbsolutePath();
	}

	// get cache directory path
	public String getCacheDirPath() {
		// getCacheDir is overridden below, so this gives the folder chosen in init(), which may be
		// on external storage. It throws NullPointerException while that folder is still null.
		return this.getCacheDir().getAbsolutePath();
	}

	private static final String SETTING_NAME = "SETTING";
	private static final String SETTING_KEY_EMAIL = "email";
	private static final String SETTING_KEY_PASSWORD = "password";
	private static final String SETTING_KEY_ISAUTOLOGIN = "isautologin";

	/**
	 * Taken relative to the external storage root and used only when that storage is mounted.
	 */
	private static final String CACHEDIR_PATH = "job/cache";
	private File mCacheDir = null;

	/**
	 * The display options turn off memory and disk caching per image, while the configuration
	 * still sizes the caches. RGB_565 uses 2 bytes per pixel instead of 4.
	 */
	private void initImageLoader() {

		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(false).build();

		// 2 × 1024 × 1024 = 2,097,152 bytes for memory and 100 × 1024 × 1024 = 104,857,600 bytes
		// for disk.
		int memoryCacheSize = 2 * 1024 * 1024;
		int diskCacheSize = 100 * 1024 * 1024;
		// LIFO loads the most recently requested images first. threadPoolSize is set twice, and
		// the builder keeps the later value, 3.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPoolSize(1)
				.threadPriority(Thread.MIN_PRIORITY + 2)
				.defaultDisplayImageOptions(options).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(diskCacheSize)
				.tasksProcessingOrder(QueueProcessingType.LIFO).memoryCache(new LruMemoryCache(memoryCacheSize))
				.memoryCacheSize(memoryCacheSize).threadPoolSize(3).build();

		ImageLoader.getInstance().init(config);
	}

	/** C'tor (just need to initialize "mInstance" objects */
	public GlobalApp() {
		mInstance = this;
	}

	/** Returns the cache directory chosen in init() */
	@Override
	public File getCacheDir() {
		// Returns null until init() assigns a folder.
		return mCacheDir;
	}

	/** This is completed after C'tor, i.e. on real application startup */
	@Override
	public void onCreate() {
		// The image loader is set up first, and init() runs last, after MainActivity.context is
		// assigned.
		super.onCreate();
		initImageLoader();

		mInstance = this;

		// getExternalFilesDir(null) returns null when shared storage is unavailable, which would
		// throw here. Only the resume folder is created, with mkdirs making any missing parents,
		// while the qr path is just stored.
		mResumePath = this.getExternalFilesDir(null).getAbsolutePath() + "/document/resume/";
		mQRPath = this.getExternalFilesDir(null).getAbsolutePath() + "/document/qr";

		File testFolder = new File(mResumePath);

		if (!testFolder.exists())
			testFolder.mkdirs();

		// Initialize google analytics
		analytics = GoogleAnalytics.getInstance(this);// ...instantiate it
		// 1800 seconds is 30 minutes between dispatches.
		analytics.setLocalDispatchPeriod(1800);// Set interval to dispatch collected hits every 1800 seconds
		tracker = analytics.newTracker("YOUR_GA_TRACKING_ID"); // ...create a tracker
		// initialize comScore
		comScore.setAppContext(this.getApplicationContext());
		
		comScore.setAppName("CareerHub");
		comScore.setLabel("ns_site", "YOUR_COMSCORE_SITE");
		comScore.setLabel("ns_vsite", "YOUR_COMSCORE_VSITE");
		
		
		// AA
		Config.setContext(this.getApplicationContext());
		Config.setDebugLogging(true);

		// A process restored into another screen starts without MainActivity
		MainActivity.context = this.getApplicationContext();
		init();
	}

	private UserBean mUserBean = null; // Hold current user
	public ArrayList<DisplayBean> mSalutationRefItems = null;
	public ArrayList<DisplayBean> mGenderRefItems = null;
	public ArrayList<DisplayBean> mAdvertiseServiceItems = null;
	public ArrayList<DisplayBean> mEmailAlertRefItems = null;
	public ArrayList<DisplayBean> mFrequencyRefItems = null;

	public boolean mShouldShowFullAD = true;

	public HashMap<Integer, ArrayList<DisplayBean>> mRefHashMap;
	public BaseActivity mActiveActivity = null; // Hold current activity
	public MainActivity mMainActivity = null;

	/** Loads the stored user settings, picks the cache directory and fills the reference lists */
	@SuppressWarnings("unchecked")
	public void init() {
		mRefHashMap = new HashMap<Integer, ArrayList<DisplayBean>>();

		mUserBean = new UserBean();
		// The token stays null until a login reply sets it.
		mUserBean.setToken(null);
		mUserBean.setEmail(getValueFromSetting(SETTING_KEY_EMAIL));
		mUserBean.setPassword(getValueFromSetting(SETTING_KEY_PASSWORD));

		// A missing key reads as "", so a first run gets an empty email and password and
		// auto-login false. Only the exact value "YES" turns auto-login on.
		String isautologin = getValueFromSetting(SETTING_KEY_ISAUTOLOGIN);
		if (isautologin != null && isautologin.equals("YES")) {
			mUserBean.setAutoLogin(true);
		} else {
			mUserBean.setAutoLogin(false);
		}

		// Every start begins logged out, even with auto-login on.
		mUserBean.setLogined(false);

		// The folder is taken from external storage when it is mounted, and from internal storage
		// otherwise.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdCardDir = Environment.getExternalStorageDirectory();
			mCacheDir = new File(sdCardDir, CACHEDIR_PATH);
		} else {
			// super is needed because this class's own getCacheDir returns mCacheDir, the field
			// being set here.
			mCacheDir = super.getCacheDir();

		}

		// With no folder, initData is skipped, so the salutation, gender, email-alert and
		// frequency lists stay null.
		if (mCacheDir == null)
			return;
		if (!mCacheDir.exists())
			mCacheDir.mkdirs();

		initData();
	}

	private void initData() {
		// Each DisplayBean pairs a shown name with a ref value. Gender refs are M and F and
		// email-alert refs are D and W, while salutation and frequency refs repeat the name.
		mSalutationRefItems = new ArrayList<DisplayBean>();
		DisplayBean drItem = new DisplayBean();
		drItem.setName("Dr.");
		drItem.setRef("Dr.");
		mSalutationRefItems.add(drItem);
		DisplayBean misterItem = new DisplayBean();
		misterItem.setName("Mr.");
		misterItem.setRef("Mr.");
		mSalutationRefItems.add(misterItem);
		DisplayBean misItem = new DisplayBean();
		misItem.setName("Mrs.");
		misItem.setRef("Mrs.");
		mSalutationRefItems.add(misItem);
		DisplayBean msItem = new DisplayBean();
		msItem.setName("Ms.");
		msItem.setRef("Ms.");
		mSalutationRefItems.add(msItem);

		mGenderRefItems = new ArrayList<DisplayBean>();
		DisplayBean maleItem = new DisplayBean();
		maleItem.setName("Male");
		maleItem.setRef("M");
		mGenderRefItems.add(maleItem);
		DisplayBean femaleItem = new DisplayBean();
		femaleItem.setName("Female");
		femaleItem.setRef("F");
		mGenderRefItems.add(femaleItem);

		mEmailAlertRefItems = new ArrayList<DisplayBean>();

		DisplayBean everyday = new DisplayBean();
		everyday.setName("Everyday");
		everyday.setRef("D");
		mEmailAlertRefItems.add(everyday);
		DisplayBean onceweek = new DisplayBean();
		onceweek.setName("Once a Week");
		onceweek.setRef("W");
		mEmailAlertRefItems.add(onceweek);

		/**
		 * defalut value for frequency
		 * 
		 */
		mFrequencyRefItems = new ArrayList<DisplayBean>();

		DisplayBean unspecified = new DisplayBean();
		unspecified.setName("Unspecified");
		unspecified.setRef("Unspecified");
		mFrequencyRefItems.add(unspecified);

		DisplayBean everydayfre = new DisplayBean();
		everydayfre.setName("Everyday");
		everydayfre.setRef("Everyday");
		mFrequencyRefItems.add(everydayfre);

		DisplayBean onceweekfre = new DisplayBean();
		onceweekfre.setName("Once a Week");
		onceweekfre.setRef("Once a Week");
		mFrequencyRefItems.add(onceweekfre);
	}

	/**
	 * The password is updated in memory and in storage together, and the email is left as it is.
	 */
	public void setPassword(String pass) {
		mUserBean.setPassword(pass);

		setValueToSetting(SETTING_KEY_PASSWORD, pass);
	}

	/**
	 * Only the stored flag changes. The in-memory UserBean keeps its previous autoLogin value.
	 */
	public void setAutoLogin(boolean flag) {
		if (flag) {
			setValueToSetting(SETTING_KEY_ISAUTOLOGIN, "YES");
		} else {
			setValueToSetting(SETTING_KEY_ISAUTOLOGIN, "NO");
		}
	}

	/** Set the members of the "UserBean" object */
	public void setUser(UserBean u, boolean flag) {
		// flag true also writes email, password and auto-login to storage. flag false keeps the
		// change in memory only, which is how login() uses it.
		mUserBean = u;

		if (flag) {
			setValueToSetting(SETTING_KEY_EMAIL, u.getEmail());
			setValueToSetting(SETTING_KEY_PASSWORD, u.getPassword());

			if (u.isAutoLogin()) {
				setValueToSetting(SETTING_KEY_ISAUTOLOGIN, "YES");
			} else {
				setValueToSetting(SETTING_KEY_ISAUTOLOGIN, "NO");
			}
		}
	}

	/** Retrieve the current user's "UserBean" object */
	public UserBean getCurrentUser() {
		return mUserBean;
	}

	/** Check that the current user was already "logged-in" or not */
	public boolean isUserLogined() {
		return mUserBean.isLogined();
	}

	public String getValueFromSetting(String key) {

		// A private store named SETTING, where a missing key yields the empty string.
		SharedPreferences settings = this.getSharedPreferences(SETTING_NAME, MODE_PRIVATE);

		return settings.getString(key, "");
	}

	public void setValueToSetting(String key, String value) {
		SharedPreferences settings = this.getSharedPreferences(SETTING_NAME, MODE_PRIVATE);
		// commit writes synchronously on the calling thread before returning.
		settings.edit().putString(key, value).commit();
	}

	public void login(String email, String password) {
		// Null or empty credentials skip the request, so no callback runs and the user state is
		// unchanged.
		if (email == null || email.length() == 0 || password == null || password.length() == 0)
			return;

		String url = String.format(Constant.PAGE_URL + "/api/users/login?email=%s&password=%s", Uri.encode(email), Uri.encode(password));
		

		 // A separate request on the same URL, independent of the one below. On a TLS or non-IO
		 // failure it kills the process.
		 new CertChecking().execute(url);
		 
		AsyncHttpClient networkClient = new AsyncHttpClient();
		networkClient.setSSLSocketFactory(KeyPinStore.getHttpSocketFactory());
		networkClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {   	// called when response HTTP status is "200 OK"
				// Any reply without "Invalid" counts as success and is stored as the token. A
				// reply that contains "Invalid" leaves the user state untouched.
				if (response != null && !response.contains("Invalid")) {
					UserBean user = getCurrentUser();
					user.setLogined(true);
					user.setToken(response);
					setUser(user, false);

					// The main activity is notified first, then the active one, and each only when
					// set.
					if (GlobalApp.this.mMainActivity != null) {
						GlobalApp.this.mMainActivity.userLogined();
					}

					if (GlobalApp.this.mActiveActivity != null) {
						GlobalApp.this.mActiveActivity.userLogined();
					}

				}
			}

			@Override
			public void onFailure(Throwable error, String response) {     // called when the request fails
				// Failure marks the user logged out but keeps the old token and leaves the stored
				// settings untouched.
				UserBean user = getCurrentUser();
				user.setLogined(false);
				setUser(user, false);
			}

			@Override
			public void onFinish() {   // called when request is finished (successfully or not)
			}
		});
	}

	/**
	 * Job Detail Data
	 * */
	private JobBean mJobBean = null;
	/**
	 * Plain holders for data passed from one screen to the next. Getters return the stored objects
	 * themselves and give null until they are set.
	 */
	private HashMap<String, String> mSearchCondition = null;
	private List<JobListItemBean> mJobDetailData = null;

	public JobBean getJobBean() {
		return mJobBean;
	}

	public void setJobBean(JobBean mJobBean) {
		this.mJobBean = mJobBean;
	}

	public HashMap<String, String> getSearchCondition() {
		return mSearchCondition;
	}

	public void setSearchCondition(HashMap<String, String> mSearchCondition) {
		this.mSearchCondition = mSearchCondition;
	}

	public List<JobListItemBean> getJobDetailData() {
		return mJobDetailData;
	}

	public void setJobDetailData(List<JobListItemBean> mJobDetailData) {
		this.mJobDetailData = mJobDetailData;
	}

}
