/*
 * Lets the user add a professional qualification or edit one handed in by the caller, then sends
 * it to the server. onCreate reads the "isadd" flag and, when editing, a map with Period,
 * Description and Id keys. init then fills the two fields and arms one shared text watcher. Cancel
 * closes at once, or asks first if anything was typed. Save validates a year and a non-empty
 * description, then sends both as query parameters of a GET. A confirmed save closes with
 * RESULT_OK so the caller can reload.
 */
package com.priviria.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.priviria.android.R;
import com.priviria.android.customdialog.DialogItem;
import com.priviria.android.customdialog.ShareTools;
import com.priviria.android.global.CertPinning;
import com.priviria.android.global.GlobalApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfessionalQualificationDetailActivity extends BaseActivity {

	/**
	 * True when the caller put "isadd" true; mItemHashMap is then left null and the id sent on
	 * save is "0".
	 */
	boolean mIsAddItem;
	/**
	 * Set by any edit to either field after init resets it; decides whether Cancel asks before
	 * closing.
	 */
	boolean mIsValueChanged;
	HashMap<String,String> mItemHashMap;
	
	TextView mCancelTextView;
	TextView mSaveTextView;
	
	EditText mPeriodEditText;
	EditText mDescriptionEditText;
	
	/**
	 * Built once in init and handed to the custom dialog each time Cancel is pressed with unsaved
	 * edits.
	 */
	ArrayList<DialogItem> mDialogItems = new ArrayList<DialogItem>();
	
	/**
	 * Shared by both fields; only afterTextChanged acts.
	 */
	TextWatcher myTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        	mIsValueChanged = true;
        }

        public void beforeTextChanged(CharSequence s, int start,
                int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                int before, int count) {
        }

   };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new CertPinning(this).execute(new String[]{"https://www.careers-portal.example"});

		setContentView(R.layout.activity_professionalqualificationdetail);
		
		mTitle = "Qualification";
		mIsShowTitlePic = false;
		mIsShowBackBtn = false;
		mIsShowLoginIcon = false;
		initTitlebar();
		
		Bundle extras = getIntent().getExtras();
		// getBoolean yields false when the extra is absent, so a missing flag means edit mode,
		// which then needs the "item" extra.
		mIsAddItem = extras.getBoolean("isadd");
		
		if(!mIsAddItem)
			mItemHashMap = (HashMap<String,String>)extras.getSerializable("item");
		
		// Runs after mIsAddItem and mItemHashMap are set, because init fills the fields from the
		// map.
		init();
	}

	@Override
	public void onStart() {
        super.onStart();

        GlobalApp.tracker.send(new HitBuilders.EventBuilder()
        .setCategory("View")
        .setLabel("ProfessionalQualificationDetailActivity")
        .build());
    }
	
	@Override
    public void onStop() {
        super.onStop();
    }
	
	private void init(){
		mCancelTextView = (TextView)findViewById(R.id.titlebar_cancel_textview);
		mCancelTextView.setVisibility(View.VISIBLE);
		mCancelTextView.setOnClickListener(new View.OnClickListener(){

			public void onClick(View view) {
				if(mIsValueChanged){
					ShareTools.createCustomDialog(ProfessionalQualificationDetailActivity.this, mDialogItems, R.style.CustomDialogTips);
				}
				else{
					ProfessionalQualificationDetailActivity.this.finish();
					ProfessionalQualificationDetailActivity.this.overridePendingTransition(
							R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
				}
			}});
		
		// The title bar's login text view is reused as the Save button.
		mSaveTextView  = (TextView)findViewById(R.id.titlebar_login_textview);
		mSaveTextView.setText("Save");
		mSaveTextView.setVisibility(View.VISIBLE);
		mSaveTextView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				// When no user is logged in, login() runs instead of saving.
				if (!mGblApp.getCurrentUser().isLogined()) {
					login();
				} else {
					saveHandle();
				}
				
			}
		});
		
		mPeriodEditText = (EditText)findViewById(R.id.pqd_period_edittext);
		mPeriodEditText.addTextChangedListener(myTextWatcher);
		mDescriptionEditText = (EditText)findViewById(R.id.pqd_description_edittext);
		mDescriptionEditText.addTextChangedListener(myTextWatcher);
		if(!mIsAddItem){
			mPeriodEditText.setText(mItemHashMap.get("Period"));
			mDescriptionEditText.setText(mItemHashMap.get("Description"));
		}
		
		// Reset after the fields were filled, because setText above fires the watcher; without
		// this an untouched edit form would ask before closing.
		mIsValueChanged = false;
		
		// The first entry discards the edits and closes with the same slide-out as a plain cancel;
		// the second only runs the base click.
		mDialogItems.add(new DialogItem(R.string.deletedraft, R.layout.custom_dialog_normal){

			@Override
			public void onClick() {
				super.onClick();
				ProfessionalQualificationDetailActivity.this.finish();
				ProfessionalQualificationDetailActivity.this.overridePendingTransition(
						R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
			}});
		mDialogItems.add(new DialogItem(R.string.cancel, R.layout.custom_dialog_cancel){

			@Override
			public void onClick() {
				super.onClick();
			}});	
	}
	
	private void saveHandle(){
		String periodstr = mPeriodEditText.getText().toString().trim();
		
		int period;
		try {
			period = Integer.parseInt(periodstr);
		} catch (NumberFormatException e) {
			// Non-numeric input falls outside the valid range below
			period = -1;
		}
		// The length check catches input that parses into range but has extra digits: "01999"
		// parses to 1999, yet its length of 5 is rejected.
		int length = periodstr.length();
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		Log.d("length","length="+length);
		if(length > 4){
			showTipsDialog(ProfessionalQualificationDetailActivity.this, " Period must be between 1900 and "+year);
			return;
		}
		
		// With the current year as the upper bound, "1899" is rejected, and "abc" becomes -1 and
		// is rejected with the same message.
		if(period < 1900 || period > year){
			showTipsDialog(ProfessionalQualificationDetailActivity.this, " Period must be between 1900 and "+year);
			return;
		}
		
		String description = mDescriptionEditText.getText().toString().trim();
		if(description.length() == 0){
			showTipsDialog(ProfessionalQualificationDetailActivity.this, "Please enter Qualification");
			return;
		}
		
		// New items send id "0" and edits send the map's Id, so one endpoint serves both.
		String id = mIsAddItem ? "0" : mItemHashMap.get("Id");
		// The period goes out as typed (trimmed), since it passed both checks. Only the
		// description is URL-encoded, and the one-argument encode uses the platform's default
		// charset.
		String url = String.format("https://www.careers-portal.example/api/users/update/qualification/%s?token=%s&period_yyyy=%s&description=%s", id, 
				mGblApp.getCurrentUser().getToken(), periodstr, URLEncoder.encode(description));
		
		AsyncHttpClient client = new AsyncHttpClient();  
		client.get(url, new AsyncHttpResponseHandler() {

			@Override    
			public void onFinish() {
				setLoadingBarVisibility(View.GONE);
			}

			@Override    
			public void onFailure(Throwable error,
					String content) {Log.d("job","download fail ref="+content);
			// A failed request leaves the form open with the user's input intact.
			showTipsDialog(ProfessionalQualificationDetailActivity.this, "Save failed.");
			}    

			@Override    
			public void onSuccess(String content) {

				// A non-zero Status shows the server's Body and stays on the form, as does a reply
				// that cannot be parsed.
				JSONObject result = null;
				try {
					result = new JSONObject(content);

					int status = result.getInt("Status");
					String body = result.getString("Body");

					if (status != 0) {
						showTipsDialog(ProfessionalQualificationDetailActivity.this, body);

						return;
					}
				}

				catch (JSONException e1) {

					e1.printStackTrace();
					showTipsDialog(ProfessionalQualificationDetailActivity.this, "Save failed.");
					return;
				}

				// Only a reply that parsed and had Status 0 reaches this dialog.
				AlertDialog alertDialog = new AlertDialog.Builder(ProfessionalQualificationDetailActivity.this).create();  
				alertDialog.setTitle("Prompt");  
				alertDialog.setMessage("Saved.");  
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						
						// The caller's onActivityResult checks only RESULT_OK; the "result" extra
						// is set alongside it.
						Intent data = new Intent();
                		data.putExtra("result", true);
                		ProfessionalQualificationDetailActivity.this.setResult(Activity.RESULT_OK, data);
						ProfessionalQualificationDetailActivity.this.finish();
						ProfessionalQualificationDetailActivity.this.overridePendingTransition(
								R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
					}
				});  

				alertDialog.show();
			
			}
		});
	}
}
