/*
 * Shows and edits the logged-in user's personal details: name, salutation, gender, birthdate,
 * qualification, work experience, address, phone, salary and availability. After binding the
 * views, onCreate starts a chain in which returnRefData asks for the qualification list, then the
 * working-experience list, and only then calls downloadPersonalData, so both lists are in
 * mGblApp.mRefHashMap before server values are matched against them. Each picker row opens another
 * activity for a result, and onActivityResult writes the choice back into a text view and a
 * selected-index field. The index fields use -1 for "nothing chosen", and saveHandle reads them
 * with the text views to build the update request.
 */
package com.priviria.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.priviria.android.R;
import com.priviria.android.bean.DisplayBean;
import com.priviria.android.bean.UserBean;
import com.priviria.android.global.CertChecking;
import com.priviria.android.global.CertPinning;
import com.priviria.android.global.Constant;
import com.priviria.android.global.GlobalApp;
import com.priviria.android.utility.SelectDateTools;
import com.priviria.android.utility.Utility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends BaseActivity {

	EditText mFirstNameEditText;
	EditText mLastNameEditText;
	EditText mAddressEditText;
	EditText mContactNumberEditText;
	
	Button mSaveButton;
	
	LinearLayout mSalutationLayout;
	TextView mSalutationSelectedTextView;
	ArrayList<DisplayBean> mSalutationItems;
	/**
	 * Position in mSalutationItems of the chosen salutation, or -1 for none. It is sent to the
	 * picker as the current choice, and saveHandle only adds a salutation when it is 0 or more.
	 */
	int mSalutationSelectedIndex = -1;
	
	LinearLayout mQualificationLayout;
	TextView mQualificationSelectedTextView;
	/**
	 * Index into the qualification list in mGblApp.mRefHashMap, or -1. saveHandle refuses to save
	 * while it is -1.
	 */
	int mQualificationSelectedIndex = -1;
	
	LinearLayout mGenderLayout;
	TextView mGenderSelectedTextView;
	ArrayList<DisplayBean> mGenderItems;
	int mGenderSelectedIndex = -1;
	
	LinearLayout mExpericenceLayout;
	TextView mExpericenceSelectedTextView;
	/**
	 * Index into the working-experience list in mGblApp.mRefHashMap, or -1. As with qualification,
	 * -1 blocks saving.
	 */
	int mExpericenceSelectedIndex = -1;
	
	LinearLayout mAvailabilityLayout;
	TextView mAvailabilityTextView;
	int mAvailabilitySelectedIndex = -1;
	
	/**
	 * Availability code: N, O, M or D, as set by onActivityResult or the download. It is sent as
	 * available_type, and only D also sends a date.
	 */
	String mAvailabilityType = null;
	/**
	 * Availability shown to the user: after a download this is a label or, for D, the date. The
	 * availability row compares it against the codes to preselect an option.
	 */
	String mAvailabilityValue = null;
	
	LinearLayout mSalaryLayout;
	TextView mSalarySelectedTextView;

	LinearLayout mBirthdateLayout;
	TextView mBirthdateSelectedTextView;
	/**
	 * Birthdate as dd/MM/yyyy built by selectDateResult. The text view, not this field, is what
	 * saveHandle sends.
	 */
	String mSelectedBirthdate;

	/**
	 * Tag passed to the date dialog so its result can be linked to the birthdate row.
	 */
	public static final int TAG_BIRTHDATE = 100;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		new CertPinning(PersonalInfoActivity.this).execute("https://www.careers-portal.example");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalinfo);
		mTitle = "Personal Details";
		mIsShowLoginIcon = false;
		initTitlebar();
		

		UserBean userBean = mGblApp.getCurrentUser();
		// When the user is not logged in, a tip is shown and LoginActivity is started, but this
		// activity is not finished, so the rest of onCreate still runs.
		if (userBean.isLogined() == true) {
			Log.d("", "User login : " + userBean.isLogined());
		}
		else{
			Log.d("", "User login : " + userBean.isLogined());
			showTipsDialog(PersonalInfoActivity.this, "Not logged in 2.");
			Intent intent = new Intent(PersonalInfoActivity.this, LoginActivity.class);
			startActivity(intent);
		}
		
		// Salutation and gender come from lists already held by the app object and are not
		// downloaded here. onActivityResult and saveHandle index straight into these lists.
		mSalutationItems = mGblApp.mSalutationRefItems;
		mGenderItems = mGblApp.mGenderRefItems;
		
		// Views must be bound before the downloads start, because their results are written into
		// these views.
		init();
		
		// First step of the chain that returnRefData continues: qualification, then working
		// experience, then personal data.
		getRefData(Constant.REF_QUALIFICATION);
	}

    @Override
    public void onStart() {
        super.onStart();
        
        GlobalApp.tracker.send(new HitBuilders.EventBuilder().setCategory("View")
				.setLabel("PersonalInfoActivity").build());

    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
	@Override
	protected void returnRefData(int refType, ArrayList<DisplayBean> items)
	{
		// A null list means the download failed. The same list is requested again until
		// mDownloadFailCount reaches 5, and then only the tip is shown. Nothing here resets the
		// count, so failures in all three steps of the chain add up to that one limit.
		if (items == null)
		{
			mDownloadFailCount++;
			if (mDownloadFailCount >= 5)
			{
				showTipsDialog(PersonalInfoActivity.this, "Network Error");
			}
			else
			{
				getRefData(refType);
			}
		}
		else
		{
			// Any other refType ends here without starting a further download.
			if (refType == Constant.REF_QUALIFICATION)
			{
				getRefData(Constant.REF_WORKINGEXPERICENCE);
			}
			else if (refType == Constant.REF_WORKINGEXPERICENCE)
			{
				downloadPersonalData();
			}
		}
	}
	
	private void init(){
		//first name
		mFirstNameEditText = (EditText)findViewById(R.id.personal_firstname_edittext);
		//last name
		mLastNameEditText = (EditText)findViewById(R.id.personal_lastname_edittext);
		//address
		mAddressEditText = (EditText)findViewById(R.id.personal_address_edittext);
		//contact number
		mContactNumberEditText = (EditText)findViewById(R.id.personal_contactnumber_edittext);

		
		mSaveButton = (Button)findViewById(R.id.personal_save_button);
		// Validation happens inside saveHandle, so the button is always enabled.
		mSaveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				saveHandle();
			}
		});
		

		//salutation
		mSalutationLayout = (LinearLayout)findViewById(R.id.personal_salutation_linearlayout);		
		// Every picker row sends the same four extras: title, ref type, single-choice flag and the
		// current index so the picker can mark it. All of them share ACTIVITY_REQUESTCODE_GETREF,
		// so onActivityResult tells them apart only by the returned ref.
		mSalutationLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
	            Bundle conData = new Bundle();
				conData.putString("title","Salutation");//Passed parameters title
				conData.putInt("ref", Constant.REF_SALUTATION);
				conData.putBoolean("single", true);
				conData.putInt("singleselectedno", mSalutationSelectedIndex);
				
				
				Intent intent = new Intent();
				intent.putExtras(conData);    		
				intent.setClass(PersonalInfoActivity.this, SelectRefActivity.class);
				
				startActivityForResult(intent, Constant.ACTIVITY_REQUESTCODE_GETREF);	
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
		mSalutationSelectedTextView  = (TextView) findViewById(R.id.personal_salutation_selected_textview);
		
		
		//gender
		mGenderLayout = (LinearLayout)findViewById(R.id.personal_gender_linearlayout);		
		// onActivityResult treats any negative ref that is not REF_SALUTATION as gender, so this
		// row depends on REF_GENDER being negative.
		mGenderLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
	            Bundle conData = new Bundle();
				conData.putString("title","Gender");//Passed parameters title
				conData.putInt("ref", Constant.REF_GENDER);
				conData.putBoolean("single", true);
				conData.putInt("singleselectedno", mGenderSelectedIndex);			
				
				Intent intent = new Intent();
				intent.putExtras(conData);    		
				intent.setClass(PersonalInfoActivity.this, SelectRefActivity.class);
				
				startActivityForResult(intent, Constant.ACTIVITY_REQUESTCODE_GETREF);
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
		mGenderSelectedTextView  = (TextView) findViewById(R.id.personal_gender_selected_textview);

		//qualification
		mQualificationLayout = (LinearLayout)findViewById(R.id.personal_qualification_linearlayout);		
		// Qualification and experience results take the non-negative ref branch in
		// onActivityResult and are looked up in mRefHashMap.
		mQualificationLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
	            Bundle conData = new Bundle();
				conData.putString("title","Qualification");
				conData.putInt("ref", Constant.REF_QUALIFICATION);
				conData.putBoolean("single", true);
				conData.putInt("singleselectedno", mQualificationSelectedIndex);
				
				
				Intent intent = new Intent();
				intent.putExtras(conData);    		
				intent.setClass(PersonalInfoActivity.this, SelectRefActivity.class);
				
				startActivityForResult(intent, Constant.ACTIVITY_REQUESTCODE_GETREF);		
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
		mQualificationSelectedTextView  = (TextView) findViewById(R.id.personal_qualification_selected_textview);

		
		//expericence
		mExpericenceLayout = (LinearLayout)findViewById(R.id.personal_expericence_linearlayout);		
		mExpericenceLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
	            Bundle conData = new Bundle();
				conData.putString("title","Work Experience");
				conData.putInt("ref", Constant.REF_WORKINGEXPERICENCE);
				conData.putBoolean("single", true);
				conData.putInt("singleselectedno", mExpericenceSelectedIndex);
				
				Intent intent = new Intent();
				intent.putExtras(conData);    		
				intent.setClass(PersonalInfoActivity.this, SelectRefActivity.class);
				
				startActivityForResult(intent, Constant.ACTIVITY_REQUESTCODE_GETREF);
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
		mExpericenceSelectedTextView  = (TextView) findViewById(R.id.personal_expericence_selected_textview);
		
		mSalaryLayout = (LinearLayout)findViewById(R.id.personal_salary_linearlayout);		
		// The current text is passed on as is, which may be the word Negotiable rather than a
		// number.
		mSalaryLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String currentSalary = mSalarySelectedTextView.getText().toString().trim();
	            Bundle conData = new Bundle();
	            conData.putString("salary", currentSalary);
				Intent intent = new Intent();
				intent.putExtras(conData);
				intent.setClass(PersonalInfoActivity.this, SalaryActivity.class);
				
				startActivityForResult(intent, Constant.ACTIVITY_REQUESTCODE_GETSALARY);
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
		mSalarySelectedTextView  = (TextView) findViewById(R.id.personal_salary_selected_textview);

		
		mBirthdateSelectedTextView = (TextView) findViewById(R.id.personal_birthday_selected_textview);
		mBirthdateLayout = (LinearLayout)findViewById(R.id.personal_birthday_linearlayout);
		mBirthdateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDatePicker();
			}
		});
		
		mAvailabilityTextView = (TextView) findViewById(R.id.personal_availability_selected_textview);
		mAvailabilityLayout = (LinearLayout)findViewById(R.id.personal_availability_linearlayout);		
		// The availability row is hidden, but its click handler is still registered.
		mAvailabilityLayout.setVisibility(View.GONE);
		mAvailabilityLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Bundle conData = new Bundle();
				int no = 0;
				// Maps the stored value to the option numbers that DateofAvailabilityActivity
				// uses: null or N is 0, O is 1, M is 2. Any other non-null value is taken to be a
				// date, sent as option 3 with a date extra.
				if (mAvailabilityValue == null || mAvailabilityValue.equals("N"))
				{
					no = 0;
				}
				else if (mAvailabilityValue.equals("O"))
				{
					no = 1;
				}
				else if (mAvailabilityValue.equals("M"))
				{
					no = 2;
				}
				else
				{
					no = 3;
					conData.putString("date", mAvailabilityValue);
				}
				conData.putInt("no", no);
				Intent intent = new Intent();
				intent.putExtras(conData);    		
				intent.setClass(PersonalInfoActivity.this, DateofAvailabilityActivity.class);
				
				startActivityForResult(intent, Constant.ACTIVITY_REQUESTCODE_GETAVAILABILITYOFDATE);
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});

	}
	
	private void showDatePicker()
	{
		SelectDateTools selectDateTools = new SelectDateTools();
		String currentDate = mBirthdateSelectedTextView.getText().toString();
		// A value that does not split into exactly three parts, such as an empty text view, opens
		// the picker at today. A three-part value must be numeric, because parseInt throws on
		// anything else.
		String[] splitStrings = currentDate.split("/");
		Calendar sysCalendar = Calendar.getInstance();
		if (splitStrings != null && splitStrings.length == 3)
		{
			int currentDay = Integer.parseInt(splitStrings[0]);
			int currentMonth = Integer.parseInt(splitStrings[1]);
			int currentYear = Integer.parseInt(splitStrings[2]);
			// Calendar months count from 0, so a stored "15/03/1990" opens the picker at
			// Calendar day 15, MONTH 2 (March).
			currentMonth --;
			sysCalendar.set(Calendar.YEAR, currentYear);
			sysCalendar.set(Calendar.MONTH, currentMonth);
			sysCalendar.set(Calendar.DAY_OF_MONTH, currentDay);			
		}
		else
		{
			sysCalendar = Calendar.getInstance();
		}
		
		selectDateTools.createCustomDialog(this, PersonalInfoActivity.this, sysCalendar, R.style.CustomDialogNew,TAG_BIRTHDATE,true);
	
	}
	
	@Override
	public void selectDateResultEmpty(Calendar sysDate,int birthdateTag)
	{
		// Clear keeps the shown date
	}

	
	
	@Override
	public void selectDateResult(Calendar sysDate,int birthdateTag)
	{
		// Pads day and month to two digits, so the 5th day of March in a given year becomes 05/03/
		// followed by the year.
		final DecimalFormat dcmFmt = new DecimalFormat("00");
		
		int year = sysDate.get(Calendar.YEAR);
		int month = sysDate.get(Calendar.MONTH);
		int day = sysDate.get(Calendar.DAY_OF_MONTH);
		
		mSelectedBirthdate = dcmFmt.format(day) + "/"
		+ dcmFmt.format(month + 1) + "/" + year ;

		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow();
		// dates encoded as yyyymmdd so they compare in calendar order
		int sysdate = today.year * 10000 + (today.month + 1) * 100 + today.monthDay;
		int dayof = year * 10000 + (month + 1) * 100 + day;

		// Subtracting 18 * 10000 lowers only the year part of the yyyymmdd number and keeps month
		// and day. A birthdate exactly 18 years before today equals that bound and is accepted;
		// one day later is rejected.
		if (dayof > sysdate)
		{
			showTipsDialog(PersonalInfoActivity.this, "The day of birth should not larger than today.");
			// A future date is replaced by today's date instead of being kept.
			mSelectedBirthdate = dcmFmt.format(today.monthDay) + "/"+ dcmFmt.format(today.month + 1) + "/" + today.year;
			
			mBirthdateSelectedTextView.setText(mSelectedBirthdate);
		}
		else if (dayof > sysdate - 18 * 10000)
		{
			showTipsDialog(PersonalInfoActivity.this, "The day of birth should not smaller than 18 year olds.");
			// A date that is too recent is replaced by the same day and month 18 years back, the
			// latest date the check accepts.
			mSelectedBirthdate = dcmFmt.format(today.monthDay) + "/"+ dcmFmt.format(today.month + 1) + "/" + (today.year - 18);

			mBirthdateSelectedTextView.setText(mSelectedBirthdate);

		}
		else
		{
			mBirthdateSelectedTextView.setText(mSelectedBirthdate);
		}

	}

	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == Constant.ACTIVITY_REQUESTCODE_GETREF) { // 识别码  识别请求来自哪个Activity		
			if(resultCode == RESULT_OK) { // 结果码 不同的识别码 返回的数据  也会有所不同
				Bundle res = data.getExtras();
				// Bundle.getInt returns 0 for a missing key. A negative ref means one of the
				// app-held lists (salutation or gender); any other ref is looked up in
				// mRefHashMap.
				int ref = res.getInt("ref");
				// A negative selected item means the choice was cleared: the text is emptied and
				// the index is stored as is.
				int selectedItem = res.getInt("selecteditem");
				if (ref < 0)
				{
					if (ref == Constant.REF_SALUTATION)
					{
						if (selectedItem >= 0)
						{
							mSalutationSelectedTextView.setText(mGblApp.mSalutationRefItems.get(selectedItem).getName());
						}
						else
						{
							mSalutationSelectedTextView.setText("");
						}
						mSalutationSelectedIndex = selectedItem;
					}
					else
					{
						if (selectedItem >= 0)
						{
							mGenderSelectedTextView.setText(mGblApp.mGenderRefItems.get(selectedItem).getName());
						}
						else
						{
							mGenderSelectedTextView.setText("");
						}
						mGenderSelectedIndex = selectedItem;
					}
				}
				else
				{
					// Any non-negative ref that is not qualification is treated as working
					// experience.
					ArrayList<DisplayBean> tmpItems = mGblApp.mRefHashMap.get(ref);
					
					String nameString = "";
					if (selectedItem >= 0)
					{
						nameString = tmpItems.get(selectedItem).getName();
					}
					if (ref == Constant.REF_QUALIFICATION)
					{
						mQualificationSelectedTextView.setText(nameString);
						mQualificationSelectedIndex = selectedItem;
					}
					else
					{
						mExpericenceSelectedTextView.setText(nameString);
						mExpericenceSelectedIndex = selectedItem;
					}
				}
			}
		}
		else if(requestCode == Constant.ACTIVITY_REQUESTCODE_GETSALARY) { // 识别码  识别请求来自哪个Activity		
			if(resultCode == RESULT_OK) { // 结果码 不同的识别码 返回的数据  也会有所不同
				Bundle res = data.getExtras();
				int salary = res.getInt("salary");
				// 0 is the picker's value for Negotiable. saveHandle turns that word back into 0
				// before sending.
				if (salary == 0)
				{
					mSalarySelectedTextView.setText("Negotiable");
				}
				else
					mSalarySelectedTextView.setText("" + salary);
			}					
		}
		else if(requestCode == Constant.ACTIVITY_REQUESTCODE_GETAVAILABILITYOFDATE) { // 识别码  识别请求来自哪个Activity		
			if(resultCode == RESULT_OK) { // 结果码 不同的识别码 返回的数据  也会有所不同
				Bundle res = data.getExtras();
				// This is the reverse of the mapping in the availability click handler: 0 to 3
				// become N, O, M and D. Only D stores the date in mAvailabilityValue, although the
				// date extra is shown for every option.
				int no = res.getInt("no");
				mAvailabilityTextView.setText(res.getString("date"));
				if (no == 0)
				{
					mAvailabilityType = "N";
				}
				else if (no == 1)
				{
					mAvailabilityType = "O";
				}
				else if (no == 2)
				{
					mAvailabilityType = "M";
				}
				else
				{
					mAvailabilityType = "D";
					mAvailabilityValue = res.getString("date");
				}				
			}					
		}
	}
	
	
	private void downloadPersonalData()
    {
        // The session token travels in the query string of the request.
        String url = String.format("https://www.careers-portal.example/api/users/view/personal?token=%s",
        		mGblApp.getCurrentUser().getToken());

		
		new CertChecking().execute(url);
		setLoadingBarVisibility(View.VISIBLE);
		// the query string carries the session token, so it is left out of the log
		Log.d("hlj", "search url=" + url.substring(0, url.indexOf('?')));
		AsyncHttpClient client = new AsyncHttpClient();
    	client.get(url, new AsyncHttpResponseHandler() {
		      	
	    		@Override
	    		public void onFailure(Throwable throwable, String error) {
	    			Log.d("hlj", "download fail ref=" + error);
	      			mDownloadFailCount++;
	      			
	      			// The == 5 check shows the tip once, even if further failures push the count
	      			// higher. Below the limit, the whole request is sent again.
	      			if (mDownloadFailCount >= 5)
	      			{
	      				if (mDownloadFailCount == 5)
	      				{
	      					showTipsDialog(PersonalInfoActivity.this , "Network Error");
	      				}
	      			}
	      			else
	      			{      
	      				Log.d("hlj", "re download  search information");
	      				downloadPersonalData();
	      			}
	      		}

				@Override
				public void onSuccess(String response) {
					Log.d("personal 1", "response=" + response);
					if (response == null)
					{
						showTipsDialog(PersonalInfoActivity.this , "Network Error");
						return;
					}
					ArrayList<DisplayBean> latestBeans = new ArrayList<DisplayBean>();
					try {
						JSONObject jObject = new JSONObject(response);
						// Status 0 means Body holds the saved fields. Each field is applied only
						// when its key is present, so missing keys leave the view as it was.
						if (jObject.getInt("Status") == 0)
						{
							JSONObject detailObject = jObject.getJSONObject("Body");
			  			
							if (detailObject.has("Salutation") == true)
							{
								String string = detailObject.getString("Salutation").trim();
								mSalutationSelectedTextView.setText(string);
								// A salutation whose name is not in mSalutationItems is still
								// shown, but the index stays -1, so saveHandle will not send it
								// back.
								mSalutationSelectedIndex = -1;
								int index = 0;
								for (DisplayBean item : mSalutationItems)
								{
									if (item.getName().equals(string) == true)
									{
										mSalutationSelectedTextView.setText(string);
										mSalutationSelectedIndex = index;
										break;
									}
									index++;
								}
							}
							if (detailObject.has("FirstName") == true)
							{
								String string = detailObject.getString("FirstName").trim();
								mFirstNameEditText.setText(string);
							}
							if (detailObject.has("LastName") == true)
							{
								String string = detailObject.getString("LastName").trim();
								mLastNameEditText.setText(string);
							}
							
							if (detailObject.has("Gender") == true)
							{
								String string = detailObject.getString("Gender").trim();
								// A negative result leaves the text unchanged but still stores the
								// index, which marks the field as unset.
								int index = Utility.getRefNo(mGenderItems, string);
								mGenderSelectedIndex = index;
								if (index >= 0)
								{
									mGenderSelectedTextView.setText(mGenderItems.get(index).getName());
								}
							}
							
							if (detailObject.has("Birth") == true)
							{
								String string = detailObject.getString("Birth").trim();
								// Birth is shown exactly as received. showDatePicker later expects
								// it to be dd/MM/yyyy.
								mBirthdateSelectedTextView.setText(string);
							}
							
							if (detailObject.has("Qualification") == true)
							{
								String string = detailObject.getString("Qualification").trim();
								// This lookup depends on the chain having loaded the qualification
								// list before this download.
								int index = Utility.getRefNo(mGblApp.mRefHashMap.get(Constant.REF_QUALIFICATION), string);
								mQualificationSelectedIndex = index;
								if (index >= 0)
								{
									mQualificationSelectedTextView.setText(mGblApp.mRefHashMap.get(Constant.REF_QUALIFICATION).get(index).getName());
								}
							}
							
							if (detailObject.has("Address") == true)
							{
								String string = detailObject.getString("Address").trim();
								mAddressEditText.setText(string);
							}
							
							if (detailObject.has("Tel") == true)
							{
								String string = detailObject.getString("Tel").trim();					
								mContactNumberEditText.setText(string);
							}
							
							if (detailObject.has("WorkingExp") == true)
							{
								String string = detailObject.getString("WorkingExp").trim();
								int index = Utility.getRefNo(mGblApp.mRefHashMap.get(Constant.REF_WORKINGEXPERICENCE), string);
								mExpericenceSelectedIndex = index;
								if (index >= 0)
								{
									mExpericenceSelectedTextView.setText(mGblApp.mRefHashMap.get(Constant.REF_WORKINGEXPERICENCE).get(index).getName());
								}
							}
							if (detailObject.has("Salary") == true)
							{
								String string = detailObject.getString("Salary").trim();
								// The server's 0 is shown as Negotiable, the same word that the
								// salary picker result uses for 0.
								if (string == null || string.equals("0"))
								{
									string = "Negotiable";
								}
								mSalarySelectedTextView.setText(string);
							}
							
							if (detailObject.has("AvailableType") == true)
							{
								mAvailabilityType = detailObject.getString("AvailableType").trim();
							}
							
							// N or a missing type leaves the availability text empty. O and M get
							// fixed labels, and D shows the separate Available field.
							if (mAvailabilityType == null || mAvailabilityType.equals("N"))
							{
								
							}
							else
							{
								if (mAvailabilityType.equals("O"))
								{
									mAvailabilityValue = "Immediate";
								}
								else if (mAvailabilityType.equals("M"))
								{
									mAvailabilityValue = "1 month notice";
								}
								else if (mAvailabilityType.equals("D"))
								{
									mAvailabilityValue = detailObject.getString("Available").trim();
								}
								mAvailabilityTextView.setText(mAvailabilityValue);
							}

						}else {
	                        // Status is read with getString, so a numeric 1 compares equal to "1".
	                        // That status finishes this activity and opens LoginActivity; any
	                        // other failure shows Body as the message.
	                        String msg = jObject.getString("Body");

	                        if ("1".equals(jObject.getString("Status"))) {
	                        	showTipsDialog(PersonalInfoActivity.this , "Network Error");
	                        	
								Intent intent = new Intent(PersonalInfoActivity.this, LoginActivity.class);
								finish();
								startActivity(intent);
	                        }
	                        else {
								showTipsDialog(PersonalInfoActivity.this, msg);
	                        }
	                    }
					} catch (JSONException e) {
						// A malformed response is only logged. onFinish still hides the loading
						// bar.
						e.printStackTrace();
					}
				}

				@Override
	    		public void onFinish() {
	      			setLoadingBarVisibility(View.GONE);
	      		}
	    	});
    }
	
	private void saveHandle()
    {
    	// The query is built one parameter at a time. Each failed check returns before any request
    	// is sent; first name, last name, qualification and experience are required, and the other
    	// fields are only added when they have a value.
    	String strRequest = "https://www.careers-portal.example/api/users/update/personal?token=" + mGblApp.getCurrentUser().getToken();
		if (mSalutationSelectedIndex >= 0)
		{
			strRequest += "&salutation=" + mSalutationItems.get(mSalutationSelectedIndex).getName();
		}    	
		
		String firstname = mFirstNameEditText.getText().toString().trim();
		if (firstname == null || firstname.length() == 0)
		{
			showTipsDialog(PersonalInfoActivity.this, "Please enter first name");
			return;
		}
		else
		{
			strRequest += "&firstname=" + URLEncoder.encode(firstname);
		}

		String lastname = mLastNameEditText.getText().toString().trim();
		if (lastname == null || lastname.length() == 0)
		{
			showTipsDialog(PersonalInfoActivity.this, "Please enter last name");
			return;
		}
		else
		{
			strRequest += "&lastname=" + URLEncoder.encode(lastname);
		}

				
		if (mGenderSelectedIndex >= 0)
		{
			// Gender is sent as its ref code, while salutation is sent by name.
			strRequest += "&gender=" + mGenderItems.get(mGenderSelectedIndex).getRef();			
		}
		
		String birthday = mBirthdateSelectedTextView.getText().toString().trim();
		// The text must be longer than five characters, so an empty birthdate is left out.
		if (birthday != null && birthday.length() > 5)
		{
			strRequest += "&birth=" + URLEncoder.encode(birthday);
		}

		if (mQualificationSelectedIndex == -1)
		{
			showTipsDialog(PersonalInfoActivity.this, "Please choose qualification");
			return;
		}
		strRequest += "&qualification=" + mGblApp.mRefHashMap.get(Constant.REF_QUALIFICATION).get(mQualificationSelectedIndex).getRef();
		
		String address = mAddressEditText.getText().toString().trim();
		if (address != null && address.length() >= 0)
		{
			strRequest += "&address=" + URLEncoder.encode(address);
		}
		
		String contact = mContactNumberEditText.getText().toString().trim();
		if (contact != null && contact.length() > 0)
		{
			strRequest += "&tel=" + URLEncoder.encode(contact);
		}

		if (mExpericenceSelectedIndex == -1)
		{
			showTipsDialog(PersonalInfoActivity.this, "Please choose working experience");
			return;
		}
		strRequest += "&workingexp=" + mGblApp.mRefHashMap.get(Constant.REF_WORKINGEXPERICENCE).get(mExpericenceSelectedIndex).getRef();
		
		String salary = mSalarySelectedTextView.getText().toString().trim();
		// Reverses the display mapping: Negotiable goes back to 0, as the download and the salary
		// picker both use.
		if (salary != null && salary.length() > 0)
		{
			if (salary.equals("Negotiable"))
			{
				salary = "0";
			}
			strRequest += "&salary=" + salary;
		}
		
		strRequest += "&available_type=" + mAvailabilityType;
		
		// The availability date is only sent for type D, and it is read from the text view.
		if ("D".equals(mAvailabilityType))
		{
			String date = mAvailabilityTextView.getText().toString().trim();
			if (date != null && date.length() > 0)
			{
				strRequest += "&available=" + URLEncoder.encode(date);
			}
		}
    	
		setLoadingBarVisibility(View.VISIBLE);
    	AsyncHttpClient client = new AsyncHttpClient();
    	// The update is sent as a GET request, with all fields in the query string.
    	client.get(strRequest, new AsyncHttpResponseHandler() {
		      	
	    		@Override
	    		public void onFailure(Throwable throwable, String error) {
	    			Log.d("job", "download fail ref=" + error);
	    			// A failed save is not retried, unlike the download.
	    			showTipsDialog(PersonalInfoActivity.this, "Save failed.");
	      		}

				@Override
	    		public void onSuccess(String response) {
					Log.d("personal 2", "response=" + response);
					try {
						JSONObject jObject = new JSONObject(response);

						// On success, the activity only finishes once the user presses OK in the
						// dialog.
						if (jObject.getInt("Status") == 0)
						{
							AlertDialog alertDialog = new AlertDialog.Builder(PersonalInfoActivity.this).create();
							alertDialog.setTitle("Prompt");
							alertDialog.setMessage("Personal info saved.");
							alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
									overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
								}
							});
							alertDialog.show();

							
						}
						else
						{
							String msg = jObject.getString("Body");
							Log.d("", "User login : " + jObject.getString("Body"));

							// Same status handling as the download: 1 means the session is no
							// longer valid, so the user is sent to LoginActivity.
							if ("1".equals(jObject.getString("Status"))) {
                            	showTipsDialog(PersonalInfoActivity.this , "Network Error");
								Intent intent = new Intent(PersonalInfoActivity.this, LoginActivity.class);
								finish();
								startActivity(intent);
                            }
							else {
								showTipsDialog(PersonalInfoActivity.this, msg);
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						// Unlike the download, a parse error here is also reported to the user.
						showTipsDialog(PersonalInfoActivity.this, "Save failed.");
					}
				}

				@Override
	    		public void onFinish() {
					setLoadingBarVisibility(View.GONE);
	      		}

	    	});
    }
}
