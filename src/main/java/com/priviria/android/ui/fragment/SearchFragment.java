/*
 * Builds the job search screen, a two-page flipper: one page collects a keyword plus up to three
 * industries and three job functions, and the other lists industry categories for browsing.
 * Industry reference data is requested in onCreate and arrives through returnRefData, which fills
 * the browse list. Views and listeners are wired in onActivityCreated, and the ad banner is
 * attached after that. Industry and job-function choices are made in SelectRefActivity, come back
 * through onActivityResult and are stored as position-keyed maps. The search button and a browse
 * tap both turn their criteria into a string map and hand it to jumpToList, which opens
 * JobListActivity.
 */
package com.priviria.android.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.comscore.analytics.comScore;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.priviria.android.R;
import com.priviria.android.adapter.CategorySearchListAdapter;
import com.priviria.android.bean.DisplayBean;
import com.priviria.android.global.Constant;
import com.priviria.android.ui.activity.JobListActivity;
import com.priviria.android.ui.activity.SelectRefActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SearchFragment extends BaseFragment {

    /**
     * Selected industries, keyed by position in the industry reference list held in
     * mGblApp.mRefHashMap. selectSearchItemResult replaces the whole map, and it is sent to
     * SelectRefActivity as the current selection.
     */
    HashMap<Integer, String> mIndustrySelectedDict;
    TextView mIndustryTextView;
    EditText mKeywordEditText;
    ImageView mSearchBtn;
    LinearLayout mIndusrtyLinearLayout;
    TextView mIndustrySelectedTextView;
    LinearLayout mJobFunctionLinearLayout;
    TextView mJobFunctionTextView;
    TextView mJobFunctionSelectedTextView;
    /**
     * Selected job functions, keyed by position in the job-function reference list, handled the
     * same way as mIndustrySelectedDict.
     */
    HashMap<Integer, String> mJobFunctionSelectedDict;

    private ViewFlipper mViewFlipper;
    private ImageView mSearchJobImageview;
    private ImageView mBrowseJobImageView;
    /**
     * Page index that MyOnClickListener compares against; 0 is the search page.
     */
    int mCurrIndex = 0;
    private ListView mListView;
    private CategorySearchListAdapter mListAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requests industry reference data as soon as the fragment is created; the answer comes
        // back through returnRefData, which also retries on failure.
        getRefData(Constant.REF_INDUSTRY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each time the view is built, this reports the search home view plus a hidden event
        // naming the Search button, the same pair the search tab sends when it is switched back
        // to.
        HashMap<String, String> classMap = new HashMap<String, String>();
        classMap.put( "section" , "search" );
        classMap.put( "name", "jm.search.home");

        comScore.view( classMap );

        HashMap<String, String> hidden_Map = new HashMap<String, String>();
        hidden_Map.put( "section" , "search" );
        hidden_Map.put( "name", "jm.search.home");
        hidden_Map.put("btn_name", "Search");
        comScore.hidden( hidden_Map );


        mNO = 0;
        return inflater.inflate(R.layout.fragment_search, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("job", "SearchFragment onActivityCreated");
        // The view lookups need the inflated layout and the activity, so they run here; the banner
        // is then added to the adbannercontainer of the same layout.
        Init();
        InitListview();

        if (adView != null) adView.destroy(); // a view made again: its old ad view goes
        adView = new PublisherAdView(mMainActivity);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
        adView.setAdSizes(AdSize.SMART_BANNER);

        LinearLayout layout = (LinearLayout) mContainerView.findViewById(R.id.adbannercontainer);
        layout.addView(adView);

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

        adView.loadAd(adRequest);
    }

    private PublisherAdView adView;

    @Override
    public void onPause() {
        // adView is only created in onActivityCreated, so pause and resume assume that method has
        // already run.
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    public void onDestroy() {
        // Destroy the AdView.
        adView.destroy();
        super.onDestroy();
    }

    /**
     * Starts both selection maps empty, then wires the page tabs, the two selection rows and the
     * search button. Some views are found through mContainerView and others through mMainActivity,
     * so the ids looked up on the activity must be reachable from its views once this fragment's
     * view is attached.
     */
    private void Init() {
        mJobFunctionSelectedDict = new HashMap<Integer, String>();
        mIndustrySelectedDict = new HashMap<Integer, String>();
        mViewFlipper = (ViewFlipper) mContainerView.findViewById(R.id.jobsearch_viewFipper);

        mSearchJobImageview = (ImageView) mContainerView.findViewById(R.id.qs_search_imageview);
        mSearchJobImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab of the page already showing does nothing, so its images and
                // analytics events are not sent twice.
                if (mViewFlipper.getDisplayedChild() == 0) {
                    return;
                }

                mSearchJobImageview.setImageResource(R.drawable.btn_search_jobs_on);
                mBrowseJobImageView.setImageResource(R.drawable.btn_browse_jobs_off);
                mViewFlipper.setDisplayedChild(0);
                //comscore
                HashMap<String, String> classMap = new HashMap<String, String>();
                classMap.put("section", "search");
                classMap.put("name", "jm.search.home");

                comScore.view(classMap);

                HashMap<String, String> hidden_Map = new HashMap<String, String>();
                hidden_Map.put("section", "search");
                hidden_Map.put("name", "jm.search.home");
                hidden_Map.put("btn_name", "Search");
                comScore.hidden(hidden_Map);

            }
        });

        mBrowseJobImageView = (ImageView) mContainerView.findViewById(R.id.qs_browser_imageview);
        mBrowseJobImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard for the browse tab; its analytics events carry no btn_name, unlike
                // the search ones.
                if (mViewFlipper.getDisplayedChild() == 1) {
                    return;
                }

                mSearchJobImageview.setImageResource(R.drawable.btn_search_jobs_off);
                mBrowseJobImageView.setImageResource(R.drawable.btn_browse_jobs_on);
                mViewFlipper.setDisplayedChild(1);

                HashMap<String, String> classMap = new HashMap<String, String>();
                classMap.put("section", "browse");
                classMap.put("name", "jm.browse.home");

                comScore.view(classMap);

                HashMap<String, String> hidden_Map = new HashMap<String, String>();
                hidden_Map.put("section", "browse");
                hidden_Map.put("name", "jm.browse.home");
                comScore.hidden(hidden_Map);
            }
        });


        mKeywordEditText = (EditText) mContainerView.findViewById(R.id.qs_keyword_edittext);

        mIndusrtyLinearLayout = (LinearLayout) mContainerView.findViewById(R.id.qs_jobindustry_linearlayout);
        mIndusrtyLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the multi-select picker for industries, capped at 3, and passes the
                // current map so earlier picks show as selected; the answer returns to
                // onActivityResult under request code 100.
                Bundle b = new Bundle();
                b.putString("title", "Job Industry");
                b.putInt("ref", Constant.REF_INDUSTRY);
                b.putBoolean("single", false);
                b.putInt("selectcount", 3);
                b.putSerializable("selecteditem", mIndustrySelectedDict);
                Intent i = new Intent();
                i.putExtras(b);
                i.setClass(mMainActivity, SelectRefActivity.class);
                startActivityForResult(i, 100);
                mMainActivity.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
            }
        });

        mIndustryTextView = (TextView)mMainActivity.findViewById(R.id.qs_industry_textview);
        mIndustrySelectedTextView = (TextView)mMainActivity.findViewById(R.id.qs_industry_selected_textview);
        // The same hint is restored whenever the industry selection is cleared.
        mIndustrySelectedTextView.setText("Max. 3 Industries allowed to select\n");

        mJobFunctionLinearLayout = (LinearLayout) mMainActivity.findViewById(R.id.qs_jobfunction_linearlayout);
        mJobFunctionLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same request code 100 as the industry picker; onActivityResult tells
                // the two apart by the "ref" value in the returned extras.
                Bundle b = new Bundle();
                b.putString("title", "Job Function");
                b.putInt("ref", Constant.REF_JOBFUNCTION);
                b.putBoolean("single", false);
                b.putInt("selectcount", 3);
                b.putSerializable("selecteditem", mJobFunctionSelectedDict);
                Intent i = new Intent();
                i.putExtras(b);
                i.setClass(mMainActivity, SelectRefActivity.class);
                startActivityForResult(i, 100);
                mMainActivity.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
            }
        });
        mJobFunctionTextView = (TextView)mMainActivity.findViewById(R.id.qs_jobfunction_textview);
        mJobFunctionSelectedTextView = (TextView)mMainActivity.findViewById(R.id.qs_jobfunction_selected_textview);
        mJobFunctionSelectedTextView.setText("Max. 3 Job Functions allowed to select\n");

        mSearchBtn = (ImageView) mMainActivity.findViewById(R.id.qs_quicksearch_imageview);
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A search with an empty trimmed keyword and no industries or job functions is
                // rejected with a prompt dialog instead of opening the list.
                String strKeyword = mKeywordEditText.getText().toString().trim();
                if((strKeyword == null || strKeyword.length() == 0) &&
                        mIndustrySelectedDict.size() ==0 &&
                        mJobFunctionSelectedDict.size() == 0) {
                    AlertDialog alertDialog = new AlertDialog.Builder(mGblApp.mMainActivity).create();
                    alertDialog.setTitle("Prompt");
                    alertDialog.setMessage("Enter the keyword or criteria.");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();
                    return;
                }

                // Criteria map for JobListActivity; only filled-in criteria get keys, e.g. a
                // keyword with one industry yields just "keyword" and "industry".
                HashMap<String, String> hashMap = new HashMap<String, String>();
                if (strKeyword != null && strKeyword.length() > 0) {
                    hashMap.put("keyword", strKeyword);

                    HashMap<String, String> keyword_hidden_map = new HashMap<String, String>();
                    keyword_hidden_map.put("btn_search", strKeyword);
                    comScore.hidden(keyword_hidden_map);
                }

                if (mIndustrySelectedDict.size() > 0) {
                    ArrayList<DisplayBean> displayList = mGblApp.mRefHashMap.get(Constant.REF_INDUSTRY);

                    // Each selected position is looked up in the industry reference list, and its
                    // ref is stored under industry, industry2 and industry3 in the map's iteration
                    // order. With two picks only the first two keys are set; an entry past the
                    // third matches no branch and is dropped.
                    int index = 1;
                    for (Map.Entry<Integer, String> item : mIndustrySelectedDict.entrySet()) {
                        DisplayBean displayBean = displayList.get(item.getKey());
                        String id = displayBean.getRef();
                        if (index == 1)
                            hashMap.put("industry", id);
                        else if (index == 2)
                            hashMap.put("industry2", id);
                        else if (index == 3)
                            hashMap.put("industry3", id);
                        index++;
                    }
                }

                if (mJobFunctionSelectedDict.size() > 0) {
                    ArrayList<DisplayBean> displayList = mGblApp.mRefHashMap.get(Constant.REF_JOBFUNCTION);
                    // Job functions are numbered the same way, under jobnature, jobnature2 and
                    // jobnature3.
                    int index = 1;
                    for (Map.Entry<Integer, String> item : mJobFunctionSelectedDict.entrySet()) {
                        DisplayBean displayBean = displayList.get(item.getKey());
                        String id = displayBean.getRef();
                        if (index == 1)
                            hashMap.put("jobnature", id);
                        else if (index == 2)
                            hashMap.put("jobnature2", id);
                        else if (index == 3)
                            hashMap.put("jobnature3", id);

                        index++;
                    }

                }


                HashMap<String, String> hidden_Map = new HashMap<String, String>();
                hidden_Map.put("btn_name", "Search");
                comScore.hidden(hidden_Map);

                jumpToList( hashMap);

            }});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that is not RESULT_OK is ignored, leaving the current selection untouched. The
        // returned map is passed on as a multi-select with no single position (-1).
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            Bundle b = data.getExtras();
            selectSearchItemResult(false, b.getInt("ref"), -1, (HashMap<Integer, String>)b.getSerializable("selecteditem"));
        }
    }

    @Override
    public void selectSearchItemResult(boolean single, int ref, int selectedPosition, HashMap<Integer, String> selectedDict) {
        if (ref == Constant.REF_INDUSTRY) {
            if (selectedDict == null || selectedDict.size() == 0) {
                mIndustrySelectedTextView.setText("Max. 3 Industries allowed to select\n");
                mIndustrySelectedDict.clear();

            } else {
                mIndustrySelectedDict = selectedDict;

                // Builds one numbered line per pick from the reference list names; e.g. picks
                // named A and B give "1. A\n2. B\n", in the map's iteration order.
                String strText = "";
                Iterator it = selectedDict.entrySet().iterator();
                ArrayList<DisplayBean> displayList = mGblApp.mRefHashMap.get(ref);

                int index = 1;

                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry)it.next();
                    DisplayBean displayBean = displayList.get((Integer) pairs.getKey());
                    strText+= index++ + ". " + displayBean.getName() + "\n";
                }
                mIndustrySelectedTextView.setText(strText);
            }
        } else if (ref == Constant.REF_JOBFUNCTION) {
            if (selectedDict == null || selectedDict.size() == 0) {
                mJobFunctionSelectedTextView.setText("Max. 3 Job Functions allowed to select\n");
                mJobFunctionSelectedDict.clear();
            } else {
                mJobFunctionSelectedDict = selectedDict;

                String strText = "";
                Iterator it = selectedDict.entrySet().iterator();
                ArrayList<DisplayBean> displayList = mGblApp.mRefHashMap.get(ref);

                int index = 1;

                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry)it.next();
                    DisplayBean displayBean = displayList.get((Integer) pairs.getKey());
                    strText+= index++ + ". " + displayBean.getName() + "\n";
                }

                mJobFunctionSelectedTextView.setText(strText);
            }
        }
    }

    private void InitListview() {
        // List for the browse page; its adapter starts without data and is filled later by
        // returnRefData.
        mListView = (ListView) mMainActivity.findViewById(R.id.categorysearch_listview);
        mListAdapter = new CategorySearchListAdapter(mMainActivity);
        mListView.setAdapter(mListAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                HashMap<String, String> hashMap = new HashMap<String, String>();
                // A tapped category becomes a search on that single industry ref, and its name is
                // appended to the analytics page name.
                DisplayBean displayBean = mListAdapter.getData().get(position);

                HashMap<String, String> classMap = new HashMap<String, String>();
                classMap.put("section", "browse");
                classMap.put("name", "jm.browse." + displayBean.getName() + "");
                comScore.view(classMap);

                HashMap<String, String> hidden_Map = new HashMap<String, String>();
                hidden_Map.put("section", "browse");
                hidden_Map.put("name", "jm.browse." + displayBean.getName() + "");
                comScore.hidden(hidden_Map);

                hashMap.put("industry", displayBean.getRef());

                jumpToList( hashMap);
            }
        });
    }

    @Override
    protected void returnRefData(int ref, ArrayList<DisplayBean> data) {

        if (data == null) {
            this.mDownloadFailCount++;
            // limit download times
            if(mDownloadFailCount>=5)
                return;

            getRefData(ref);
            return;
        }

        mListAdapter.setData(data);

    }

    /**
     * Switches the flipper to page 0 or 1 with its animations cleared. A click whose index equals
     * mCurrIndex is ignored, and any index other than 0 or 1 only clears the animations.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {


            if (index == mCurrIndex) {
                return;
            }
            mViewFlipper.setInAnimation(null);
            mViewFlipper.setOutAnimation(null);
            switch (index) {
                case 0:
                    mViewFlipper.setDisplayedChild(0);
                    break;
                case 1:
                    mViewFlipper.setDisplayedChild(1);
                    break;
            }
        }
    }
    /**
     * Puts the criteria map into the "searchcondition" extra and opens JobListActivity with the
     * same slide-in transition the pickers use.
     */
    private void jumpToList( HashMap<String, String> searchCondition) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("searchcondition", searchCondition);
        intent.putExtras(bundle);
        intent.setClass(mMainActivity, JobListActivity.class);
        startActivity(intent);
        mMainActivity.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);

    }


}
