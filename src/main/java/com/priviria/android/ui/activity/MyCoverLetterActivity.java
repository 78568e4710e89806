/*
 * Loads the signed-in user's cover letter from the server into an editable text box, and sends the
 * edited text back when the save button is pressed. onCreate calls init before downloadData, so
 * the edit field exists before the download's response fills it. The download retries itself after
 * network failures, counting them in mDownloadFailCount. The save request shows either the
 * server's error message or a confirmation dialog whose OK button closes the screen. Both requests
 * show the loading bar and hide it in onFinish.
 */
package com.priviria.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.priviria.android.R;
import com.priviria.android.global.CertChecking;
import com.priviria.android.global.CertPinning;
import com.priviria.android.global.Constant;
import com.priviria.android.global.GlobalApp;
import com.priviria.android.global.KeyPinStore;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCoverLetterActivity extends BaseActivity {

	EditText mContentEditView;
	Button mSaveButton;
	
	
	
	/**
	 * Counts failed downloads across the recursive retries, and is never reset. Together with the
	 * retry check in onFailure, it allows at most five download attempts.
	 */
	int mDownloadFailCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs the certificate pinning task against the server host on create and again in
		// onResume.
		new CertPinning(MyCoverLetterActivity.this).execute("https://www.priviria.com.hk");
		setContentView(R.layout.activity_mycoverletter);
		mTitle = "Cover Letter";
		mIsShowTitlePic = false;
		initTitlebar();
		
		init();
		
		downloadData();
	}
	
	@Override
	public void onResume(){
		new CertPinning(MyCoverLetterActivity.this).execute("https://www.priviria.com.hk");
		super.onResume();

	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		GlobalApp.tracker.send(
				new HitBuilders.EventBuilder().setCategory("View")
						.setLabel("MyCoverLetterActivity").build());

	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Initial the views
	 */
	private void init(){
		mContentEditView = (EditText)findViewById(R.id.coverletter_content_edittext);
		
		// Resize mode shrinks the layout when the keyboard opens, so a long letter and the save
		// button stay reachable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		mSaveButton = (Button)findViewById(R.id.coverletter_save_button);
		mSaveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateCoverLetter();
			}
		});
	}
	

	
	private void updateCoverLetter(){

		setLoadingBarVisibility(View.VISIBLE);
		
		// Sends the token and the full letter as GET query parameters. The one-argument
		// URLEncoder.encode uses the platform default charset, so "Hi & bye" becomes "Hi+%26+bye".
		String url = String.format("https://www.priviria.com.hk/api/users/update/coverletter?token=%s&content=%s", 
				mGblApp.getCurrentUser().getToken(),
				URLEncoder.encode(mContentEditView.getText().toString()));
 
		AsyncHttpClient myclient = new AsyncHttpClient();
		// The pinned socket factory makes this client use the key pin store for its TLS
		// connections.
		myclient.setSSLSocketFactory(KeyPinStore.getHttpSocketFactory());
		myclient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jobject = new JSONObject(response);
					 int status = jobject.getInt("Status");
					 // A Status of 0 means success; any other value means Body holds a message
					 // string, which is shown and nothing more happens.
					 if(0!=status){
							String message = jobject.getString("Body");
							showTipsDialog(MyCoverLetterActivity.this, message);
							return;
					 }
					 
					 final AlertDialog dialog = new AlertDialog.Builder(MyCoverLetterActivity.this).create();
						dialog.setTitle("Prompt");
						dialog.setMessage("Cover letter saved.");
						// Pressing OK closes this activity, and the slide-right transition runs
						// only after finish().
						dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								finish();
								overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
								
							}
						});
						dialog.show();
					 
				} catch (JSONException e) {
					// A malformed response is only printed; the user sees no dialog and the screen
					// stays open.
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFinish() {
				// onFinish runs after either success or failure, so the loading bar is hidden in
				// both cases.
				setLoadingBarVisibility(View.GONE);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showTipsDialog(MyCoverLetterActivity.this, "Network Error");
			}

		});
		
	}
	
	private void downloadData(){

		String url = "https://www.priviria.com.hk/api/users/view/coverletter?token=";
		// The token is appended without URL encoding.
		url += mGblApp.getCurrentUser().getToken();
		
		//判断证书
		
		new CertChecking().execute(url);			
		
		setLoadingBarVisibility(View.VISIBLE);
		
		AsyncHttpClient myclient = new AsyncHttpClient();
		myclient.setSSLSocketFactory(KeyPinStore.getHttpSocketFactory());
		myclient.setTimeout(Constant.TIME_OUT);
		myclient.get(url, new AsyncHttpResponseHandler() {

			

			@Override
			public void onFinish() {
				setLoadingBarVisibility(View.GONE);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				mDownloadFailCount++;
				// Trace: failures 1 to 4 each start a new download; the 5th failure shows the
				// dialog once. No request is made after that, so the count never passes 5.
				if(mDownloadFailCount>=5){
					
					// show dialog
					if(mDownloadFailCount ==5 ){
						showTipsDialog(MyCoverLetterActivity.this, "Network Error");
					}
				}else{
					Log.d("hlj", "re download personal information");
					downloadData();
				}

			}

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jobject = new JSONObject(response);
					 int status = jobject.getInt("Status");
					 
					 // Body is read as a string before the status check so it can be shown on
					 // error. On success, Body is read again below as an object.
					 String message = jobject.getString("Body");
					 
					 if(0!=status){
						 showTipsDialog(MyCoverLetterActivity.this, message);
						 return;
					 }
					 jobject = jobject.getJSONObject("Body");
					 String content = jobject.getString("Content");
					 // The server's Content value replaces whatever is in the edit box at the
					 // moment the response arrives.
					 mContentEditView.setText(content);
						
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	
	}
	
}
