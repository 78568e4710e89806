/*
 * Runs an email job application screen. The job's title, company, salary, location and reference
 * come in through the launching intent. The user fills in name, email and phone, and may attach a
 * resume and a cover letter. Each attachment comes from Dropbox, Google Drive or a local file, and
 * each is reduced to a URL: a Dropbox direct link, a Drive download URL built from the file's
 * resource id, or the server path returned after a multipart upload of the local file.
 * onActivityResult routes every picker result by request code, and fileType 0 always means resume
 * while 1 means cover letter. sendHandle validates the fields and submits everything, attachment
 * URLs included, as one GET request.
 */
package com.priviria.android.ui.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.chooser.android.DbxChooser;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;
import com.priviria.android.R;
import com.priviria.android.custom.Switch;
import com.priviria.android.customdialog.DialogItem;
import com.priviria.android.customdialog.ShareTools;
import com.priviria.android.global.CertPinning;
import com.priviria.android.global.Constant;
import com.priviria.android.global.GlobalApp;
import com.priviria.android.utility.FilePath;
import com.priviria.android.utility.Utility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as both connection callback and failure listener of googleApiClient. A Drive
 * pick that needs a connection therefore continues in onConnected, or in onConnectionFailed
 * followed by onActivityResult.
 */
public class EmailApplicationActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
	/**
	 * These hold the job values read from the launching intent's extras. The first four appear in
	 * the subject text built by init, and mJobRef is also placed in the apply URL path and passed
	 * on by the login button.
	 */
	String mJobRef,mJobTitle,mJobCompany,mJobSalary,mLocation;
	TextView mLoginTextView,mCancelTextView,mSendTextView,mResumeNameTextView,mJobTitleTextView;
	Button mLoginButton;
	Switch mReceiveSwitch ;
	LinearLayout mResumeLayout;
	EditText mFirstnameEditText,mLastnamEditText,mEmailEditText,mContactEditText;
	private DbxChooser mChooser;
	private GoogleApiClient googleApiClient;
	/**
	 * onActivityResult tells pickers apart only by these values, so all seven request codes must
	 * stay distinct. onConnected treats mRequest 0 as "nothing pending", which works only because
	 * the Drive codes are 2 and 3 rather than 0.
	 */
	static final int DBX_CHOOSER_REQUEST_RESUME = 0;  // You can change this if needed
	static final int DBX_CHOOSER_REQUEST_CL = 1;  // You can change this if needed
	static final int GD_CHOOSER_REQUEST_RESUME = 2;  // You can change this if needed
	static final int GD_CHOOSER_REQUEST_CL = 3;  // You can change this if needed
	static final int LOCAL_CHOOSER_REQUEST_RESUME = 4;  // You can change this if needed
	static final int LOCAL_CHOOSER_REQUEST_CL = 5;  // You can change this if needed
	static final int REQUEST_CODE_RESOLUTION = 9;
	/**
	 * Holds the Drive request code that waits while googleApiClient connects. openGoogleDrive sets
	 * it just before connect(), and onConnected reads it to launch the Drive picker.
	 */
	private int mRequest = 0;
	CheckBox contentCheckBox1,contentCheckBox2;
	/**
	 * These are empty until a picker succeeds. sendHandle URL-encodes them as they stand, so a
	 * missing attachment is sent as an empty parameter.
	 */
	String resumeUrl="",coverLetterUrl="";
	String mReceiveValue = "false";
	/**
	 * These go into the query as the literal text "true" or "false". sendHandle switches each one
	 * to "false" when its objection check box is ticked.
	 */
	String promote_external="true",promote_jm="true";
	/**
	 * This flag decides whether Cancel closes the screen at once or first asks through the custom
	 * dialog.
	 */
	boolean mIsValueChanged;
	ArrayList<DialogItem> mDialogItems=new ArrayList<DialogItem>();
	 /**
	  * tempFileType records which document, resume or cover letter, the last source dialog was
	  * opened for, so a Drive connection resolution can reopen Drive for the same document.
	  * tempRequest keeps the last Dropbox request code.
	  */
	 int tempFileType,tempIndex,tempRequest;
	private static final String EXTRA_FILE_ID = "resourceId";
	private static final String ACTION_DRIVE_OPEN = "com.google.android.apps.drive.DRIVE_OPEN";
	/**
	 * Ensures onResume copies the logged-in user's details into the form only once for this
	 * activity instance. Later resumes therefore keep whatever the user has typed.
	 */
	boolean firstLogin = false;
	/**
	 * Written on the upload worker thread and then read inside the runOnUiThread block that the
	 * same thread posts.
	 */
	String uploadFileUrl="";

	// Marks the form as edited once any field changes
	TextWatcher myTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			// This runs for programmatic edits as well as typed ones. Because init attaches the
			// watcher before onResume prefills the fields from the current user, a logged-in
			// user's form already counts as changed.
			mIsValueChanged = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	/**
	 * The order of steps matters here. The layout must be set before initTitlebar and init look up
	 * views. The extras must be read before init, because init puts them into the subject text.
	 * getIntent().getExtras() is used without a null check, so this screen expects to be started
	 * with the job extras.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		new CertPinning(this).execute("https://www.acmecareers.example");
		setContentView(R.layout.activity_emailapplication);
		mTitle="Email Application";
		mIsShowLoginIcon=false;
		mIsShowTitlePic=false;
		mIsShowBackBtn=false;
		initTitlebar();
		Bundle extras =getIntent().getExtras();
		mJobTitle = extras.getString("jobtitle");
		mJobRef = extras.getString("jobref");
		mJobCompany = extras.getString("jobcompany");
		mJobSalary = extras.getString("jobsalary");
		mLocation = extras.getString("joblocation");
		
		// The Drive client is built once, guarded by a null check, before any picker can be
		// opened. It is connected only on demand in openGoogleDrive.
		buildGoogleApiClient();
		
		init();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sends a "View" event through the app-wide analytics tracker each time the activity
		// becomes visible, including when the user returns to it.
		GlobalApp.tracker.send(new HitBuilders.EventBuilder()
				.setCategory("View")
				.setLabel(" EmailApplicationActivity")
				.build());
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// This runs after init, so mLoginTextView is already bound and the fields already have
		// their watchers. Each field is cleared before the user's value is appended, which
		// replaces any earlier text rather than adding to it.
		if(mGblApp.getCurrentUser().isLogined() && !firstLogin)
		{	
			
			mFirstnameEditText=(EditText)findViewById(R.id.emailapplication_firstname_edittext);
			mFirstnameEditText.getText().clear();
			mFirstnameEditText.getText().append(mGblApp.getCurrentUser().getFirstname());
			
			mLastnamEditText=(EditText)findViewById(R.id.emailapplication_lastname_edittext);
			mLastnamEditText.getText().clear();
			mLastnamEditText.getText().append(mGblApp.getCurrentUser().getLastname());
			
			mEmailEditText=(EditText)findViewById(R.id.emailapplication_email_edittext);
			mEmailEditText.getText().clear();
			mEmailEditText.getText().append(mGblApp.getCurrentUser().getEmail());
			
			mContactEditText=(EditText)findViewById(R.id.emailapplication_contact_edittext);
			mContactEditText.getText().clear();
			mContactEditText.getText().append(mGblApp.getCurrentUser().getTel());
			// Hides the title bar Login link once the form holds the logged-in user's data.
			mLoginTextView.setVisibility(View.INVISIBLE);
			firstLogin=true;
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		
		// Disconnecting on stop means the next Drive pick finds the client disconnected, and
		// openGoogleDrive then goes through connect() and onConnected again.
		if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
	}
	
	/**
	 * Binds every view, wires the title bar's Cancel, Send and Login actions, and fills the notice
	 * texts. It also sets up the Cancel confirmation items and the two attachment choosers.
	 */
	private void init(){
		mChooser = new DbxChooser("YOUR_DROPBOX_APP_KEY");
		mJobTitleTextView	=(TextView)findViewById(R.id.emailapplication_subject_textview);
		// Html.fromHtml renders the job title in an accent colour. The job values are inserted
		// without escaping, so markup inside them is also rendered.
		mJobTitleTextView.setText(Html.fromHtml("<p>Application for <font color='#7fa9c3'>" + mJobTitle + "</font> at " + mJobCompany + "<p><p>Salary : " + mJobSalary + "</p>Location : " + mLocation));
		
		//Requests Contents
		mFirstnameEditText=(EditText)findViewById(R.id.emailapplication_firstname_edittext);
		mFirstnameEditText.addTextChangedListener(myTextWatcher);
		mLastnamEditText=(EditText)findViewById(R.id.emailapplication_lastname_edittext);
		mLastnamEditText.addTextChangedListener(myTextWatcher);
		
		mEmailEditText=(EditText)findViewById(R.id.emailapplication_email_edittext);
		mEmailEditText.addTextChangedListener(myTextWatcher);
		
		mContactEditText=(EditText)findViewById(R.id.emailapplication_contact_edittext);
		mContactEditText.addTextChangedListener(myTextWatcher);
				
		mCancelTextView=(TextView)findViewById(R.id.titlebar_cancel_textview);
	    mCancelTextView.setVisibility(View.VISIBLE);
	    mCancelTextView.setOnClickListener(new View.OnClickListener(){
     
					@Override
					public void onClick(View v) {
						 // With unsaved edits the user must confirm in the dialog built from
						 // mDialogItems. Otherwise the screen closes with the slide-right
						 // animation.
						 if(mIsValueChanged)
						 {
							 ShareTools.createCustomDialog(EmailApplicationActivity.this, mDialogItems ,R.style.CustomDialogTips);
						 }
						 else {
							finish();
							overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
						}
						
					}});  
	    mSendTextView =(TextView)findViewById(R.id.titlebar_send_textview);
	    mSendTextView.setText("Send");
	    mSendTextView.setVisibility(View.VISIBLE);
	    mSendTextView.setOnClickListener(new View.OnClickListener(){


			@Override
			public void onClick(View v) {
				sendHandle();
				
			}});  
	    
	    mLoginTextView = (TextView)findViewById(R.id.titlebar_login_textview);
		mLoginTextView.setText("Login");
		// The Login link is only ever made visible here, for logged-out users, and its initial
		// state otherwise comes from the layout. onResume hides it after a login.
		if(!mGblApp.getCurrentUser().isLogined())
		{
			mLoginTextView.setVisibility(View.VISIBLE);
		}
		
		mLoginTextView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The login state is checked at click time, not at setup time. A user who logged
				// in after init therefore does not go through login() again.
				if(!mGblApp.getCurrentUser().isLogined())
				{				
					login();
				}
				else
				{
					JobDetailActivity mJobDetailActivity =new JobDetailActivity();
					mJobDetailActivity.applyjobHandle(mJobRef);
					
				}

			}});
		
		
		// The first item discards the draft and closes the screen. The second item only runs the
		// base DialogItem click, so the user stays on the form.
		mDialogItems.add(new DialogItem(R.string.deletedraft,R.layout.custom_dialog_normal){

			@Override
			public void onClick() {
				super.onClick();
				finish();
				overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
				
			}});
		mDialogItems.add(new DialogItem(R.string.cancel,R.layout.custom_dialog_cancel){

			@Override
			public void onClick() {
				super.onClick();
				
			}

			
		});
		
		//New content
		
		final TextView Ncontenttextview = (TextView)findViewById(R.id.ea_ncontent_textview);
		// The four notice fragments are joined with line breaks. LinkMovementMethod makes their
		// anchors clickable, and those anchors open through the standard URL handling.
		Ncontenttextview.setText(Html.fromHtml(newContent1+newContent2 + "<br><br>" +newContent3 + "<br><br>" + newContent4 + "<br>"));
		Ncontenttextview.setClickable(true);
		Ncontenttextview.setMovementMethod(LinkMovementMethod.getInstance());
		
		// New Content
		final TextView PNcontenttextview=(TextView)findViewById(R.id.ea_pncontent_textview);
		PNcontenttextview.setText(Html.fromHtml(pnewContent1));
		
		// Content 1
		final TextView contenttextview1=(TextView)findViewById(R.id.ea_content_textview);
		// The href value "here" is a token, not a web address. The span-rewriting step below turns
		// it into a TextViewURLSpan, and that span's onClick maps the token to the privacy screen.
		contenttextview1.setText(Html.fromHtml(content1 +"<a style=\"text-decoration:underline;\" href='here'>Privacy Policy Statement.</a>"));
		contenttextview1.setMovementMethod(LinkMovementMethod.getInstance());
		
		//Set the clickable Text
		CharSequence text = contenttextview1.getText();
		int ends = text.length();
		// The cast works only because setMovementMethod was called first, which makes the TextView
		// keep its text as a Spannable.
		Spannable spannable = (Spannable)contenttextview1.getText();
		URLSpan[] spans = spannable.getSpans(0, ends, URLSpan.class);
		// The rewrite copies the text, clears all copied spans, then adds a TextViewURLSpan over
		// the exact range of each original URLSpan. Without clearSpans the default URLSpan would
		// stay on the range and also try to open "here" as a URL. For content1 there is one
		// anchor, so one custom span covers the text "Privacy Policy Statement."
		SpannableStringBuilder style=new SpannableStringBuilder(text);
		style.clearSpans();// should clear old spans
		for(URLSpan url : spans){
			TextViewURLSpan myURLSpan = new TextViewURLSpan(url.getURL(),R.color.black);
			style.setSpan(myURLSpan,spannable.getSpanStart(url),spannable.getSpanEnd(url),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		contenttextview1.setText(style);
		
		// Content 2
		 final TextView contenttextview2=(TextView)findViewById(R.id.ea_content2_textview);
		 // The tokens "singstar" and "enquiry" play the same role as "here".
		 // TextViewURLSpan.onClick matches them to open the form document and to start an email.
		 String contentSingStar ="<a style='color:blue;text-decoration:underline;' href='singstar'>  Form OPS003</a>";
		 String contentenquiry = "<a href='enquiry' style='text-decoration: underline;'>enquiry@acmecareers.example</a>";
		 contenttextview2.setText(Html.fromHtml(content2 + contentSingStar + content3 + contentenquiry + content3x));
		 contenttextview2.setClickable(true);
		 contenttextview2.setMovementMethod(LinkMovementMethod.getInstance());
		 
		//Set the clickable Text
			CharSequence text2 = contenttextview2.getText();
			int ends2 = text2.length();
			Spannable spannable2 = (Spannable)contenttextview2.getText();
			// This repeats the span replacement used for the first block, so both anchors in this
			// block are handled by TextViewURLSpan and drawn in black without underline.
			URLSpan[] spans2 = spannable2.getSpans(0, ends2, URLSpan.class);
			SpannableStringBuilder style2 = new SpannableStringBuilder(text2);
			style2.clearSpans();// should clear old spans
			for(URLSpan url : spans2){
				TextViewURLSpan myURLSpan2 = new TextViewURLSpan(url.getURL(),R.color.black);
				style2.setSpan(myURLSpan2,spannable2.getSpanStart(url),spannable2.getSpanEnd(url),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			contenttextview2.setText(style2);
		 		 
		 //Content 3 
		 TextView contenttextview3 = (TextView)findViewById(R.id.ea_content3_textview);
		 contenttextview3.setText(Html.fromHtml(content4));
		 
		 //Content 4
		 contentCheckBox1 = (CheckBox)findViewById(R.id.checkBox1);
		 // The check box labels are HTML, so the &#10003; entity renders as a tick mark.
		 contentCheckBox1.setText(Html.fromHtml(checkBoxContent));
		 
		 //Content 5
		 contentCheckBox2 = (CheckBox)findViewById(R.id.checkBox2);
		 contentCheckBox2.setText(Html.fromHtml(checkBoxContent2));
		 
		 findViewById(R.id.ae_resume_textview).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The number passed as fileType decides which field and label the chosen file
					// ends up in: 0 is the resume, 1 is the cover letter.
					openFileChooser("Attach your resume",0);
				}
		 });
		 
		 findViewById(R.id.ae_coverletter_textview).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					openFileChooser("Attach your cover letter",1);
				}
		 });
		 
	}
	
	/**
	 * Shows a source list, and the tapped index selects the handler: 0 is Dropbox, 1 is Google
	 * Drive, 2 is local storage. fileType is saved in tempFileType before dispatch, so a Drive
	 * connection resolution can retry for the same document.
	 */
	public void openFileChooser(String title, final int fileType){
		final String[] items = {"DropBox", "Google Drive", "Local File"};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title)
		.setNegativeButton("Cancel", null)
	    .setItems(items, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	tempFileType = fileType;
	        	if(which == 0){
	        		openDropBox(fileType);
	        	}else if(which == 1){
	        		openGoogleDrive(fileType);
	        	}else if(which == 2){
	        		showFileChooser(fileType);
	        	}
	        }
	    }).show();
		
	}
	
	/**
	 * Asks the system for one openable document, limited to office, text and PDF types where the
	 * platform allows it. The result comes back to onActivityResult under a LOCAL request code.
	 */
	private void showFileChooser(final int fileType) {
	        String[] mimeTypes = {"application/msword", 
	        		"application/vnd.openxmlformats-officedocument.wordprocessingml.document", //.doc & .docx
	        		"application/vnd.ms-powerpoint", 
	        		"application/vnd.openxmlformats-officedocument.presentationml.presentation", // .ppt & .pptx
	        		"application/vnd.ms-excel", 
	        		"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xls & .xlsx
	        		"application/doc",
	        		"application/docx" ,
	        		"application/xls",
	        		"application/xlsx",
	        		"application/ppt",
	        		"application/pptx",
	        		"application/txt",
	        		"application/rtf",
	        		"application/odc",
	        		"application/ods",
	        		"application/odt",
	        		"application/odp",
	        		"application/pdf"
	        		};
	        String data = "";
	        	Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
	        	
	    	    intent.addCategory(Intent.CATEGORY_OPENABLE);
	    	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	    	    	intent.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
		    	    if (mimeTypes.length > 0) {
		    	        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
		    	    }
	    	    }else{
	    	    	// Older platforms get the types joined with "|", and substring then drops the
	    	    	// trailing separator. For example, "a|b|" becomes "a|b".
	    	    	for (String mimeType : mimeTypes) {
		    	        data += (mimeType + "|");
		    	    }
		    	    data = data.substring(0, data.length() - 1);
		    	    intent.setType(data);
	    	    }
	    	    try {
	    	    	int code = fileType==0? LOCAL_CHOOSER_REQUEST_RESUME:LOCAL_CHOOSER_REQUEST_CL;
	    	        startActivityForResult(
	    	                Intent.createChooser(intent, "Select a File to Upload"), code);
	    	    } catch (ActivityNotFoundException ex) {
	    	        Toast.makeText(this, "Please install a File Manager.", 
	    	                Toast.LENGTH_SHORT).show();
	    	    }
	    
	}
	
	/**
	 * With the client connected, the Drive file picker opens at once under the Drive request code.
	 * Otherwise the code is parked in mRequest and connect() is called, and onConnected launches
	 * the picker later. A null client does nothing.
	 */
	public void openGoogleDrive(int fileType){
		int request = fileType == 0 ? GD_CHOOSER_REQUEST_RESUME : GD_CHOOSER_REQUEST_CL;
		if (googleApiClient != null) {
            if (!googleApiClient.isConnected()) {
                Log.i("job", "mRequest " + request);
                mRequest = request;
                googleApiClient.connect();
            } else {
                IntentSender intentSender = Drive.DriveApi
                        .newOpenFileActivityBuilder()
                        .build(googleApiClient);
                try {
                    startIntentSenderForResult(intentSender, request, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    Log.i("job", "Unable to send intent", e);
                }
            }
        }
	}
	
	/**
	 * Requests a direct link, so the result's getLink() can be stored as the attachment URL
	 * without downloading the file. The request code tells onActivityResult which field the link
	 * belongs to.
	 */
	public void openDropBox(int fileType){
		int request = fileType == 0 ? DBX_CHOOSER_REQUEST_RESUME : DBX_CHOOSER_REQUEST_CL;
		tempRequest = request;
		mChooser.forResultType(DbxChooser.ResultType.DIRECT_LINK)
        .launch(this, request);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("", "onActivityResult requestCode : " + requestCode);
	    if (requestCode == DBX_CHOOSER_REQUEST_RESUME || requestCode == DBX_CHOOSER_REQUEST_CL){
	    	// A cancelled Dropbox pick leaves the previous attachment and the text untouched.
	    	if (resultCode == RESULT_OK) {
	    		// Only a successful pick reaches here. The link overwrites any earlier attachment
	    		// for the same document, and the form is marked changed.
	    		final DbxChooser.Result result = new DbxChooser.Result(data);
	    		if (requestCode == DBX_CHOOSER_REQUEST_RESUME) {
	    			resumeUrl= result.getLink().toString();
	    			((TextView)findViewById(R.id.ae_resume_textview)).setText("file attached");
	    			
	    		} else if (requestCode == DBX_CHOOSER_REQUEST_CL) {
	    			coverLetterUrl= result.getLink().toString();
	    			((TextView)findViewById(R.id.ae_coverletter_textview)).setText("file attached");
	    		}
	    		result.getName();
	    		mIsValueChanged=true;
	    	}
	    } 
	    else if (requestCode == GD_CHOOSER_REQUEST_RESUME || requestCode == GD_CHOOSER_REQUEST_CL) {
	    	if (resultCode == RESULT_OK) {
	    		// The Drive picker returns its choice as a DriveId in the "response_drive_id"
	    		// extra. Only the resource id is kept, to build a direct download URL.
	    		DriveId mSelectedFileDriveId= data.getParcelableExtra("response_drive_id");
	    		mSelectedFileDriveId.asDriveFile();
	    		Log.i("", "fileppp Selected folder's Resource ID: " + mSelectedFileDriveId.getResourceId());
	    		
	    		if (requestCode == GD_CHOOSER_REQUEST_RESUME) {
	    			// The attachment becomes a public download address built from the resource id.
	    			// Unlike the Dropbox path, this branch leaves mIsValueChanged as it was.
	    			resumeUrl = "https://drive.google.com/uc?id="+mSelectedFileDriveId.getResourceId()+"&export=download";
	    			((TextView)findViewById(R.id.ae_resume_textview)).setText("file attached");
	    		} else if (requestCode == GD_CHOOSER_REQUEST_CL) {
	    			coverLetterUrl = "https://drive.google.com/uc?id="+mSelectedFileDriveId.getResourceId()+"&export=download";
	    			((TextView)findViewById(R.id.ae_coverletter_textview)).setText("file attached");
	    		}
	    	} else {
	    		Toast.makeText(getApplicationContext(),"FilePath google drive : fail", Toast.LENGTH_LONG).show();
	    	}
	    }
	    else if (requestCode == LOCAL_CHOOSER_REQUEST_RESUME || requestCode == LOCAL_CHOOSER_REQUEST_CL){
	    	if (resultCode == RESULT_OK) {
	    		data.getData().toString();
	    		String path = "";
	    		Uri uri = data.getData();
	    		
	    		
	    		try {
	    			// If the content URI cannot be turned into a file path, path becomes "".
	    			// uploadFile then finds that new File("") is not a file, shows its own failure
	    			// toast and returns "", so nothing is attached.
	    			path = FilePath.getPath(EmailApplicationActivity.this, uri);
	    		}catch(Exception e){
	    			Toast.makeText(getApplicationContext(),"FilePath local : fail (only allow local file upload)", Toast.LENGTH_LONG).show();
	    			path = "";
	    		}
	    		
	    		// uploadFile returns a server-relative file name, or "" on any failure, and that
	    		// value is appended to the site host. A failed upload ("") leaves the earlier link
	    		// and text as they were. The upload runs on a worker thread (no network on the UI
	    		// thread); the link is applied on the UI thread.
	    		final String filePath = path;
	    		new Thread(new Runnable() {
	    			@Override
	    			public void run() {
	    				final String fileName = uploadFile(filePath, new File(filePath).length());
	    				uploadFileUrl =  "https://www.acmecareers.example" + fileName;
	    				runOnUiThread(new Runnable() {
	    					@Override
	    					public void run() {
	    						if (fileName.length() == 0) {
	    							return;
	    						}
	    						if (requestCode == LOCAL_CHOOSER_REQUEST_RESUME) {
	    							resumeUrl = uploadFileUrl;
	    							((TextView)findViewById(R.id.ae_resume_textview)).setText("file attached");
	    						} else if (requestCode == LOCAL_CHOOSER_REQUEST_CL) {
	    							coverLetterUrl = uploadFileUrl;
	    							((TextView)findViewById(R.id.ae_coverletter_textview)).setText("file attached");
	    						}
	    					}
	    				});
	    			}
	    		}).start();
	    	} else {
	    		Toast.makeText(getApplicationContext(),"FilePath local : fail", Toast.LENGTH_LONG).show();
	    	}
	    }else if (requestCode == REQUEST_CODE_RESOLUTION) {
	    	// This is reached after the user resolves a Drive connection problem. Opening Drive
	    	// again for the remembered type resumes the pick; a cancelled resolution opens nothing.
	    	if (resultCode == RESULT_OK) {
	    		openGoogleDrive(tempFileType);
	    	}
	    }
	    else {
	    	// Results with any other request code go to the base activity.
	    	super.onActivityResult(requestCode, resultCode, data);
	    }
	}
	
	/**
	 * Must run off the UI thread, because it does blocking network I/O; every toast inside is
	 * posted through runOnUiThread. It sends the file as a hand-built multipart POST. It returns
	 * the "file" value from the JSON reply only when the reply has status 200 and its "success"
	 * field reads "true", and returns "" in every other case.
	 */
	public String uploadFile(final String filePath, long fileLength){
		String uploadFileName = "";
		File myFile = new File(filePath);
		// The file name is the last path segment. For example, "/storage/Download/cv.pdf" gives
		// "cv.pdf", which is sent as qqfilename.
		String[] filePaths = filePath.split("/");
    	final String fileName = filePaths[filePaths.length - 1];
    	// check file valid
    	if(!myFile.isFile()){
    		runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	Toast.makeText(getApplicationContext(),"FilePath local : fail", Toast.LENGTH_LONG).show();
	            }
	        });
    		return "";
    	}
    	
    	 FileInputStream fileInputStream = null;
         try {
        	 fileInputStream = new FileInputStream(myFile);
             HttpURLConnection conn = (HttpURLConnection) new URL("https://www.acmecareers.example/Upload/UploadFile/").openConnection();  // Open a HTTP connection to the URL  
         
             // Allow Inputs & Outputs
            conn.setDoInput(true);  
            conn.setDoOutput(true);  
            conn.setUseCaches(false);  
              
            conn.setRequestMethod("POST");  
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("ENCTYPE", "multipart/form-data"); 
            // The boundary declared here must match the "--*****" delimiter lines written before
            // and after the file bytes. Otherwise the server cannot split the body into parts.
            conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + "*****");  
            
            DataOutputStream dosWriter = null;
            dosWriter = new DataOutputStream(conn.getOutputStream());
            dosWriter.writeBytes("--" + "*****" + "\r\n");  
            // The part header carries the field name, the bare file name, a fresh random UUID for
            // each upload, and the full local path taken from File.toString.
            dosWriter.writeBytes("Content-Disposition: form-data; " + 
            		"name=\"" + "uploaded_file" + "\";" +  
            		"qqfilename=\"" + fileName + "\";" + 
            		"uuid=\"" + UUID.randomUUID().toString() + "\";" + 
            		"qqfile=\"" + myFile + "\"" +				 		
            		"\r\n");  
            dosWriter.writeBytes("\r\n");  
              
            //write data into server
            int oneMByte = 1048576;
            // Chunks are at most 1048576 bytes (1 MiB), sized by what the stream reports as
            // available. A 2.5 MiB file goes out as 1 MiB, 1 MiB and 0.5 MiB. Then available() is
            // 0, read is asked for 0 bytes and returns 0, and the loop ends.
            int bufSize = Math.min(fileInputStream.available(), oneMByte);
            byte[] buffer = new byte[bufSize];  
            int byteRead = fileInputStream.read(buffer, 0, bufSize);  
              
            while (byteRead > 0) {  
                dosWriter.write(buffer, 0, bufSize); 
                
                bufSize = Math.min(fileInputStream.available(), oneMByte); 
                byteRead = fileInputStream.read(buffer, 0, bufSize);
            }
            // The closing delimiter adds "--" after the boundary, which marks the end of the
            // multipart body.
            dosWriter.writeBytes("\r\n");  
            dosWriter.writeBytes("--" + "*****" + "--" + "\r\n");  
              
            // Responses from the server (code and message)  
            int serverResponseCode = conn.getResponseCode();  
            conn.getResponseMessage();  
            Log.d("", "Server Response is: " + conn.getContent());
            if (serverResponseCode == HttpURLConnection.HTTP_OK){
            	runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	Toast.makeText(getApplicationContext(),"File Upload completed", Toast.LENGTH_LONG).show();
                    }
                });
        		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        		StringBuilder builder = new StringBuilder();
        		String line;
        		while ((line = reader.readLine()) != null) {
        			builder.append(line + "\n");
        		}
        		reader.close();
            	 try{
	            	 JSONObject object = new JSONObject(builder.toString());
	         		// A missing "success" or "file" key, or a reply that is not JSON, throws. The
	         		// exception is caught just below, so uploadFileName stays "".
	         		if (object.getString("success").equals("true")) {
	         			uploadFileName = object.getString("file");
	         		}
         		 } catch (Exception e) {
         	    	e.printStackTrace();
            	 }
            }
            
            //Close the streams
            fileInputStream.close();
            dosWriter.flush();
            dosWriter.close();
         } catch (FileNotFoundException e) {
	 		e.printStackTrace();
	 		runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	Toast.makeText(getApplicationContext(),"File Not Found", Toast.LENGTH_SHORT).show();
	            }
	        });
         } catch (MalformedURLException e) {
             e.printStackTrace();
             runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                     Toast.makeText(getApplicationContext(), "URL error!", Toast.LENGTH_SHORT).show();
                 }
             });
         } catch (IOException e) {  
             e.printStackTrace();  
             runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                     Toast.makeText(getApplicationContext(), "Cannot Read/Write File!", Toast.LENGTH_SHORT).show();
                 }
             });
         }
         return uploadFileName;
	}

    /**
     * The client requests the Drive API with file scope, and this activity receives its connection
     * callbacks. Building the client does not connect it.
     */
    private void buildGoogleApiClient() {
        if (googleApiClient == null) {
        	googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }
    
	/**
	 * The checks run in a fixed order: first name, last name, email present, contact, then email
	 * format. The first failure shows a tips dialog and stops. Values are trimmed, so spaces-only
	 * input counts as empty. The contact needs at least 8 characters after trimming, so "1234567"
	 * is rejected and "12345678" passes.
	 */
	private void  sendHandle(){
		String emailStr =	mEmailEditText.getText().toString().trim();
		
		String firstnameStr =	mFirstnameEditText.getText().toString().trim();
		
		String lastnameStr =	mLastnamEditText.getText().toString().trim();
		
		String contactStr =	mContactEditText.getText().toString().trim();
		
		if(firstnameStr==null || firstnameStr.length()==0)
		{
			
			showTipsDialog(this, "Please enter first name ");
			return ;
		}
		if(lastnameStr==null || lastnameStr.length()==0)
		{
			
			showTipsDialog(this, "Please enter last name ");
			return ;
		}
		
		if(emailStr==null || emailStr.length()==0)
		{
			
			showTipsDialog(this, "Please enter Email ");
			return ;
		}
		if(contactStr == null || contactStr.length()< 8){
			showTipsDialog(this, "Please enter vaild contact ");
			return ;
		}
		
		
		if(!Utility.isEmailValid(emailStr))
		{
			
			showTipsDialog(this, emailStr+" is not a valid email");
			return ;
		}
	
		// The loading bar shown here is hidden in onFinish, which runs after the request either
		// succeeds or fails.
		setLoadingBarVisibility(View.VISIBLE);
		
		// Each ticked box turns its flag to "false". Nothing here sets a flag back to "true" when
		// its box is unticked.
		if(contentCheckBox1.isChecked()){
			promote_external="false";
		}
		if(contentCheckBox2.isChecked()){
			promote_jm="false";
		}
		// Names, email, phone and both attachment URLs are URL-encoded, while mJobRef and the two
		// flags are inserted as they are. For example, the first name "Ann Lee" becomes "Ann+Lee"
		// in the query.
		String UrlStr  = String.format("https://www.acmecareers.example/api/jobs/apply/%s/email?firstname=%s&lastname=%s&email=%s&resume=%s&coverletter=%s&promote_external=%s&promote_jm=%s&tel=%s", mJobRef,URLEncoder.encode(firstnameStr),URLEncoder.encode(lastnameStr),URLEncoder.encode(emailStr),URLEncoder.encode(resumeUrl),URLEncoder.encode(coverLetterUrl),promote_external,promote_jm,URLEncoder.encode(contactStr));
		Log.d("job", "url=" + UrlStr);
		AsyncHttpClient client  = new AsyncHttpClient();
		client.setTimeout(Constant.TIME_OUT);
		client.get( UrlStr, new AsyncHttpResponseHandler() {
			
            @Override
            public void onFinish()
            {
           
            	EmailApplicationActivity.this.setLoadingBarVisibility(View.GONE);
            	
            }

			@Override
        	public void onFailure(Throwable error,String content){
				Log.d("job", "download fail ref=" + content);	
				EmailApplicationActivity.this.showTipsDialog(EmailApplicationActivity.this, "Apply job failed.");
            	
            }  
			
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject obj = new JSONObject(response);

					// The reply must contain "Status" and "Body", or a JSONException is thrown and
					// only printed, leaving the user with no message. Status 0 shows Body in a
					// dialog whose OK button closes the screen; any other status shows Body as a
					// tip, and the form stays open.
					int status = obj.getInt("Status");
					
					String body = obj.getString("Body");
					if(status == 0){
						AlertDialog mAlertDialog = new AlertDialog.Builder(EmailApplicationActivity.this).create();
                         mAlertDialog.setTitle("Prompt");
                         mAlertDialog.setMessage(body);
                         mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener()
                         {
                                 public void onClick(DialogInterface dialog, int which) {
                               
                                 finish();
                                 overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
                                 
                                 }
                         });
                         mAlertDialog.show();
					}
					else {
						showTipsDialog(EmailApplicationActivity.this, body);
					}
				   
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			
		} );	
	}
	
    /**
     * Without a resolution, the Play services error dialog for the error code is shown and the
     * pick ends. With one, the resolution is started under REQUEST_CODE_RESOLUTION, and on
     * RESULT_OK onActivityResult reopens Drive for tempFileType.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i("job", "onConnectionFailed " + result);

        // Called typically when the app is not yet authorized, and authorization dialog is displayed to the user.
        if (!result.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
            return;
        }

        try {
            result.startResolutionForResult(this, REQUEST_CODE_RESOLUTION);
        } catch (IntentSender.SendIntentException e) {
            Log.e("", "Exception while starting resolution activity", e);
        }
    }
    
    @Override
    public void onConnected(Bundle bundle) {
        // A positive mRequest means openGoogleDrive asked for a connection, so the picker now
        // opens under that stored Drive request code.
        Log.i("job", "onConnected mRequest " + mRequest);
                        if( mRequest > 0 )
                        {
                        	 IntentSender intentSender = Drive.DriveApi
                                     .newOpenFileActivityBuilder()
                                     .build(googleApiClient);
                             try {
                                 startIntentSenderForResult(intentSender, mRequest, null, 0, 0, 0);
                             } catch (IntentSender.SendIntentException e) {
                                 Log.i("job", "Unable to send intent", e);
                             }
                        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }
  //Highlight Text Color
  	private class TextViewURLSpan extends ClickableSpan {
  		/**
  		 * Holds the href token or URL taken from the original URLSpan. onClick chooses its action
  		 * by comparing this value.
  		 */
  		private String clickString;
  		int colorid;

  		public TextViewURLSpan(String _clickString,int _colorid) {
  			this.clickString = _clickString;
  			this.colorid = _colorid;
  		}

  		/**
  		 * Draws the link in the colour of the resource id given to the constructor, with no
  		 * underline, in place of the default link style.
  		 */
  		@Override
  		public void updateDrawState(TextPaint ds) {
  			ds.setColor(getResources().getColor(colorid));
  			ds.setUnderlineText(false);
  		}

  		/**
  		 * Only the three tokens used in init do anything. Any other href passed through this span
  		 * produces no action when clicked.
  		 */
  		@Override
  		public void onClick(View widget) {
  			// The "here" token opens PrivateActivity with a fixed title and page URL in its
  			// extras, using the slide-left animation.
  			if(clickString.equals("here")){
  			Toast.makeText(getApplication(), clickString, Toast.LENGTH_LONG).show();
  			Bundle bundle = new Bundle();
  			bundle.putString("title","Privacy Statement");
  			bundle.putString("url","https://www.acmecareers.example/api/html/privacy_terms.html");
  			Intent intent =new Intent();
  			intent.putExtras(bundle);
  			intent.setClass(EmailApplicationActivity.this, PrivateActivity.class);
  			startActivity(intent);
  			overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
  			}
  			else if(clickString.equals("singstar"))
  			{
  				// Opens the data access request form document in whatever app handles a web view
  				// intent.
  				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.pcpd.org.hk/english/publications/files/Dforme.pdf")));
  		  
  			}
  			else if(clickString.equals("enquiry"))
  			{
              // Builds a mailto URI with a fixed subject and body, each encoded with Uri.encode.
              // If no app handles ACTION_SENDTO, the exception is caught and nothing happens.
              String uriString = "mailto:enquiry@acmecareers.example" +
                      "?subject=" + Uri.encode("subject") +
                      "&body=" + Uri.encode("body");
              Intent i = new Intent(Intent.ACTION_SENDTO);
              i.setData(Uri.parse(uriString));
              try {
                  startActivity(i);
              }catch (ActivityNotFoundException e) {
                  //No app installed that can handle sending email
              }
  			}
  		}

  	}  

  // New content
  	String newContent1 = "Your application will go directly to the employer " + "By clicking \"Send\", you accept our <a href=\"https://www.acmecareers.example/Home/PrivacyStatement/\" style=\"text-decoration: underline;\">Privacy Statment</a>"
  			+ " and <a href=\"https://www.acmecareers.example/Home/TermsofUse//\" style=\"text-decoration: underline;\">Terms of Use</a> ";
  	/**
  	 * These fragments are HTML that init joins and renders with Html.fromHtml. The anchors and
  	 * entities inside them become links and symbols on screen, not visible markup.
  	 */
  	String newContent2 = "You are aware that AcmeCareers.example (the \"Website\") will send your application directly to the employer. "
  			+ "Internet is an inherently unreliable communication means and such unreliability is beyond the Website's control. Although the Website aims to safeguard your application, the Website cannot ensure or warrant the reliability and security of such transmission and your application will be submitted at your own risk.";
  	/**
  	 * The mailto anchor here is a real URI. It opens through the default link handling, not
  	 * through TextViewURLSpan.
  	 */
  	String newContent3 = "Beware of job postings that are used for illegal purposes or to lure for your money. No employer should ask for payment, bank account or credit card details for your job application. Please report any suspicious job postings to us at <a href=\"mailto:cs@acmecareers.example\">cs@acmecareers.example</a>";
  	String newContent4 = "Your information will be sent to this employer only. AcmeCareers will not disclose your information to any other parties.";
  	

	// Personal Newcontent

	String pnewContent1 = "The personal information collected from you will be used for applying" + " \u201cAcmeCareers\u201d membership, providing member services, recruitment," + " communication and market research & analysis." + " Acme Careers Ltd (the \u201cCompany\u201d), after obtaining your consent, may use your"
			+ " contact details (including name, tel. no. and email address), gender, age, education level," + " working experience, expected salary through different channels for informing you or sending to you" + " the marketing materials in relation to the Company and its brandings" + " (AcmeCareers/ brand-two.example/ brand-three.example/ brand-four.example) and its business partners (which marketing"
			+ " materials are restricted to those informed by or sent through the Company only) of the products" + " and services under the categories of education, training, recruitment, human resources," + " banking, investment, finance, beauty, fitness, food & beverage, book and publication," + " newspaper and magazine, stationery, office furniture and equipment, wedding, business consultancy,"
			+ " photography and videography, audio and visual, computer, network, software, social media, cosmetics," + " personal care, electrical appliances, entertainment and leisure premises and equipment," + " theme parks, fashion, personal accessories, government, hotel and services apartment, insurance," + " watches and clocks, media, non-profit organization, pets, health and healthcare, medical,"
			+ " estate agents, property, catering, shopping plaza, department store, sports, telecommunication, mobile phone,"
			+ " household products, furniture, child product and service, toys and games, transportation, logistics, motor," + " travel, online shopping, household services and membership for directing marketing purpose.";

	// Content 1
	String content1 = "You can determine whether to fill in the voluntary field(s) or not. However, if you have not" + " filled in all mandatory fields, the Company may not process your application. For viewing the Company" + " Privacy Policy Statement, please visit ";

	// Content 2
	String content2 = "You have the right to request access to and correction of your personal data held by us. If you wish to access or correct your personal data, please complete the Data Access Request Form (";

	// Content 3
	String content3 = ") and send to Acme Careers Ltd at Unit 1, 100 Example Road, Sample Town. Please mark \u201cData Access or Correction Request, AcmeCareers Member\u201d on the envelope. If you wish to terminate your AcmeCareers membership, please email to ";

	// Content 3
	String content3x = " inform the Company. Your personal information in your AcmeCareers membership account" + " will be destroyed within 6 months after the completion of the termination of your AcmeCareers membership.";

	// Content 4
	String content4 = "You have the right to request for change of consent/objection to receive the above marketing materials." + " If such change is required, please send your request to the above address to inform the Company.";

	// Content 5
	String checkBoxContent = "Please put a &#10003; onto the box if you object to receive the aforesaid marketing materials in realtion to the business partners(which marketing materials are to be informed by or sent through the company only).";

	/**
	 * This label belongs to contentCheckBox2. Ticking that box sends promote_jm=false in the apply
	 * request.
	 */
	String checkBoxContent2 = "Please put a &#10003; onto the box if you object ot receive the aforesaid marketing materials in realtion to the Company.";
	
}
