/*
 * Lets the user apply for the job named by the "jobref" extra, using the current user's token.
 * There are four routes. A direct server apply. Opening CameraActivity or
 * ShowGoogleDriveFilesActivity with the job and applicant fields as extras. Choosing a Dropbox
 * file, whose direct link is sent to a cloud-apply endpoint. Both server calls show the reply's
 * "Body" string in a dialog and hide the loading bar when done.
 */
package com.priviria.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.dropbox.chooser.android.DbxChooser;
import com.priviria.android.R;
import com.priviria.android.global.CertPinning;
import com.priviria.android.global.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class NewApplicationActivity extends BaseActivity {

	String mJobRef;
	private DbxChooser mChooser;
	String resumeUrl;
	/**
	 * Request code for the Dropbox chooser. onActivityResult matches it to tell chooser results
	 * apart from others.
	 */
	static final int DBX_CHOOSER_REQUEST = 0;
	/**
	 * Only read in this class. They are forwarded unchanged as extras by the camera and Google
	 * Drive buttons.
	 */
	String mEmail,mFirstname,mLastname,mPromote_jm;
	String mReceiveValue = "false";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newapplication);
		
		CertPinning cp = new CertPinning(this);
		cp.execute("https://www.hiringboard.example");
	
		mTitle = "Application";
		
		mIsShowLoginIcon = false;
		mIsShowTitlePic = false;
		
		initTitlebar();
		
		// getExtras() must be non-null. The job reference goes into every apply URL and every
		// forwarded bundle.
		mJobRef = this.getIntent().getExtras().getString("jobref");
		Log.d("job", "ShowPicActivity mJobRef=" + mJobRef);
		
		
		
		init();
		
	}

	private void init() {
		
		mChooser = new DbxChooser("YOUR_DROPBOX_APP_KEY");
		
		findViewById(R.id.online_imageview).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				handleOnlineResume();
			}
		});
		
		
		findViewById(R.id.camera_imageview).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Same extras as the Google Drive button, so both screens receive the job and
				// applicant fields under identical keys.
				Bundle  bundle = new Bundle();

		          bundle.putString("jobref", mJobRef);
		          bundle.putString("email", mEmail);
		          bundle.putString("firstname", mFirstname);
		          bundle.putString("lastname", mLastname);
		          bundle.putString("promote_jm", mPromote_jm);
				Intent intent = new Intent();
		        intent.putExtras(bundle);
				intent.setClass(NewApplicationActivity.this, CameraActivity.class);
				NewApplicationActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
		
		findViewById(R.id.dropbox_imageview).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Asks the chooser for a direct link. The pick comes back through onActivityResult
				// with DBX_CHOOSER_REQUEST.
				mChooser.forResultType(DbxChooser.ResultType.DIRECT_LINK)
                .launch(NewApplicationActivity.this, DBX_CHOOSER_REQUEST);
			}
		});
		
		findViewById(R.id.googledrive_imageview).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle  bundle = new Bundle();

		          bundle.putString("jobref", mJobRef);
		          bundle.putString("email", mEmail);
		          bundle.putString("firstname", mFirstname);
		          bundle.putString("lastname", mLastname);
		          bundle.putString("promote_jm", mPromote_jm);
				Intent intent = new Intent();
		        intent.putExtras(bundle);
				intent.setClass(NewApplicationActivity.this, ShowGoogleDriveFilesActivity.class);
				NewApplicationActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
				
			}
		});
	}
	
	


	private void handleOnlineResume() {
		
		// The job reference and token are inserted without URL encoding. getCurrentUser() must be
		// non-null, which means a user is logged in.
		String		url = String.format("https://www.hiringboard.example/api/jobs/apply/%s?token=%s", mJobRef, mGblApp.getCurrentUser().getToken());
		
		Log.d("job", " apply job url=" + url);
		
		// Shown before the request. onFinish hides it whether the call succeeds or fails.
		setLoadingBarVisibility(View.VISIBLE);
		AsyncHttpClient		client = new AsyncHttpClient();

		client.setTimeout(Constant.TIME_OUT);
		client.get(url, new AsyncHttpResponseHandler() {

			
			@Override
			public void onFinish() {
				
				NewApplicationActivity.this.setLoadingBarVisibility(View.GONE);
			}


			// Failures are logged and the user is told the application was not sent. onFinish
			// still hides the loading bar.
			@Override
			public void onFailure(Throwable error, String ref) {

				Log.d("job", "download fail ref="+ref);
				NewApplicationActivity.this.showTipsDialog(NewApplicationActivity.this, "Apply job failed.");
			}
			
			
			// Any "Body" string is shown whatever the reply's status. A reply without it throws
			// JSONException, which is printed, and no dialog appears.
			@Override
			public void onSuccess(String jsonStr) {
				
					
				try {
					JSONObject		obj = new JSONObject(jsonStr);
					
					String		msg = obj.getString("Body");
					NewApplicationActivity.this.showTipsDialog(NewApplicationActivity.this, msg);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			
		});
	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == DBX_CHOOSER_REQUEST) {
	        if (resultCode == Activity.RESULT_OK) {

	            DbxChooser.Result result = new DbxChooser.Result(data);
	            // Stored before handleDropbox() is called, because that method reads resumeUrl and
	            // returns early if it is null or empty.
	            resumeUrl = result.getLink().toString();
	            result.getName();
	            // Handle the result
	            handleDropbox();
	            Log.d("job", "Link to selected file: resumeUrl=" + resumeUrl + "  link="+ result.getLink() +"  name="+result.getName());
	            
	        } else {
	            // Failed or was cancelled by the user.
	        	
	        }
	    } else {
	        // Other request codes are left to the superclass.
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}
	
	private void handleDropbox() {
		// An empty or missing link shows a prompt and sends nothing.
		if(resumeUrl == null || resumeUrl.length() == 0){
			showTipsDialog(this, "Please upload resume");
			return;
		}
		// Only the resume link is percent-encoded, using the single-argument URLEncoder.encode,
		// which uses the platform default charset. The job reference and token go in as they are.
		String		url = String.format("https://www.hiringboard.example/api/jobs/apply/%s/cloud?token=%s&resume=%s", mJobRef, mGblApp.getCurrentUser().getToken(), URLEncoder.encode(resumeUrl));
		
		Log.d("job", " apply job url=" + url);
		
		setLoadingBarVisibility(View.VISIBLE);
		AsyncHttpClient		client = new AsyncHttpClient();

		client.setTimeout(Constant.TIME_OUT);
		client.get(url, new AsyncHttpResponseHandler() {

			
			@Override
			public void onFinish() {
				
				NewApplicationActivity.this.setLoadingBarVisibility(View.GONE);
			}


			@Override
			public void onFailure(Throwable error, String ref) {

				Log.d("job", "download fail ref="+ref);
				NewApplicationActivity.this.showTipsDialog(NewApplicationActivity.this, "Apply job failed.");
			}
			
			
			@Override
			public void onSuccess(String jsonStr) {
				
					
				try {
					JSONObject		obj = new JSONObject(jsonStr);
					
					String		msg = obj.getString("Body");
					NewApplicationActivity.this.showTipsDialog(NewApplicationActivity.this, msg);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			
		});
	
	}
	
 
	
}
