/*
 * Collects an advertising enquiry from six text fields and a service picker, checks the required
 * ones, and sends them as query parameters in one GET request. The service row opens
 * SelectRefActivity for a single choice. onActivityResult writes the chosen name into a TextView
 * and keeps its index, which is passed back as the preselection the next time the picker opens.
 * The submit handler reads the service from that TextView, not from the index. A reply's "Body"
 * text is shown in a dialog whose OK button closes the screen, and any failure shows a "Network
 * Error" tip.
 */
package com.priviria.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.priviria.android.R;
import com.priviria.android.global.CertPinning;
import com.priviria.android.global.Constant;
import com.priviria.android.utility.Utility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertiseEnquiryActivity extends BaseActivity{
	EditText mContactnameEditText;
	EditText mBusinesstitleEditText;
	EditText mCompanynameEditText;
	EditText mContactnumberEditText;
	EditText mEmailEditText;
	EditText mEnquirydetailEditText;
	
	TextView mSelectedServiceTextView;
	LinearLayout mServiceLayout;
	
	/**
	 * -1 means no service is chosen yet. It is sent to the picker as "singleselectedno" and
	 * replaced by whatever index the picker returns.
	 */
	int mServiceSelectedIndex = -1;
	
	@Override
	public void onCreate(Bundle saveInstanceState) {
		CertPinning cp = new CertPinning(this);
    	cp.execute("https://www.recruitboard.example");
		super.onCreate(saveInstanceState);
		        
		this.setContentView(R.layout.activity_advertiseenquiry);
		mTitle = "Advertise Enquiry";
        
		mIsShowLoginIcon=false;
        initTitlebar();
		// init() must come after setContentView, because findViewById only finds views in the
		// layout that has already been inflated.
		init();
		
	}
	
	@Override
    public void onStart() {
        super.onStart();
		// Runs on every start, so coming back from the service picker sends another "View" event.
		mGblApp.tracker.send(new HitBuilders.EventBuilder()
                .setCategory("View")
                .setLabel(" AdvertiseEnquiry")
                .build());
    }
	
	public void onStop() {
		super.onStop();
	}
	
	
	private void init(){
		mContactnameEditText = (EditText) findViewById(R.id.ae_contectname_edittext);
		mBusinesstitleEditText = (EditText) findViewById(R.id.ae_businesstitle_edittext);
		mCompanynameEditText = (EditText) findViewById(R.id.ae_companyname_edittext);
		mContactnumberEditText = (EditText) findViewById(R.id.ae_contactnumber_edittext);
		mEmailEditText = (EditText) findViewById(R.id.ae_email_edittext);
		mEnquirydetailEditText = (EditText) findViewById(R.id.ae_enquirydetail_edittext);
		
		mSelectedServiceTextView = (TextView) findViewById(R.id.ae_service_selected_textview);
		
		mServiceLayout = (LinearLayout) findViewById(R.id.ae_service_linearlayout);
		mServiceLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tells the picker which reference list to show (REF_ADVERTISESERVICE), that only
				// one item may be chosen, and the current index, which is -1 when nothing has been
				// picked.
				Bundle bundle = new Bundle();
				bundle.putString("title", "Advertise Enquiry");
				bundle.putInt("ref", Constant.REF_ADVERTISESERVICE);
				bundle.putBoolean("single", true);
				bundle.putInt("singleselectedno", mServiceSelectedIndex);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(AdvertiseEnquiryActivity.this, SelectRefActivity.class);
				// This request code must match the check in onActivityResult, or the picked
				// service is never applied.
				startActivityForResult(intent, Constant.ACTIVITY_REQUESTCODE_GETREF);
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
		
		
		TextView tv = (TextView) findViewById(R.id.titlebar_submit_textview);
		// The title bar's submit text serves as this form's send button, so it is made visible
		// here.
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Checks run in field order and stop at the first empty field, so only one tip
				// shows per tap. Because of trim(), a value made only of spaces counts as empty.
				String name = mContactnameEditText.getText().toString().trim();
				if(name == null || name.length() == 0){
					showTipsDialog(AdvertiseEnquiryActivity.this, "Please enter contact name.");
					return;
				}
				String title = mBusinesstitleEditText.getText().toString().trim();
				if(title == null || title.length() == 0){
					showTipsDialog(AdvertiseEnquiryActivity.this, "Please enter business title.");
					return;
				}
				String company = mCompanynameEditText.getText().toString().trim();
				if(company == null || company.length() == 0){
					showTipsDialog(AdvertiseEnquiryActivity.this, "Please enter company name.");
					return;
				}
				String contact = mContactnumberEditText.getText().toString().trim();
				if(contact == null || contact.length() == 0){
					showTipsDialog(AdvertiseEnquiryActivity.this, "Please enter contact number.");
					return;
				}
				String email = mEmailEditText.getText().toString().trim();
				// An empty address is rejected before Utility.isEmailValid is called, and a
				// non-empty one must also pass that check.
				if(email == null || email.length() == 0 || !Utility.isEmailValid(email)){
					showTipsDialog(AdvertiseEnquiryActivity.this, "Please enter email or is not validate email.");
					return;
				}
				String serviceString = mSelectedServiceTextView.getText().toString().trim();
				// The detail text is not trimmed and is optional, so "  " has length 2 and is
				// still appended.
				String detail = mEnquirydetailEditText.getText().toString();
				
				
				// Each value is URL-encoded so that characters such as spaces and '&' cannot break
				// the query, for example "A & B" becomes "A+%26+B".
				String urlString = String.format("https://www.recruitboard.example/api/advertise/enquiry?name=%s&title=%s&company=%s&contact=%s&email=%s", 
						URLEncoder.encode(name), URLEncoder.encode(title), URLEncoder.encode(company), URLEncoder.encode(contact), URLEncoder.encode(email));
				
				// The service is only appended when the TextView has text, which happens only
				// after a pick with an index of 0 or more.
				if(serviceString != null && serviceString.length() > 0){
					urlString += "&service=" + URLEncoder.encode(serviceString);
				}
				if(detail != null && detail.length() > 0){
					urlString += "&detail=" + URLEncoder.encode(detail);
				}
				
				// The loading bar is shown here and hidden in onFinish, which the handler runs
				// whether the request succeeds or fails.
				setLoadingBarVisibility(View.VISIBLE);
				AsyncHttpClient client = new AsyncHttpClient();
				client.get(urlString, new AsyncHttpResponseHandler() {
					
					 @Override
					 public void onFinish() {
						 setLoadingBarVisibility(View.GONE);
					 }
					 
					 @Override
					 public void onFailure(Throwable error, String ref) {
						 Log.d("hlj", "download fail ref=" + ref);
						 showTipsDialog(AdvertiseEnquiryActivity.this, "Network Error");
					 }

					 @Override
					 public void onSuccess(String response) {
						 // An empty reply is handled the same way as a failed request.
						 if(response == null){
							showTipsDialog(AdvertiseEnquiryActivity.this, "Network Error");
							return;
						}
						
						try {
							JSONObject json = new JSONObject(response);
							// The status value is read but not used; a missing "Status" key still
							// throws and shows the error dialog instead.
							json.getInt("Status");
							String body = json.getString("Body");
							
							// The screen stays open until the user presses OK on the server's
							// message.
							AlertDialog myQuittingDialogBox = new AlertDialog.Builder(AdvertiseEnquiryActivity.this).create();
							myQuittingDialogBox.setTitle("Prompt");
							myQuittingDialogBox.setMessage(body);
							myQuittingDialogBox.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
									// The right slide mirrors the left slide that was used when
									// this screen opened.
									overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
								}
							});
							myQuittingDialogBox.show();
							
						} catch (JSONException e) {
							e.printStackTrace();
							showTipsDialog(AdvertiseEnquiryActivity.this, "Network Error");
						}
					 }
				});
				
			}
		});
		
		
	}
	
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, or a pick that was cancelled and so is not RESULT_OK, leave the
		// current selection unchanged.
		if(requestCode == Constant.ACTIVITY_REQUESTCODE_GETREF && resultCode == RESULT_OK){
			// The index points into mGblApp.mAdvertiseServiceItems, which AdvertiseMainActivity
			// fills from its download. A negative index clears the text, so no service parameter
			// is sent.
			int selectedIndex = data.getExtras().getInt("selecteditem");
			if(selectedIndex >= 0){
				mSelectedServiceTextView.setText(mGblApp.mAdvertiseServiceItems.get(selectedIndex).getName());
			} else {
				mSelectedServiceTextView.setText("");
			}
			
			// The index is stored even when it is negative, so the next time the picker opens it
			// shows the cleared state.
			mServiceSelectedIndex = selectedIndex;
		}
	}
}
