/*
 * Lets the user pick one resume file, either one already stored in the app's resume directory or
 * one downloaded from Google Drive, and posts it to a job-application endpoint. The Drive path
 * runs as a chain. A tap on the download row connects the API client or launches the Drive picker.
 * onActivityResult stores the picked DriveId and connects. onConnected calls open(). The contents
 * callback reads every byte into filedata and then requests metadata. The metadata callback writes
 * those bytes into the resume directory under the file's title. The flags mHaveSelectedFile and
 * mSelectedFile are shared by every path: they decide whether the submit button is enabled and
 * which file uploadFiles sends.
 */
package com.priviria.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.priviria.android.R;
import com.priviria.android.utility.Utility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on its base class for mGoogleApiClient, mGblApp, the title-bar fields and helpers such as
 * showMessage, showTipsDialog and setLoadingBarVisibility.
 */
public class ShowGoogleDriveFilesActivity extends BaseGoogleDriveActivity {
    /**
     * The two request codes must differ so the switch in onActivityResult can route the picker
     * result and the connection-resolution result separately.
     */
    private static final int REQUEST_CODE_SELECT = 102;
    private static final int REQUEST_CODE_RESOLUTION = 103;
    /**
     * Stays null until a Drive file is picked; onConnected checks it to choose between downloading
     * that file and launching the picker.
     */
    private DriveId mSelectedFileDriveId; //the id of the file that has been selected

    ImageView mBarRightBtn;
    public RelativeLayout mDownGDRelativeLayout;
    public RelativeLayout mSelectfileRelativeLayout;
    private RelativeLayout mSelectedfileLayout;
    private SwipeLayout mGDfileLayout;

    private TextView mNormalPromptTextView;
    private LinearLayout mDownloadPromptLayout;
    private TextView mSelectedfileTextView;
    private TextView mGDfileTextView;
    private TextView mDeleteGDFileTextView;
    ImageView mCheckImageView;
    ImageView mSecondImageView;
    private TextView mSecondTextView;
    ImageView mTrashImageView;
    Button mSubmitBtn;
    /**
     * Flipped by the check icon; while true, the trash icon is enabled.
     */
    Boolean mTrashSelected = false;
    /**
     * Must be true for submit to be re-enabled and for uploadFiles to send anything; each select,
     * download or delete path updates it together with the submit button.
     */
    Boolean mHaveSelectedFile = false;
    /**
     * True while the normal prompt is visible; the title-bar button flips it to open or close the
     * download panel and mask.
     */
    Boolean mNormalPromptShowed = true;

    FrameLayout mMaskLayout;
    FrameLayout mTrashLayout;

