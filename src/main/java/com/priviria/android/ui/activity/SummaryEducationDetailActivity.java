/*
 * Screen for adding or editing one education entry, made of an end month and year, a
 * qualification, an institute and a specification. The caller passes "isadd", and in edit mode an
 * "item" map whose values prefill the fields. The qualification comes back from SelectRefActivity
 * through onActivityResult. The end date comes from the SelectDateTools dialog through the
 * selectDateResult callbacks. Save checks the fields, sends them as query parameters in a GET
 * request, and on success returns RESULT_OK to the caller.
 */
package com.priviria.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.priviria.android.R;
import com.priviria.android.bean.DisplayBean;
import com.priviria.android.customdialog.DialogItem;
import com.priviria.android.customdialog.ShareTools;
import com.priviria.android.global.CertPinning;
import com.priviria.android.global.Constant;
import com.priviria.android.global.GlobalApp;
import com.priviria.android.utility.SelectDateTools;
import com.priviria.android.utility.Utility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryEducationDetailActivity extends BaseActivity
{
	public static final int TAG_STARTDATE = 100;
	public static final int TAG_ENDDATE = 101;
	
	TextView mCancelTextView;
    TextView mSaveTextView;
    /**
     * True when the screen creates a new entry; then mItemHashMap stays null and the request path
     * id is "0".
     */
    boolean mIsAddItem;
    /**
     * Set by the text watcher on the institute and specification fields; it decides whether Cancel
     * shows the discard dialog or closes at once.
     */
    boolean mIsValueChanged;
    
    String mFromMonth;
   	String mFromYear;
   	
   	TextView mStartTextView;
   	
   	/**
   	 * Stored as strings; the month is 1-based, and both are null until a date is chosen or loaded,
   	 * which saveHandle treats as "no end date".
   	 */
   	String mToMonth;
   	String mToYear;
   	
   	LinearLayout mEndLayout;
   	TextView mEndTextView;
   	String mEndTextView2;
   	
   	LinearLayout mQualificationLayout;
   	TextView mQualificationSelectedTextView;
   	/**
   	 * Index into the qualification reference list; -1 means nothing chosen, and saveHandle refuses
   	 * to save in that case.
   	 */
   	int mQualificationSelectedNo = -1;
   	/**
   	 * The ref code sent as the qualification parameter, kept in step with
   	 * mQualificationSelectedNo.
   	 */
   	String mQualificationSelectedRef = "";
   	
   	LinearLayout mStartLayout;
   	EditText mInstituteEditText;
   	EditText mSpecificationEditText;
   	
   	/**
   	 * Only set in edit mode; the keys read are ToMonth, ToYear, Institute, Qualification,
   	 * Specification and Id.
   	 */
   	HashMap<String, String> mItemHashMap;
   	
    // items of the discard-changes dialog
   	ArrayList<DialogItem> mDialogItems = new ArrayList<DialogItem>();
    
	@Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        // Started with the site's base address before the layout is set.
        new CertPinning(SummaryEducationDetailActivity.this).execute("https://www.listings.example");
        setContentView(R.layout.activity_summaryeducationdetail);
        
        mTitle = "Education";
		mIsShowTitlePic = false;
		mIsShowBackBtn = false;
		mIsShowLoginIcon = false;
		initTitlebar();
        
        // "isadd" must be read before init(), because init() uses it to choose between an empty
        // form and a prefilled one.
        Bundle bundle = getIntent().getExtras();
        mIsAddItem = bundle.getBoolean("isadd");
        if(!mIsAddItem)
        {
        	mItemHashMap = (HashMap<String, String>) bundle.getSerializable("item");
        }
        
        init();
    }
	
	@Override
	public void onStart() 
	{
        super.onStart();
        
        // Records one "View" event for this screen each time the activity becomes visible.
        GlobalApp.tracker.send(new HitBuilders.EventBuilder().setCategory("View").setLabel("SummaryEducationDetailActivity").build());
	}

    @Override
    public void onStop() 
    {
    	super.onStop();
    }
    
    private void init()
    {
    	mCancelTextView = (TextView) findViewById(R.id.titlebar_cancel_textview);
    	mCancelTextView.setVisibility(View.VISIBLE);
    	mCancelTextView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// With no text edits, Cancel closes at once with the right slide animation;
				// otherwise it shows the two dialog items built below.
				if(mIsValueChanged)
				{
					ShareTools.createCustomDialog(SummaryEducationDetailActivity.this, mDialogItems, R.style.CustomDialogTips);
				}
				else
				{
					finish();
					overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
				}
			}
		});
    	
    	mSaveTextView = (TextView) findViewById(R.id.titlebar_login_textview);
    	mSaveTextView.setText("Save");
    	mSaveTextView.setVisibility(View.VISIBLE);
    	mSaveTextView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// A user who is not logged in is sent to login() instead; the save only runs for a
				// logged-in user.
				if(!mGblApp.getCurrentUser().isLogined())
				{
					login();
				}
				else
				{
					saveHandle();
				}
			}
		});
    	
    	// First dialog choice: drops the edits and closes the screen with the same animation as a
    	// plain Cancel.
    	mDialogItems.add(new DialogItem(R.string.deletedraft, R.layout.custom_dialog_normal)
		{
			@Override
			public void onClick() 
			{
				super.onClick();
				SummaryEducationDetailActivity.this.finish();
				SummaryEducationDetailActivity.this.overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
			}
		});
                
		// Second choice only runs the DialogItem default and leaves the screen open.
		mDialogItems.add(new DialogItem(R.string.cancel, R.layout.custom_dialog_cancel)
		{
			@Override
			public void onClick()
			{
				super.onClick();
			}
		});
    	
    	mQualificationLayout = (LinearLayout) findViewById(R.id.sed_qualification_linearlayout);
    	mQualificationLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Opens the single-choice picker with the current index pre-selected; the answer
				// comes back to onActivityResult under ACTIVITY_REQUESTCODE_GETREF.
				Bundle bundle = new Bundle();
				bundle.putString("title", "Qualification");
				bundle.putInt("ref", Constant.REF_QUALIFICATION);
				bundle.putBoolean("single", true);
				bundle.putInt("singleselectedno", mQualificationSelectedNo);
				
				Intent intent = new Intent();
			    intent.putExtras(bundle);
			    
			    intent.setClass(SummaryEducationDetailActivity.this, SelectRefActivity.class);  
			    startActivityForResult(intent, Constant.ACTIVITY_REQUESTCODE_GETREF);
			    overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
    	
    	mQualificationSelectedTextView = (TextView) findViewById(R.id.sed_qualification_selected_textview);
    	
    	mEndLayout = (LinearLayout) findViewById(R.id.sed_end_linearlayout);
    	mEndLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				showDatePicker(TAG_ENDDATE);
			}
		});
    	
    	mInstituteEditText = (EditText) findViewById(R.id.sed_institute_edittext);
    	mInstituteEditText.addTextChangedListener(myTextWatcher);
    	mSpecificationEditText = (EditText) findViewById(R.id.sed_specification_edittext);
    	mSpecificationEditText.addTextChangedListener(myTextWatcher);
    	
    	mEndTextView = (TextView) findViewById(R.id.sed_end_textview);
    	
    	// Edit mode copies the stored values into the fields; the end label shows only the year.
    	if(!mIsAddItem)
        {
    		mToMonth = mItemHashMap.get("ToMonth");
    		mToYear = mItemHashMap.get("ToYear");
    		mEndTextView.setText(mToYear);
    		
    		mInstituteEditText.setText(mItemHashMap.get("Institute"));
    		// The stored ref is trimmed and looked up in the qualification list; a negative index
    		// leaves the label blank and the number at -1, so Save asks again.
    		mQualificationSelectedRef = mItemHashMap.get("Qualification").trim();
    		mQualificationSelectedNo = Utility.getRefNo(mGblApp.mRefHashMap.get(Constant.REF_QUALIFICATION), mQualificationSelectedRef);
    		if(mQualificationSelectedNo >= 0)
            {
    			mQualificationSelectedTextView.setText(mGblApp.mRefHashMap.get(Constant.REF_QUALIFICATION).get(mQualificationSelectedNo).getName());
            }
    		mSpecificationEditText.setText(mItemHashMap.get("Specification"));
        }
    	
    	// The setText calls above fire the text watcher, so the flag is cleared here to count only
    	// the user's later edits.
    	mIsValueChanged = false;
    }
    
    /**
     * Only afterTextChanged does any work; any change to either field marks the form as edited.
     */
    TextWatcher myTextWatcher = new TextWatcher() 
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) 
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) 
		{
		}

		@Override
		public void afterTextChanged(Editable s) 
		{
			mIsValueChanged = true;
		}
	};
    
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult (requestCode, resultCode, data);
    	// Other request codes and cancelled picks are ignored, so the previous choice stays.
    	if(requestCode == Constant.ACTIVITY_REQUESTCODE_GETREF && resultCode == RESULT_OK)
        {
    		Bundle bundle = data.getExtras();
    		int ref = bundle.getInt("ref");
        	int selectedItem = bundle.getInt("selecteditem");
            ArrayList<DisplayBean> displayBeanList = mGblApp.mRefHashMap.get(ref);
            String selectedName = "";
            
            // A negative "selecteditem" means the user cleared the choice; the label becomes empty
            // and the ref is reset below. For example, selecteditem 2 takes the name and ref of
            // the third DisplayBean in the list.
            if(selectedItem >= 0)
            {
            	selectedName = displayBeanList.get(selectedItem).getName();
            }
            
            if(ref == Constant.REF_QUALIFICATION)
            {
            	mQualificationSelectedTextView.setText(selectedName);
            	mQualificationSelectedNo = selectedItem;
            	
            	if(selectedItem >= 0)
            	{
            		mQualificationSelectedRef = displayBeanList.get(selectedItem).getRef();
                }
            	else
                {
                	mQualificationSelectedRef = "";
                }
            }
        }
    }
    
    private void showDatePicker(int tag)
    {
    	SelectDateTools selectDateTools = new SelectDateTools();
    	// The string is built even when the month or year is null; the null checks below catch
    	// that case before any parsing.
    	String currentDate = "01/" + mToMonth + "/" + mToYear;
    	String[] splitStrings = currentDate.split("/");
    	Calendar instance = Calendar.getInstance();
    	// With no stored date the dialog opens on today.
    	if(mToMonth == null || mToYear == null || splitStrings == null || splitStrings.length != 3)
    	{
    		instance = Calendar.getInstance();
    	}
    	else
    	{
    		int day = Integer.parseInt(splitStrings[0]);
        	int month = Integer.parseInt(splitStrings[1]);
        	// Day is always 1 here, so day-1 is 0 and the month stays unchanged. For example,
        	// month "3" and year "2020" set MONTH 3 (April) with day 0, which Calendar resolves to
        	// 31 March 2020.
        	month = day-1 > 0 ? month-1 : month;
        	int year = Integer.parseInt(splitStrings[2]);
        	
        	// the stored month is 1-based; day 0 rolls the date back into that month
        	instance.set(Calendar.YEAR, year);
        	instance.set(Calendar.MONTH, month);
        	instance.set(Calendar.DAY_OF_MONTH, day-1);
    	}
    	
    	// The dialog reports back through selectDateResult or selectDateResultEmpty, with the tag
    	// passed unchanged.
    	selectDateTools.createCustomDialog(this, this, instance, R.style.CustomDialogNew, tag, false);
    }

	@Override
	public void selectDateResultEmpty(Calendar calendar,int tag) 
	{
		// Clearing both values means saveHandle will ask for the end date again.
		mToMonth = null;
		mToYear = null;
		mEndTextView.setText(mEndTextView2);
	}
	
	@Override
	public void selectDateResult(Calendar calendar,int tag) 
	{
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based. Adding 1 stores the 1-based month that showDatePicker and the
		// to_m request parameter expect. The tag is not checked, because only the end date uses
		// the picker.
		mToMonth = "" + (calendar.get(Calendar.MONTH) +1);
		mToYear = "" + year;
		mEndTextView.setText(mToYear);
	}
	
	private void saveHandle()
    {
		
		// Checks run in a fixed order: end date, qualification, institute, specification. Only the
		// first failure is shown, and nothing is sent.
		if(mToMonth == null || mToMonth.length() == 0)
		{
			showTipsDialog(this, "Please choose End date.");
			return;
		}
		if(mQualificationSelectedNo == -1)
        {
            showTipsDialog(SummaryEducationDetailActivity.this, "Please choose qualification");
            return;
        }
		
		String institute = mInstituteEditText.getText().toString().trim();
		if(institute.length() == 0)
		{
			showTipsDialog(SummaryEducationDetailActivity.this, "Please enter Institute");
			return;
		}
		
		String specification = mSpecificationEditText.getText().toString().trim();
		if(specification.length() == 0)
		{
			showTipsDialog(SummaryEducationDetailActivity.this, "Please enter Specification");
			return;
		}
		
		// The path id is "0" for a new entry and the stored Id when editing. Only institute and
		// specification are URL-encoded; the year, month and ref code are inserted as they are.
		String urlString = "https://www.listings.example/api/users/update/education/%s?token=%s&to_yyyy=%s&to_m=%s&institute=%s&qualification=%s&specification=%s";
        urlString = String.format(urlString, mIsAddItem?"0":mItemHashMap.get("Id"), mGblApp.getCurrentUser().getToken(), mToYear, mToMonth, URLEncoder.encode(institute), mQualificationSelectedRef, URLEncoder.encode(specification));
        // Only the part before '?' is logged, so the token and field values stay out of the log.
        Log.d("job", "url=" + urlString.split("\\?")[0]);

        AsyncHttpClient client = new AsyncHttpClient();
		// onSuccess only means the HTTP call completed; the JSON Status field decides whether the
		// save was accepted.
		client.get(urlString, new AsyncHttpResponseHandler() 
		{
			@Override
			public void onSuccess(String response) 
			{
				try 
				{
					JSONObject jsonObject = new JSONObject(response);
					// A non-zero Status means the server rejected the save, and Body holds the
					// message to show. A response that is not valid JSON shows "Save failed.".
					int status = jsonObject.getInt("Status");
					String body = jsonObject.getString("Body");
					// On a rejected save the screen stays open with the user's input intact.
					if(status != 0)
					{
						showTipsDialog(SummaryEducationDetailActivity.this, body);
						return;
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					showTipsDialog(SummaryEducationDetailActivity.this, "Save failed.");
					return;
				}
				AlertDialog alertDialog = new AlertDialog.Builder(SummaryEducationDetailActivity.this).create();
				alertDialog.setTitle("Prompt");
				alertDialog.setMessage("Saved.");
				// Pressing OK returns RESULT_OK with "result" set to true to the activity that
				// started this one, then closes.
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() 
		        {
		          public void onClick(DialogInterface dialog, int which) 
		          {
		        	  Intent intent = new Intent();
		  			intent.putExtra("result", true);
		  			SummaryEducationDetailActivity.this.setResult(RESULT_OK, intent);
		  			finish();
		  			overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
		          }
		        });
				alertDialog.show();
			}

			// A network or HTTP error shows the same "Save failed." message as an unreadable
			// response.
			@Override
			public void onFailure(Throwable error, String content) 
			{
				Log.d("job", "download fail ref=" + content);
				showTipsDialog(SummaryEducationDetailActivity.this, "Save failed.");
			}
			
			// Runs after either onSuccess or onFailure and hides the loading bar in both cases.
			@Override
			public void onFinish() {
				setLoadingBarVisibility(View.GONE);
			}
		});
    }
}
