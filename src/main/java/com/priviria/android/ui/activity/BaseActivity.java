/*
 * Base activity for the app's screens, providing the title bar, login prompt, loading dialog and
 * shared network helpers. onCreate stores the GlobalApp and registers this instance as the active
 * activity. Subclasses set the mIs* flags and mTitle, call setContentView, and then call
 * initTitlebar, which reads those flags to decide which title bar parts to show. savejobHandle and
 * getRefData issue async requests that show the loading dialog while they run and hide it in
 * onFinish. Their results come back through hooks that subclasses override, such as afterSavedJob
 * and returnRefData. Login runs login, then LoginActivity, then onActivityResult, then
 * userLogined.
 */
package com.priviria.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.comscore.analytics.comScore;
import com.comscore.instrumentation.InstrumentedFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.priviria.android.R;
import com.priviria.android.bean.DisplayBean;
import com.priviria.android.custom.LoadingDialog;
import com.priviria.android.global.CertChecking;
import com.priviria.android.global.CertPinning;
import com.priviria.android.global.Constant;
import com.priviria.android.global.GlobalApp;
import com.priviria.android.global.KeyPinStore;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends InstrumentedFragmentActivity {
    public static final int ACTION_NULL = 0;
    public static final int ACTION_INITLOAD = 1;
    public static final int ACTION_REFRESH  = 2;
    public static final int ACTION_ADDMORE  = 3;
    public static final int ACTION_REINITLOAD = 4;

    /**
     * getRefData uses its type argument as an index into this array and as the cache key in
     * mRefHashMap, so valid types are 0 to 4; type 2, for example, fetches educations. Any other
     * index throws ArrayIndexOutOfBoundsException.
     */
    protected String[] mRefUrlArray = {
            "https://www.careerboard.example/api/refs/industries",
            "https://www.careerboard.example/api/refs/jobnatures",
            "https://www.careerboard.example/api/refs/educations",
            "https://www.careerboard.example/api/refs/jobtypes",
            "https://www.careerboard.example/api/refs/workexperiences"
    };

    protected ImageView mTitleBackImageView;
    protected TextView  mLoginTextView;
    TextView mTitleBarOKBtn;
    /**
     * Failure counter that subclasses use to cap retries (CouponActivity stops after five).
     * Nothing in this class resets it, so it counts across every request made by one activity
     * instance.
     */
    int mDownloadFailCount = 0;

    // sliding menu
    public SlidingMenu mSlidingMenu;

    /**
     * Shown only on screens that are not the main activity and have mIsShowTitlePic false.
     */
    protected String mTitle = "";

    /**
     * These flags are read by initTitlebar and onResume, so a subclass must set them before
     * calling initTitlebar.
     */
    protected boolean mIsShowLoginIcon = true;
    protected boolean mIsMainActivity = false;
    protected boolean mIsShowTitlePic = false;
    protected boolean mIsShowBackBtn = true;    // show back btn in this screen or not

    public GlobalApp mGblApp;

    /**
     * Created lazily on the first show request and reused afterwards, so at most one loading
     * dialog exists per activity.
     */
    private LoadingDialog mLoadingTipsDialog;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // check ssl pinning
        new CertPinning(this).execute("https://www.careerboard.example");

        super.onCreate(savedInstanceState);

        // Each new activity overwrites mActiveActivity, so it always points to the most recently
        // created screen, not necessarily the visible one.
        mGblApp = (GlobalApp)getApplication();

        // set current active activity
        mGblApp.mActiveActivity = this;
    }

    @Override
    public void onPause() {
        super.onPause();
        comScore.onExitForeground();
    }

    @Override
    public void onResume() {
        // check ssl pinning
        new CertPinning(this).execute("https://www.careerboard.example");

        super.onResume();

        // check ssl pinning
        new CertPinning(this).execute("https://www.careerboard.example");

        comScore.onEnterForeground();

        // only need show ad in main screen (joblist screen)
        if(mIsMainActivity == false)
            mGblApp.mShouldShowFullAD = false;

        // Login state may have changed on another screen, so the label is refreshed on every
        // resume. mLoginTextView stays null until initTitlebar runs, hence the null check.
        if(mIsShowLoginIcon == true && mLoginTextView != null) {
            if(mGblApp.isUserLogined() == false) {
                mLoginTextView.setVisibility(View.VISIBLE);
            }else {
                mLoginTextView.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Must be called after setContentView because every view is looked up with findViewById. It is
     * also the place that assigns mLoginTextView, which userLogined depends on.
     */
    protected void initTitlebar() {
        // prepare ok button view (need handle click event in child class)
        mTitleBarOKBtn = (TextView)findViewById(R.id.titlebar_ok_textview);

        // check ssl pinning
        new CertPinning(this).execute("https://www.careerboard.example");

        ImageView slidebar = (ImageView)findViewById(R.id.titlebar_sidebar_imageview);

        // check ssl pinning
        new CertPinning(this).execute("https://www.careerboard.example");

        // mSlidingMenu is not assigned here, so the main activity subclass must set it before the
        // sidebar icon can be tapped.
        if(mIsMainActivity == true) {
            // only main activity need show sidebar
            slidebar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // show sliding menu
                    mSlidingMenu.toggle();
                }
            });
        }else {
            slidebar.setVisibility(View.INVISIBLE);

            // Without the title picture, the logo is hidden and the text title shows mTitle in its
            // place.
            if(mIsShowTitlePic == false) {
                ImageView titleLogo = (ImageView)findViewById(R.id.titlebar_logo_imageview);
                titleLogo.setVisibility(View.INVISIBLE);

                TextView titleText = (TextView)findViewById(R.id.titlebar_title_textview);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(mTitle);
            }

            if(mIsShowBackBtn) {
                ImageView backIcon = (ImageView)findViewById(R.id.titlebar_back_imageview);
                backIcon.setVisibility(View.VISIBLE);
                backIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The slide-right animation mirrors the slide-left animation that login
                        // and other screens use when opening.
                        finish();
                        overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
                    }
                });
            }
        }

        mLoginTextView = (TextView)findViewById(R.id.titlebar_login_textview);
        // The label is made visible only when no user is logged in. When a user is logged in, it
        // keeps its layout visibility until onResume or userLogined hides it.
        if(mIsShowLoginIcon == true) {
            if(mGblApp.isUserLogined() == false) {
                mLoginTextView.setVisibility(View.VISIBLE);
            }

            mLoginTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login();
                }
            });
        }
    }

    /**
     * View.GONE dismisses the dialog, and any other value shows it. A show request while the
     * dialog is already showing is ignored, and there is no count of callers, so when two requests
     * overlap the first GONE hides the dialog for both.
     */
    public void setLoadingBarVisibility(int opt) {

        if(opt == View.GONE) {
            if(mLoadingTipsDialog != null && mLoadingTipsDialog.isShowing() == true) {
                mLoadingTipsDialog.dismiss();
            }
        }else {
            if(mLoadingTipsDialog != null && mLoadingTipsDialog.isShowing() == true) {
                return;
            }

            if(mLoadingTipsDialog == null) {
                mLoadingTipsDialog = new LoadingDialog(this);
            }

            mLoadingTipsDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the login request code is handled. Other request codes, such as CouponActivity's
        // 100, pass through untouched.
        if(requestCode == Constant.ACTIVITY_REQUESTCODE_LOGIN) {
            if(resultCode == Activity.RESULT_OK) {
                // user logined
                userLogined();
            }
        }
    }

    /**
     * Opens LoginActivity only when no user is logged in. The result returns through
     * onActivityResult, which calls userLogined on RESULT_OK.
     */
    public void login() {
        if(mGblApp.getCurrentUser().isLogined() == false) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivityForResult(intent, Constant.ACTIVITY_REQUESTCODE_LOGIN);
            overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
        }
    }

    /**
     * Hides the login label and, if the main activity is registered, refreshes its side menu and
     * resume data. The label lookup assumes initTitlebar has already assigned mLoginTextView
     * whenever mIsShowLoginIcon is true.
     */
    public void userLogined() {
        if(mIsShowLoginIcon == true) {
            if(mGblApp.isUserLogined() == true) {
                mLoginTextView.setVisibility(View.INVISIBLE);
            }
        }

        if(mGblApp.isUserLogined() == true) {
            if(mGblApp.mMainActivity != null) {
                // refresh side menu
                mGblApp.mMainActivity.updateMenu(true);

                // check resume request data
                mGblApp.mMainActivity.downloadResumeRequestData();
            }
        }
    }

    /**
     * save true targets the save endpoint and false the delete endpoint. For example, jobRef "J1"
     * with token "T" gives .../jobs/save/J1?token=T or .../jobs/save/J1/delete?token=T.
     */
    public void savejobHandle(final String jobRef, Boolean save) {
        setLoadingBarVisibility(View.VISIBLE);
        String urlString;
        if(save == true) {
            urlString = String.format("https://www.careerboard.example/api/jobs/save/%s?token=%s", jobRef, mGblApp.getCurrentUser().getToken());
        }else {
            urlString = String.format("https://www.careerboard.example/api/jobs/save/%s/delete?token=%s", jobRef, mGblApp.getCurrentUser().getToken());
        }

        // check ssl pinning
        new CertChecking().execute(urlString);

        Log.d("hlj", "save job ref=" + jobRef);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(KeyPinStore.getHttpSocketFactory());
        client.setTimeout(Constant.TIME_OUT);
        client.get(urlString, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    final int status = jsonObject.getInt("Status");
                    final String msg = jsonObject.getString("Body");

                    // show message
                    AlertDialog alertDialog = new AlertDialog.Builder(BaseActivity.this).create();
                    alertDialog.setTitle("Prompt");
                    alertDialog.setMessage(msg);
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if(status == 0)
                                        afterSavedJob(jobRef);
                                }
                            });
                    alertDialog.show();
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Nothing is reported on failure. onFinish still runs after onFailure in this library,
            // so the loading dialog is hidden either way.
            @Override
            public void onFailure(Throwable throwable, String s) {
            }

            @Override
            public void onFinish() {
                setLoadingBarVisibility(View.GONE);
            }
        });
    }

    /**
     * Hook that is empty here, for subclasses to override; it receives the jobRef whose save or
     * delete succeeded.
     */
    public void afterSavedJob(String ref) {

    }

    /**
     * Receives the list for a type on success, or null on a nonzero Status, a parse error or a
     * network failure. On a cache hit it is called synchronously from inside getRefData.
     */
    protected void returnRefData(int type,  ArrayList<DisplayBean> dataArray) {

    }

    public void sectionmoreClicked(int type) {

    }

    /**
     * Does nothing when msg or context is null. The OK button only closes the dialog.
     */
    public void showTipsDialog(Context context, String msg) {
        if(msg == null || context == null)
            return;

        // show message
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle("Prompt");
        alertDialog.setMessage(msg);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        return;
                    }
                });
        alertDialog.show();
    }

    public void getRefData(final int type) {
        // check ssl pinning
        new CertPinning(this).execute("https://www.careerboard.example");

        final String url = mRefUrlArray[type];

        // check ssl pinning
        new CertChecking().execute(url);

        // A cache hit returns at once, with no loading dialog and no request. Only successfully
        // parsed lists are cached, so after a failure the next call downloads again.
        ArrayList<DisplayBean> dataArray = mGblApp.mRefHashMap.get(type);
        if (dataArray != null) {
            // return data from gbl
            returnRefData(type, dataArray);

            return;
        }

        setLoadingBarVisibility(View.VISIBLE);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TIME_OUT);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                ArrayList<DisplayBean> downloadedArray = new ArrayList<DisplayBean>();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("Status");
                    if (status != 0) {
                        returnRefData(type, null);
                        return;
                    }

                    JSONArray jsonArray = jsonObject.getJSONArray("Body");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each item must carry both Name and Id. A single missing key throws
                        // JSONException, which discards the whole list and reports null.
                        JSONObject item = (JSONObject) jsonArray.opt(i);

                        DisplayBean bean = new DisplayBean();
                        bean.setName(item.getString("Name"));
                        bean.setRef(item.getString("Id"));
                        downloadedArray.add(bean);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    returnRefData(type, null);
                    return;
                }

                // save data to global
                mGblApp.mRefHashMap.put(type, downloadedArray);

                // return data
                returnRefData(type, downloadedArray);
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                Log.d("job", "download fail ref=" + s);

                returnRefData(type, null);
            }

            @Override
            public void onFinish() {
                setLoadingBarVisibility(View.GONE);
            }

        });
    }

    /**
     * Date picker callback hooks, empty here, for subclasses to override with the chosen Calendar
     * and the caller's type code.
     */
    public void selectDateResult(Calendar date, int type) {

    }

    public void selectDateResultEmpty(Calendar date, int type) {

    }
}