    /**
     * Replaced from the "jobref" extra in onCreate and used as a path segment in both upload URLs.
     */
    private String mJobRef = "";
    String mFirstname ;
    String mLastname ;
    /**
     * When null or empty, uploadFiles uses the token URL; a non-empty value switches it to the
     * email URL.
     */
    String mEmail=null;
    String mPromote_jm ;
    /**
     * Bare file name inside mGblApp.mResumePath; uploadFiles joins the two by plain string
     * concatenation.
     */
    String mSelectedFile = "";
    private ProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showgoogledrivefiles);

        // These title-bar settings are assigned before initTitlebar() so they are in place when it
        // runs.
        mTitle = "Google Drive";
        mIsShowLoginIcon = false;
        mIsShowTitlePic = false;
        initTitlebar();

        // The extras carry the job reference and applicant details; they are read before init() so
        // that uploadFiles can later build its URL from them.
        Bundle bundle = this.getIntent().getExtras();
		mJobRef = bundle.getString("jobref");
        mFirstname = bundle.getString("firstname");
        mLastname = bundle.getString("lastname");
        mEmail = bundle.getString("email");
        mPromote_jm = bundle.getString("promote_jm");

        Log.d("job", "ShowPicActivity mJobRef=" + mJobRef);
        init();
    }

    private void init() {
        // A maximum of 100 matches the percentage that open() computes in its progress listener.
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressBar.setMax(100);

        mMaskLayout = (FrameLayout) findViewById(R.id.mask_framelayout);

        mBarRightBtn = (ImageView) findViewById(R.id.titlebar_gd_imageview);
        mBarRightBtn.setVisibility(View.VISIBLE);
        // Toggles between the normal prompt and the download panel. Submit is greyed on every tap
        // and turned back on only when the panel closes and a file is already selected.
        mBarRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSubmitBtn.setEnabled(false);
                mSubmitBtn.setBackgroundColor(0xFF808080);

                // Hides the trash controls in both branches.
                mTrashLayout.setVisibility(View.INVISIBLE);
                if (mNormalPromptShowed) {
                    mNormalPromptShowed = false;
                    mMaskLayout.setVisibility(View.VISIBLE);

                    mNormalPromptTextView.setVisibility(View.INVISIBLE);
                    mDownloadPromptLayout.setVisibility(View.VISIBLE);

                    mCheckImageView.setImageResource(R.drawable.ico_circle_google);
                    mCheckImageView.setVisibility(View.INVISIBLE);

                    try {
                        // The local-file row is enabled and coloured as active only when the
                        // resume directory lists at least one file; a null or empty list disables
                        // and greys it.
                        ArrayList<String> arrayList = Utility.getFiles(mGblApp.mResumePath);
                        if(arrayList!=null && arrayList.size()!=0) {
                            mSelectfileRelativeLayout.setEnabled(true);
                            mSecondImageView.setImageResource(R.drawable.ico_select_blue_google);
                            mSecondTextView.setTextColor(0xFF5695CF);
                        } else {
                            mSelectfileRelativeLayout.setEnabled(false);
                            mSecondImageView.setImageResource(R.drawable.ico_select_gray_google);
                            mSecondTextView.setTextColor(0xFFD3D3D3);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mNormalPromptShowed = true;
                    mNormalPromptTextView.setVisibility(View.VISIBLE);
                    mDownloadPromptLayout.setVisibility(View.INVISIBLE);
                    mMaskLayout.setVisibility(View.INVISIBLE);

                    mCheckImageView.setImageResource(R.drawable.ico_circle_google);
                    mCheckImageView.setVisibility(View.INVISIBLE);

                    // Leaves submit disabled when nothing has been selected, so closing the panel
                    // cannot enable an upload with no file.
                    if(mHaveSelectedFile) {
                        mSubmitBtn.setEnabled(true);
                        mSubmitBtn.setBackgroundColor(0xFF5695CF);
                    }
                }

            }
        });

        mNormalPromptTextView = (TextView) findViewById(R.id.normalprompt_textview);
        mDownloadPromptLayout = (LinearLayout) findViewById(R.id.downloadprompt_layout);

        mDownGDRelativeLayout = (RelativeLayout) findViewById(R.id.downgd_relativelayout);
        // If the client is disconnected, this only calls connect(); onConnected then opens the
        // picker, or downloads the stored DriveId if one is set. If the client is connected, the
        // picker starts directly. A null client makes the tap do nothing.
        mDownGDRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mGoogleApiClient != null) {
                    if (!mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.connect();
                    } else {
                        IntentSender intentSender = Drive.DriveApi
                                .newOpenFileActivityBuilder()
                                .build(mGoogleApiClient);
                        try {
                            // The picker's answer comes back through onActivityResult under
                            // REQUEST_CODE_SELECT.
                            startIntentSenderForResult(
                                    intentSender, REQUEST_CODE_SELECT, null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("job", "Unable to send intent", e);
                        }
                    }
                }
            }
        });

        mSecondImageView = (ImageView) findViewById(R.id.second_imageview);
        mSecondTextView = (TextView) findViewById(R.id.second_textview);

        mSelectfileRelativeLayout = (RelativeLayout) findViewById(R.id.selectfile_relativelayout);
        // Chooses the first entry from the directory listing. For example, with the list ["a.pdf",
        // "b.pdf"], the label and mSelectedFile become "a.pdf". An empty or null list returns
        // before any view changes.
        mSelectfileRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ArrayList<String> arrayList = Utility.getFiles(mGblApp.mResumePath);
                    if(arrayList==null || arrayList.size()==0) {
                            return;
                    }
                    mNormalPromptShowed = true;
                    mNormalPromptTextView.setVisibility(View.VISIBLE);
                    mDownloadPromptLayout.setVisibility(View.INVISIBLE);
                    mMaskLayout.setVisibility(View.INVISIBLE);
                    // Shows the local-file row and hides the Drive-file row, so only one source is
                    // displayed as the current choice.
                    mSelectedfileLayout.setVisibility(View.VISIBLE);
                    mCheckImageView.setImageResource(R.drawable.ico_circle_google);
                    mCheckImageView.setVisibility(View.VISIBLE);
                    mGDfileLayout.setVisibility(View.INVISIBLE);

                    mSelectedfileTextView.setText(arrayList.get(0));
                    mHaveSelectedFile = true;
                    mSelectedFile = arrayList.get(0);
                    mSubmitBtn.setEnabled(true);
                    mSubmitBtn.setBackgroundColor(0xFF5695CF);

                    // The trash icon is shown but stays disabled until the check icon is toggled
                    // on.
                    mTrashLayout.setVisibility(View.VISIBLE);
                    mTrashImageView.setEnabled(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mSelectedfileLayout = (RelativeLayout) findViewById(R.id.selectedfile_relativelayout);
        mGDfileLayout = (SwipeLayout) findViewById(R.id.gdfile_swipelayout);

        mSelectedfileTextView = (TextView) findViewById(R.id.selectfile_textview);
        mGDfileTextView = (TextView) findViewById(R.id.gdfile_textview);

        // LayDown mode reveals the delete text underneath when the Drive-file row is swiped.
        mGDfileLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        mDeleteGDFileTextView = (TextView) findViewById(R.id.deletegdfile_textview);
        // Deleting the Drive entry clears its label and flag and removes every file in the resume
        // directory, not just the downloaded one. mSelectedFile keeps its old value, but
        // uploadFiles returns early because mHaveSelectedFile is false.
        mDeleteGDFileTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mGDfileTextView.setText("");
                mGDfileLayout.close();
                mGDfileLayout.setVisibility(View.INVISIBLE);
                mHaveSelectedFile = false;

                mSubmitBtn.setEnabled(false);
                mSubmitBtn.setBackgroundColor(0xFF808080);
                Utility.delAllFileOfDir(mGblApp.mResumePath);
            }
        });

        mCheckImageView = (ImageView) findViewById(R.id.check_imageview);
        mCheckImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap inverts the flag and sets both the icon and the trash icon's enabled
                // state from the new value.
                mTrashSelected = !mTrashSelected;
                if (mTrashSelected) {
                    mCheckImageView.setImageResource(R.drawable.ico_check_google);
                    mTrashImageView.setEnabled(true);
                } else {
                    mCheckImageView.setImageResource(R.drawable.ico_circle_google);
                    mTrashImageView.setEnabled(false);
                }
            }
        });

        mTrashImageView = (ImageView) findViewById(R.id.trash_imageview);
        // Asks for confirmation first. Yes empties the resume directory and resets the selection
        // views and the submit button; No only closes the dialog.
        mTrashImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog = new AlertDialog.Builder(ShowGoogleDriveFilesActivity.this).create();
                alertDialog.setTitle("Delete resume");
                alertDialog.setMessage("Are you sure to delete the resume? ");

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Utility.delAllFileOfDir(mGblApp.mResumePath);
                                mSelectedfileTextView.setText("");
                                mCheckImageView.setImageResource(R.drawable.ico_circle_google);
                                mTrashLayout.setVisibility(View.INVISIBLE);
                                mSelectedfileLayout.setVisibility(View.INVISIBLE);
                                mGDfileLayout.setVisibility(View.INVISIBLE);
                                mHaveSelectedFile = false;

                                mSubmitBtn.setEnabled(false);
                                mSubmitBtn.setBackgroundColor(0xFF808080);

                            }
                        });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                alertDialog.show();
            }
        });
        mTrashLayout = (FrameLayout) findViewById(R.id.trash_layout);

        // Submit goes straight to uploadFiles, which repeats the selection checks itself.
        mSubmitBtn = (Button) findViewById(R.id.submit_button);
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("job", "submit button clicked");
                uploadFiles();
            }
        });

        // Preselects the first file already present in the resume directory, so submit is usable
        // right away without opening the panel.
        try {
            ArrayList<String> arrayList = Utility.getFiles(mGblApp.mResumePath);
            if (arrayList != null && arrayList.size() > 0) {
                mSelectedfileTextView.setText(arrayList.get(0));
                mHaveSelectedFile = true;
                mSelectedFile = arrayList.get(0);

                mSubmitBtn.setEnabled(true);
                mSubmitBtn.setBackgroundColor(0xFF5695CF);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);

        Log.i("job", "in onConnected() - we're connected, let's do the work in the background...");

        if (mSelectedFileDriveId != null) {
            open();
            return;
        }

        IntentSender intentSender = Drive.DriveApi
                .newOpenFileActivityBuilder()
                .build(mGoogleApiClient);
        try {
            startIntentSenderForResult(
                    intentSender, REQUEST_CODE_SELECT, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.i("job", "Unable to send intent", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("job", "in onActivityResult() - triggered on pressing Select");
        switch (requestCode) {
            case REQUEST_CODE_SELECT:
                if (resultCode == RESULT_OK) {
                    // The picked id arrives in the "response_drive_id" extra; results other than
                    // RESULT_OK, such as a cancel, leave the earlier selection as it was.
                    DriveId driveId = data.getParcelableExtra(
                            "response_drive_id");
                    Log.i("job", "Selected folder's ID: " + driveId.encodeToString());
                    Log.i("job", "Selected folder's Resource ID: " + driveId.getResourceId());

                    // Stored before connecting, so onConnected finds it and calls open() instead
                    // of showing the picker again.
                    mSelectedFileDriveId = driveId;

                    if (!mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.connect();
                    }
                }
                break;

            case REQUEST_CODE_RESOLUTION:
                if (resultCode == RESULT_OK) {
                    Log.i("job", "in onActivityResult() - resolving connection, connecting...");
                    // The problem has been resolved, so the connection is retried.
                    mGoogleApiClient.connect();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Resets the progress bar, opens the stored file read-only with a progress listener, and hands
     * the result to driveContentsCallback.
     */
    private void open() {
        mProgressBar.setProgress(0);
        DriveFile.DownloadProgressListener listener = new DriveFile.DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long bytesExpected) {
                // The multiplication happens in long before the cast, so large sizes do not
                // overflow int. For example, 512000 of 2048000 bytes gives 51200000 / 2048000 =
                // 25.
                int progress = (int) (bytesDownloaded * 100 / bytesExpected);
                Log.d("job", String.format("Loading progress: %d percent", progress));
                mProgressBar.setProgress(progress);
            }
        };

        DriveFile file = mSelectedFileDriveId.asDriveFile();
        file.open(
                getGoogleApiClient(),
                DriveFile.MODE_READ_ONLY,
                listener).setResultCallback(driveContentsCallback);

    }

    /**
     * Written by driveContentsCallback and read by metadataRetrievedCallback; the metadata request
     * is issued only after this buffer has been filled.
     */
    private byte[] filedata;

    /**
     * On a failed status it only shows a message. On success it copies the whole stream, asks for
     * metadata, and then discards the contents.
     */
    private ResultCallback<DriveApi.DriveContentsResult> driveContentsCallback = new ResultCallback<DriveApi.DriveContentsResult>() {
        @Override
        public void onResult(DriveApi.DriveContentsResult result) {
            if (!result.getStatus().isSuccess()) {
                showMessage("Error while opening the file contents");
                return;
            }
            showMessage("File contents opened");
            DriveContents driveContents = result.getDriveContents();

            InputStream inputStream = driveContents.getInputStream();
            try {
                // Read to the end: available() and a single read may give fewer bytes than the file holds.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Loops until read returns -1, adding each chunk of up to 8192 bytes to the output
                // buffer.
                for (int n; (n = inputStream.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                filedata = bytes.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }

            //metadata
            mSelectedFileDriveId.asDriveFile().getMetadata(getGoogleApiClient())
                    .setResultCallback(metadataRetrievedCallback);

            // The contents are released once the bytes have been copied, because the write later
            // uses filedata and not the stream.
            driveContents.discard(getGoogleApiClient());
        }
    };

    /**
     * Saves the downloaded bytes under the file's title and switches the UI to show the Drive file
     * as the current selection.
     */
    ResultCallback<DriveResource.MetadataResult> metadataRetrievedCallback = new
            ResultCallback<DriveResource.MetadataResult>() {
                @Override
                public void onResult(DriveResource.MetadataResult result) {
                    if (!result.getStatus().isSuccess()) {
                        showMessage("Problem while trying to fetch metadata");
                        return;
                    }
                    Metadata metadata = result.getMetadata();
                    showMessage("Metadata succesfully fetched. Title: " + metadata.getTitle()
                            + " date=" + metadata.getCreatedDate());

                    // The directory is emptied before the write, so the downloaded file replaces
                    // any earlier resume and becomes the first entry later listings return.
                    Utility.delAllFileOfDir(mGblApp.mResumePath);
                    // getName keeps only the last path segment. For example, the title
                    // "docs/cv.pdf" becomes "cv.pdf", which puts the file directly in the resume
                    // directory.
                    String fileName = new File(metadata.getTitle()).getName();
                    try {
                        Utility.writeFile(filedata, fileName,
                                mGblApp.mResumePath);

                        mNormalPromptShowed = true;
                        mNormalPromptTextView.setVisibility(View.VISIBLE);
                        mDownloadPromptLayout.setVisibility(View.INVISIBLE);
                        mMaskLayout.setVisibility(View.INVISIBLE);

                        mSelectedfileLayout.setVisibility(View.INVISIBLE);
                        mGDfileLayout.setVisibility(View.VISIBLE);
                        // The label shows the full title, while mSelectedFile holds the trimmed
                        // name that uploadFiles appends to the directory path.
                        mGDfileTextView.setText(metadata.getTitle());
                        mHaveSelectedFile = true;
                        mSelectedFile = fileName;

                        Log.d("job", "Metadata succesfully fetched. Title: " + metadata.getTitle()
								+ " date=" + metadata.getCreatedDate());

                        mSubmitBtn.setEnabled(true);
                        mSubmitBtn.setBackgroundColor(0xFF5695CF);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };

    /**
     * Returns silently when no file is selected or the name is empty. Otherwise it attaches the
     * file under the "image" key, picks the URL, shows the loading bar and posts asynchronously.
     */
    public void uploadFiles() {
        if (!mHaveSelectedFile) {
            return;
        }
        if (mSelectedFile == null || mSelectedFile.length() == 0) {
            return;
        }

        RequestParams params = new RequestParams();
        try {
            // If the file cannot be found, the trace is printed and the request is still posted
            // without this part.
            params.put("image", new File(mGblApp.mResumePath + mSelectedFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            // Hides the loading bar, parses the reply as JSON with "Status" and "Body", and shows
            // Body in an OK dialog. A reply that is not JSON, or lacks either key, is only printed
            // and no dialog appears.
            @Override
            public void onSuccess(String content) {
                setLoadingBarVisibility(View.GONE);

                Log.d("job", "onSuccess  =" + content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int status = jsonObject.getInt("Status");
                    String body = jsonObject.getString("Body");

                    AlertDialog alertDialog = new AlertDialog.Builder(ShowGoogleDriveFilesActivity.this).create();
                    alertDialog.setTitle("Prompt");
                    alertDialog.setMessage(body);

                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    alertDialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On failure, the loading bar is hidden and the user is told the application was
                // not sent.
                setLoadingBarVisibility(View.GONE);

                Log.d("job", "onFailure  =" + content);
                showTipsDialog(ShowGoogleDriveFilesActivity.this, "Apply job failed.");
            }
        };

        // The default URL authenticates with the current user's token in the query string.
        String url = "https://www.careers-portal.example/api/jobs/apply/" + mJobRef + "/camera?token="
                + mGblApp.getCurrentUser().getToken();
        // A non-empty email switches to the email URL. The names and the email are URL-encoded,
        // while mJobRef and promote_jm are inserted unchanged.
        if(mEmail!=null && mEmail.length() >0 ) {
            url = String.format("https://www.careers-portal.example/api/jobs/apply/%s/email/camera?firstname=%s&lastname=%s&email=%s&promote_jm=%s",
                    mJobRef, URLEncoder.encode(mFirstname), URLEncoder.encode(mLastname), URLEncoder.encode(mEmail),
                    mPromote_jm);
        }
        // the query holds the token or personal data, so it is left out of the log
        int queryStart = url.indexOf('?');
        // Cuts the URL at the first '?'. For example, a URL whose '?' is at index 40 is logged as
        // its first 40 characters.
        String logUrl = queryStart >= 0 ? url.substring(0, queryStart) : url;
        Log.d("job", "mJobRef=" + mJobRef + "  upload url=" + logUrl);

        // Both the success and the failure handler hide this bar again.
        setLoadingBarVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is in milliseconds, so 120000 allows two minutes for the upload.
        client.setTimeout(120000);
        client.post(url, params, handler);
    }
}
