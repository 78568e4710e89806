/*
 * Lets the user set up and keep matched-job criteria: a keyword, up to three industries and job
 * functions, one qualification, one job type and a notification frequency. On create it fetches
 * four reference lists one after another through getRefData and returnRefData. Only after the last
 * list arrives does loadData restore saved picks from the app settings and fill the labels. Picks
 * are made in SelectRefActivity and come back through onActivityResult. They are kept as list
 * positions in two HashMaps and three int fields that all methods share. saveData writes those
 * positions to settings, and searchHandle turns them into reference codes for a search opened in
 * JobListActivity.
 */
package com.priviria.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.comscore.analytics.comScore;
import com.google.android.gms.analytics.HitBuilders;
import com.priviria.android.R;
import com.priviria.android.bean.DisplayBean;
import com.priviria.android.global.CertPinning;
import com.priviria.android.global.Constant;
import com.priviria.android.service.MatchedJobsService;
import com.priviria.android.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MatchedJobActivity extends BaseActivity {
    EditText mKeywordEditText;
    TextView mJobfunctionSelectedTextView, mIndustrySelectedTextView, mQualificationSelectedTextView, mJobtpeSelectedTextView, mFrequencySelectedTextView;

    /**
     * Map a position in the industry or job function reference list to its display name. Only the
     * keys are read when labels are built, settings are saved or a search is made. Each map holds
     * the picks that came back from a multi-select picker limited to 3.
     */
    HashMap<Integer, String> mJobFunctionSelectedDict, mIndustrySelectedDict;
    /**
     * Positions in the matching reference lists, where -1 means nothing is picked. Frequency
     * starts at 0 instead, so a frequency is always chosen. The clear button resets to these same
     * values.
     */
    int mIndustrySelectedIndex = -1, mQualificationSelectedIndex = -1, mFrequencySelectedIndex=0, mJobtypeSelectedIndex = -1, mJobfunctionSelectedIndex=-1;
    LinearLayout mIndustryLayout, mJobfunctionLayout, mQualificationLayout, mJobtypeLayout, mFrequencyLayout;
    /**
     * Settings keys for the saved criteria. Industry and job function each get three slots,
     * because a picker allows at most 3 picks. KEY_SAVED tells loadData whether any criteria were
     * stored.
     */
    public final static String KEY_KEYWORD="matched_keyword", KEY_JOBNATURE="matched_jobfunction", KEY_JOBNATURE2="matched_jobfunction2", KEY_JOBNATURE3="matched_jobfunction3", KEY_INDUSTRY="matched_industry", KEY_INDUSTRY2="matched_industry2", KEY_INDUSTRY3="matched_industry3", KEY_QUALIFICATION="matched_qualification",  KEY_JOBTYPE="matched_jobtype", KEY_FREQUENCY="matched_frequency", KEY_SAVED="match_saved";

    /**
     * mKeyWord is refreshed by validateInput as a trimmed copy of the keyword box, and saveData
     * stores that copy. mSaved holds the KEY_SAVED setting, which is "YES" after a save and "NO"
     * after a clear.
     */
    String mKeyWord, mSaved;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        new CertPinning(this).execute("https://www.careers-portal.example");
        
        setContentView(R.layout.activity_matchedjob);
        mTitle=" Matched Job";
        mIsShowTitlePic=false;
        
        initTitlebar();
        // init must run before the reference lists are requested, because loadData, reached at the
        // end of that chain, writes into the views and maps that init creates.
        init();

        // Only the first list is requested here; returnRefData asks for each following list once
        // the previous one arrives.
        getRefData(Constant.REF_INDUSTRY);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Sends a "View" analytics event each time the activity becomes visible, not just on first
        // creation.
        mGblApp.tracker.send(new HitBuilders.EventBuilder()
                .setCategory("View")
                .setLabel("MatchedJobActivity").build());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Restores the saved criteria into fields and labels, then offers to open the matched jobs
     * list. It indexes all four mRefHashMap lists plus mFrequencyRefItems by stored positions, so
     * it must run only after returnRefData has loaded the job type list, the last of the chain.
     */
    private  void loadData(){

        mSaved=mGblApp.getValueFromSetting(KEY_SAVED);
        // Without a saved "YES" (never saved, or cleared), nothing is restored and the user is
        // told to set up preferences instead.
        if(mSaved!=null && mSaved.equals("YES")) {
            mKeyWord = mGblApp.getValueFromSetting(KEY_KEYWORD);
            mKeywordEditText.setText(mKeyWord);

            String tmp = "";
            int i;
            // Only the first slot also sets the single-index field; every filled slot adds its
            // position and current name to the map. An empty string marks an unused slot, which is
            // what saveData and the clear button write.
            tmp = mGblApp.getValueFromSetting(KEY_JOBNATURE);
            if (tmp!=null && tmp.length()>0) {
                i = Integer.parseInt(tmp);
                mJobfunctionSelectedIndex = i;
                mJobFunctionSelectedDict.put(i, mGblApp.mRefHashMap.get(Constant.REF_JOBFUNCTION).get(i).getName());
            }
            tmp = mGblApp.getValueFromSetting(KEY_JOBNATURE2);
            if (tmp!=null && tmp.length()>0) {
                i = Integer.parseInt(tmp);
                mJobFunctionSelectedDict.put(i, mGblApp.mRefHashMap.get(Constant.REF_JOBFUNCTION).get(i).getName());
            }
            tmp = mGblApp.getValueFromSetting(KEY_JOBNATURE3);
            if (tmp!=null && tmp.length()>0) {
                i = Integer.parseInt(tmp);
                mJobFunctionSelectedDict.put(i, mGblApp.mRefHashMap.get(Constant.REF_JOBFUNCTION).get(i).getName());
            }

            tmp = mGblApp.getValueFromSetting(KEY_INDUSTRY);
            if (tmp!=null && tmp.length()>0) {
                i = Integer.parseInt(tmp);
                mIndustrySelectedIndex =i ;
                mIndustrySelectedDict.put(i, mGblApp.mRefHashMap.get(Constant.REF_INDUSTRY).get(i).getName());
            }
            tmp = mGblApp.getValueFromSetting(KEY_INDUSTRY2);
            if (tmp!=null && tmp.length()>0) {
                i = Integer.parseInt(tmp);
                mIndustrySelectedDict.put(i, mGblApp.mRefHashMap.get(Constant.REF_INDUSTRY).get(i).getName());
            }
            tmp = mGblApp.getValueFromSetting(KEY_INDUSTRY3);
            if (tmp!=null && tmp.length()>0) {
                i = Integer.parseInt(tmp);
                mIndustrySelectedDict.put(i, mGblApp.mRefHashMap.get(Constant.REF_INDUSTRY).get(i).getName());
            }

            // No length check here: saveData and the clear button always write String.valueOf of
            // an int, so a stored "-1" parses back to "nothing picked" and is skipped below.
            tmp = mGblApp.getValueFromSetting(KEY_QUALIFICATION);
            if (tmp!=null) {
                mQualificationSelectedIndex = Integer.parseInt(tmp);
            }
            tmp = mGblApp.getValueFromSetting(KEY_JOBTYPE);
            if (tmp!=null) {
                mJobtypeSelectedIndex = Integer.parseInt(tmp);
            }

            // Builds a numbered list, one name per line, in the map's iteration order, which is
            // not the order of picking. For example, picks at positions 2 and 7 give "1. <name at
            // 2>\n2. <name at 7>\n".
            if(mIndustrySelectedDict!=null && mIndustrySelectedDict.size()!=0){
                Iterator iter = mIndustrySelectedDict.entrySet().iterator();
                String industry="";
                ArrayList<DisplayBean> list = mGblApp.mRefHashMap.get(Constant.REF_INDUSTRY);
                i=1;
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    int key = (Integer) entry.getKey();
                    DisplayBean d = list.get(key);

                    industry += i +". "+ d.getName() + "\n";

                    i++;

                }
                mIndustrySelectedTextView.setText(industry);

            }else{
                mIndustrySelectedTextView.setText("");
                mIndustrySelectedDict.clear();
            }
            if(mJobFunctionSelectedDict!=null && mJobFunctionSelectedDict.size()!=0){
                Iterator iter = mJobFunctionSelectedDict.entrySet().iterator();
                String jobFunction="";
                ArrayList<DisplayBean> list = mGblApp.mRefHashMap.get(Constant.REF_JOBFUNCTION);
                i=1;
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    int key = (Integer) entry.getKey();
                    DisplayBean d = list.get(key);

                    jobFunction += i +". "+ d.getName() + "\n";

                    i++;

                }
                mJobfunctionSelectedTextView.setText(jobFunction);
            }else{
                mJobfunctionSelectedTextView.setText("");
                mJobFunctionSelectedDict.clear();
            }
            if(mQualificationSelectedIndex>=0){
                mQualificationSelectedTextView.setText(mGblApp.mRefHashMap.get(Constant.REF_QUALIFICATION).get(mQualificationSelectedIndex).getName());
            }
            if(mJobtypeSelectedIndex>=0){
                mJobtpeSelectedTextView.setText(mGblApp.mRefHashMap.get(Constant.REF_JOBTYPE).get(mJobtypeSelectedIndex).getName());
            }


            // Frequency keeps its default of 0 when the setting is missing or empty, so its label
            // is always set from mFrequencyRefItems.
            tmp = mGblApp.getValueFromSetting(KEY_FREQUENCY);
            Log.d("job", "frequency tmp="+tmp);
            if (tmp!=null && tmp.length()>0)
            mFrequencySelectedIndex=Integer.parseInt(tmp);
            if(mFrequencySelectedIndex>=0){
                mFrequencySelectedTextView.setText(mGblApp.mFrequencyRefItems.get(mFrequencySelectedIndex).getName());
            }

            // The stored criteria are checked again. If they pass, a dialog offers to view matches
            // now. Choosing View refreshes the main screen's matched data before running the
            // search.
            if( validateInput() ){
                AlertDialog dlgAlert  = new AlertDialog.Builder(this).create();
                dlgAlert.setTitle("Matched Jobs");
                dlgAlert.setMessage("Go to view matched jobs? ");

                dlgAlert.setButton( AlertDialog.BUTTON_POSITIVE, "View", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        if(mGblApp.mMainActivity!=null){
                            mGblApp.mMainActivity.loadMatchedData(false);
                        }
                        searchHandle();
                    }
                });

                dlgAlert.setButton( AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dlgAlert.show();
            }

        }else{
            // Shown both on first use and after the clear button has set KEY_SAVED to "NO".
            AlertDialog dlgAlert  = new AlertDialog.Builder(this).create();
            dlgAlert.setTitle("Setup Matched Jobs");
            dlgAlert.setMessage("Please Setup your match job preference in order to get your \"Matched Jobs\"");
            dlgAlert.setButton( AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            dlgAlert.show();

        }

    }

    @Override
    protected void returnRefData(int type, ArrayList<DisplayBean> results){
        new CertPinning(this).execute("https://www.careers-portal.example");
        
        if(results==null){
            mDownloadFailCount++;
            // The failure count is shared by all four lists, so failures spread over different
            // lists still add up to the same limit of 5. Once the dialog is shown, no further
            // request is made, and loadData is never reached.
            if(mDownloadFailCount >= 5 ){ // after 5 or more failures, show the dialog to notify user.
                showTipsDialog(this, "Network Error");
            }else{
                getRefData(type);
            }

        }else {

            if (type == Constant.REF_INDUSTRY) {
                getRefData(Constant.REF_JOBFUNCTION);
            }else if (type == Constant.REF_JOBFUNCTION) {
                getRefData(Constant.REF_QUALIFICATION);
            }else if(type==Constant.REF_QUALIFICATION){
                getRefData(Constant.REF_JOBTYPE);
            }else if(type==Constant.REF_JOBTYPE){
                loadData();
            }

        }
    }
    /**
     * Wires up the views. Each picker opens SelectRefActivity with request code
     * ACTIVITY_REQUESTCODE_GETREF and a "ref" number, which onActivityResult uses to tell the
     * answers apart.
     */
    private void init(){

        // Both maps must exist before any picker or the clear button can read them, and before
        // loadData fills them.
        mJobFunctionSelectedDict=new HashMap<Integer, String>();
        mIndustrySelectedDict=new HashMap<Integer, String>();

        mKeywordEditText=(EditText) findViewById(R.id.qs_keyword_edittext);

        findViewById(R.id.mj_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveData();
            }
        });

        findViewById(R.id.mj_clear_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing resets the fields to their defaults and overwrites every setting
                // instead of removing it. Multi-pick slots become "", while qualification, job
                // type and frequency become "-1", "-1" and "0". loadData can then read all of them
                // without error after a later save.
                mKeywordEditText.setText("");
                mJobtypeSelectedIndex = -1;
                mQualificationSelectedIndex = -1;
                mFrequencySelectedIndex=0;
                mJobFunctionSelectedDict.clear();
                mIndustrySelectedDict.clear();

                mJobfunctionSelectedTextView.setText("");
                mIndustrySelectedTextView.setText("");
                mQualificationSelectedTextView.setText("");
                mJobtpeSelectedTextView.setText("");
                mFrequencySelectedTextView.setText(mGblApp.mFrequencyRefItems.get(mFrequencySelectedIndex).getName());

                mGblApp.setValueToSetting(KEY_SAVED, "NO");
                mGblApp.setValueToSetting(KEY_KEYWORD, "");
                mGblApp.setValueToSetting(KEY_JOBNATURE, "");
                mGblApp.setValueToSetting(KEY_JOBNATURE2, "");
                mGblApp.setValueToSetting(KEY_JOBNATURE3, "");
                mGblApp.setValueToSetting(KEY_INDUSTRY, "");
                mGblApp.setValueToSetting(KEY_INDUSTRY2, "");
                mGblApp.setValueToSetting(KEY_INDUSTRY3, "");
                mGblApp.setValueToSetting(KEY_QUALIFICATION, String.valueOf(mQualificationSelectedIndex));
                mGblApp.setValueToSetting(KEY_JOBTYPE, String.valueOf(mJobtypeSelectedIndex));
                mGblApp.setValueToSetting(KEY_FREQUENCY, String.valueOf(mFrequencySelectedIndex));

                if(mGblApp.mMainActivity!=null){
                    // The menu badge is set to zero, and the background matching service is
                    // stopped only if it is currently running.
                    mGblApp.mMainActivity.updateMenuMatchedCount(0);
                }
                if(Utility.isServiceRunning(MatchedJobActivity.this, Constant.SERVICE_MATCHEDJOB_CLASSNAME)) {
                    Intent intent = new Intent(MatchedJobActivity.this, MatchedJobsService.class);
                    stopService(intent);
                }
            }
        });

        mIndustryLayout=(LinearLayout) findViewById(R.id.reg_industry_linearlayout);
        mIndustryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "Industry");
                bundle.putInt("ref", Constant.REF_INDUSTRY);
                // A multi-select picker receives the current map so it can show existing picks.
                // "selectcount" caps how many it allows, matching the three settings slots.
                bundle.putBoolean("single", false);
                bundle.putInt("selectcount", 3);
                bundle.putSerializable("selecteditem",mIndustrySelectedDict);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(MatchedJobActivity.this, SelectRefActivity.class);
                startActivityForResult(intent, Constant.ACTIVITY_REQUESTCODE_GETREF);
                overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
            }
        });
        mIndustrySelectedTextView=(TextView) findViewById(R.id.reg_industry_selected_textview);

        mJobfunctionLayout=(LinearLayout) findViewById(R.id.reg_jobfunction_linearlayout);
        mJobfunctionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "Job Function");
                bundle.putInt("ref", Constant.REF_JOBFUNCTION);
                bundle.putBoolean("single", false);
                bundle.putInt("selectcount", 3);
                bundle.putSerializable("selecteditem",mJobFunctionSelectedDict);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(MatchedJobActivity.this, SelectRefActivity.class);
                startActivityForResult(intent, Constant.ACTIVITY_REQUESTCODE_GETREF);
                overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
            }
        });
        mJobfunctionSelectedTextView=(TextView) findViewById(R.id.reg_jobfunction_selected_textview);

        mQualificationLayout=(LinearLayout) findViewById(R.id.reg_qualification_linearlayout);
        mQualificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "Qualification");
                bundle.putInt("ref", Constant.REF_QUALIFICATION);
                // A single-select picker gets the current position under "singleselectedno", which
                // is -1 when nothing is chosen yet.
                bundle.putBoolean("single", true);
                bundle.putInt("singleselectedno",mQualificationSelectedIndex);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(MatchedJobActivity.this, SelectRefActivity.class);
                startActivityForResult(intent, Constant.ACTIVITY_REQUESTCODE_GETREF);
                overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
            }
        });
        mQualificationSelectedTextView=(TextView) findViewById(R.id.reg_qualification_selected_textview);

        mJobtypeLayout=(LinearLayout) findViewById(R.id.reg_expericence_linearlayout);
        mJobtypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "Job Type");
                bundle.putInt("ref", Constant.REF_JOBTYPE);
                bundle.putBoolean("single", true);
                bundle.putInt("singleselectedno",mJobtypeSelectedIndex);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(MatchedJobActivity.this, SelectRefActivity.class);
                startActivityForResult(intent, Constant.ACTIVITY_REQUESTCODE_GETREF);
                overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
            }
        });
        mJobtpeSelectedTextView=(TextView) findViewById(R.id.reg_expericence_selected_textview);


        mFrequencyLayout=(LinearLayout) findViewById(R.id.reg_frequency_linearlayout);
        mFrequencyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "Notification Frequency");
                // REF_FREQUENCY selects the frequency list instead of one of the mRefHashMap lists.
                // onActivityResult uses the same value.
                bundle.putInt("ref", Constant.REF_FREQUENCY);
                bundle.putBoolean("single", true);
                bundle.putInt("singleselectedno",mFrequencySelectedIndex);

                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(MatchedJobActivity.this, SelectRefActivity.class);
                startActivityForResult(intent, Constant.ACTIVITY_REQUESTCODE_GETREF);
                overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);

            }
        });
        mFrequencySelectedTextView=(TextView) findViewById(R.id.reg_frequency_selected_textview);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==Constant.ACTIVITY_REQUESTCODE_GETREF && resultCode== Activity.RESULT_OK) {
            Bundle bundle=data.getExtras();
            int refType=bundle.getInt("ref");
            if(refType==Constant.REF_INDUSTRY || refType==Constant.REF_JOBFUNCTION) {
                selectSearchItemResult(false,refType, -1, (HashMap<Integer, String>) bundle.getSerializable("selecteditem"));
            }else{
                int index=bundle.getInt("selecteditem");
                // Frequency positions index mFrequencyRefItems, while qualification and job type
                // index their mRefHashMap lists. An index of -1 skips the lookup and leaves the
                // label empty.
                ArrayList<DisplayBean> list=null;
                if(refType==Constant.REF_FREQUENCY){
                    list=mGblApp.mFrequencyRefItems;
                }else {
                    list=mGblApp.mRefHashMap.get(refType);
                }
                String tmp="";
                if(index>-1) tmp= list.get(index).getName();

                if (refType == Constant.REF_QUALIFICATION) {
                    mQualificationSelectedTextView.setText(tmp);
                    mQualificationSelectedIndex = index;
                } else if (refType == Constant.REF_JOBTYPE) {
                    mJobtpeSelectedTextView.setText(tmp);
                    mJobtypeSelectedIndex = index;
                }else{
                    // A frequency of -1 becomes 0, so mFrequencySelectedIndex is always a valid
                    // position. The label still uses tmp, which was computed from the original -1.
                    if(index==-1) index=0;
                    mFrequencySelectedIndex=index;
                    mFrequencySelectedTextView.setText(tmp);
                }
            }
        }
    }

    /**
     * Takes the map returned by a multi-select picker for industry or job function, makes it the
     * activity's own selection, and rebuilds the numbered label from its keys. Any other refType
     * does nothing.
     */
    public void selectSearchItemResult(boolean is_single, int refType, int index, HashMap<Integer, String> multiple){
        if ( refType==Constant.REF_INDUSTRY ) {
            // A null or empty result clears the stored picks and shows the pick limit as a hint in
            // place of a list.
            if (multiple != null && multiple.size() != 0) {
                // The field now points at the picker's map object, so saveData and searchHandle
                // later read exactly what the picker returned.
                mIndustrySelectedDict = multiple;
                String tmp = "";
                Iterator iter = multiple.entrySet().iterator();
                ArrayList<DisplayBean> list = mGblApp.mRefHashMap.get(refType);
                int len=1;
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    int key = (Integer) entry.getKey();
                    DisplayBean d = list.get(key);

                    tmp += len + ". " + d.getName() + "\n";

                    len++;
                }
                mIndustrySelectedTextView.setText(tmp);
            } else {
                mIndustrySelectedTextView.setText("Max. 3 Industries allowed to select\n");
                mIndustrySelectedDict.clear();
            }
        } else if (refType == Constant.REF_JOBFUNCTION) {
            if (multiple != null && multiple.size() != 0) {
                mJobFunctionSelectedDict = multiple;
                String tmp = "";
                Iterator iter = multiple.entrySet().iterator();
                ArrayList<DisplayBean> list = mGblApp.mRefHashMap.get(refType);
                int len=1;
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    int key = (Integer) entry.getKey();
                    DisplayBean d = list.get(key);

                    tmp += len + ". " + d.getName() + "\n";

                    len++;
                }
                mJobfunctionSelectedTextView.setText(tmp);
            } else {
                mJobfunctionSelectedTextView.setText("Max. 3 Job Functions allowed to select\n");
                mJobFunctionSelectedDict.clear();
            }
            Log.d("job", "selectSearchItemResult mJobFunctionSelectedDict.size="+ mJobFunctionSelectedDict.size());


        }

    }

    private boolean validateInput(){
        // This also refreshes mKeyWord from the keyword box, and saveData stores that trimmed
        // value. Criteria pass when at least one of keyword, job type, qualification, an industry
        // or a job function is set. Frequency alone does not count, because it always has a value.
        mKeyWord = mKeywordEditText.getText().toString().trim();
        if ((mKeyWord == null || mKeyWord.length() == 0) && mJobtypeSelectedIndex == -1 && mIndustrySelectedDict.size()==0 && mQualificationSelectedIndex==-1 && mJobFunctionSelectedDict.size()==0) {
            showTipsDialog(this, "Enter the keyword or criteria.");
            return false;
        }
        return  true;
    }

    private void saveData(){
        // On failure validateInput has already shown a tip, so nothing is written and KEY_SAVED
        // keeps its old value.
        if( !validateInput() )
            return;

        mGblApp.setValueToSetting(KEY_SAVED, "YES");
        mGblApp.setValueToSetting(KEY_KEYWORD, mKeyWord);

        int i;
        // Every slot is blanked before writing, so a smaller new selection leaves no old picks
        // behind. For example, three saved industries replaced by one leave INDUSTRY2 and
        // INDUSTRY3 as "", which loadData skips.
        mGblApp.setValueToSetting(KEY_JOBNATURE, "");
        mGblApp.setValueToSetting(KEY_JOBNATURE2, "");
        mGblApp.setValueToSetting(KEY_JOBNATURE3, "");
        mGblApp.setValueToSetting(KEY_INDUSTRY, "");
        mGblApp.setValueToSetting(KEY_INDUSTRY2, "");
        mGblApp.setValueToSetting(KEY_INDUSTRY3, "");
        Iterator iter = mJobFunctionSelectedDict.entrySet().iterator();
        Log.d("job", "saveData mJobFunctionSelectedDict.size="+ mJobFunctionSelectedDict.size());
        i=1;
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            int key = (Integer) entry.getKey();
            // Slots are filled in map iteration order. With at most 3 entries every pick gets a
            // slot, and any entry past the third would be dropped.
            if(i==1)  mGblApp.setValueToSetting(KEY_JOBNATURE, String.valueOf(key));
            else if(i==2)  mGblApp.setValueToSetting(KEY_JOBNATURE2, String.valueOf(key));
            else if(i==3)  mGblApp.setValueToSetting(KEY_JOBNATURE3, String.valueOf(key));
            i++;
        }
        iter = mIndustrySelectedDict.entrySet().iterator();
        i=1;
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            int key = (Integer) entry.getKey();
            if(i==1)  mGblApp.setValueToSetting(KEY_INDUSTRY, String.valueOf(key));
            else if(i==2)  mGblApp.setValueToSetting(KEY_INDUSTRY2, String.valueOf(key));
            else if(i==3)  mGblApp.setValueToSetting(KEY_INDUSTRY3, String.valueOf(key));
            i++;
        }

        mGblApp.setValueToSetting(KEY_QUALIFICATION, String.valueOf(mQualificationSelectedIndex));
        mGblApp.setValueToSetting(KEY_JOBTYPE, String.valueOf(mJobtypeSelectedIndex));
        mGblApp.setValueToSetting(KEY_FREQUENCY, String.valueOf(mFrequencySelectedIndex));

        // The main screen reloads its matched data right after saving, whether or not the user
        // goes on to view the results.
        if(mGblApp.mMainActivity!=null){
            mGblApp.mMainActivity.loadMatchedData(false);
        }

        AlertDialog dlgAlert  = new AlertDialog.Builder(this).create();
        dlgAlert.setTitle("Saved");
        dlgAlert.setMessage("Go to View Matched Jobs?");
        dlgAlert.setButton( AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                searchHandle();
            }
        });

        dlgAlert.setButton( AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dlgAlert.show();

    }

    private void searchHandle(){
        // Reads the box again instead of using mKeyWord, so unsaved edits are used for the search.
        String keyword = mKeywordEditText.getText().toString().trim();

        // Keywords are comma-separated, and more than four are refused. For example "a,b,c,d,e"
        // splits into 5 and is rejected, while "a,b,c,d," gives 4 because String.split drops
        // trailing empty pieces.
        if(keyword.split(",").length>4){

            AlertDialog dlgAlert  = new AlertDialog.Builder(this).create();
            dlgAlert.setTitle("Prompt");
            dlgAlert.setMessage("Enter at most 4 keywords.");
            dlgAlert.setButton( AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            dlgAlert.show();
        }else if( ( keyword!=null && keyword.length()!=0 ) || mJobFunctionSelectedDict.size()!=0 || mJobtypeSelectedIndex!=-1 || mIndustrySelectedDict.size()!=0 || mQualificationSelectedIndex!=-1){
            // The search condition uses each item's reference code from getRef, not its display
            // name. Job functions and industries fill numbered keys in map iteration order.
            // Frequency is not part of the search.
            HashMap<String, String> dict = new HashMap<String, String>();
            if( keyword!=null && keyword.length()>0 ) {
                dict.put("keyword", keyword);
            }

            Iterator iter = mJobFunctionSelectedDict.entrySet().iterator();
            int i=1;
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                int index= (Integer) entry.getKey();
                String tmp =mGblApp.mRefHashMap.get(Constant.REF_JOBFUNCTION).get(index).getRef();
                if(i==1) dict.put("jobnature", tmp);
                else if(i==2) dict.put("jobnature2", tmp);
                else if(i==3) dict.put("jobnature3", tmp);
                i++;
            }
            iter = mIndustrySelectedDict.entrySet().iterator();
            i=1;
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                int index= (Integer) entry.getKey();
                String tmp =mGblApp.mRefHashMap.get(Constant.REF_INDUSTRY).get(index).getRef();
                if(i==1) dict.put("industry", tmp);
                else if(i==2) dict.put("industry2", tmp);
                else if(i==3) dict.put("industry3", tmp);
                i++;
            }
            if(mQualificationSelectedIndex>-1)
                dict.put("qualification", mGblApp.mRefHashMap.get(Constant.REF_QUALIFICATION).get(mQualificationSelectedIndex).getRef());
            if(mJobtypeSelectedIndex>-1)
                dict.put("jobtype", mGblApp.mRefHashMap.get(Constant.REF_JOBTYPE).get(mJobtypeSelectedIndex).getRef());

            HashMap<String, String> parameters = new HashMap<>();
            // Records a "match" button event with comScore before opening the results.
            parameters.put("btn_name","match");
            comScore.hidden(parameters);
            jumpToList(dict);

        }else{
            showTipsDialog(this, "Enter the keyword or criteria. " );
        }

    }

    /**
     * Hands the condition map to JobListActivity under "searchcondition" and opens it with the
     * same slide animation the pickers use.
     */
    private void jumpToList(HashMap<String, String> dict){
        Intent intent = new Intent();
        Bundle bundle=new Bundle();
        bundle.putSerializable("searchcondition", dict);
        intent.putExtras(bundle);
        intent.setClass(this, JobListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
    }


}
