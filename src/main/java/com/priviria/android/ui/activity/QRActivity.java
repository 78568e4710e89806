/*
 * Scans QR codes with the camera, takes a job reference from each decoded URL, downloads that
 * job's title, company and date, and lists it under today's date. The list lasts across visits:
 * onCreate reads a serialized list from mGblApp.mQRPath into mItems and the adapter, and onStop
 * writes the adapter's list back to that path. The mAllowScan flag gates decoding: downloadItem
 * clears it before each request, and delayQR sets it again three seconds after a response or
 * failure. The title-bar send button saves every listed ref to the user's clipboard in one
 * request, asking the user to log in first if needed, and userLogined then continues the save.
 */
package com.priviria.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.priviria.android.R;
import com.priviria.android.adapter.QRListAdapter;
import com.priviria.android.bean.JobListItemBean;
import com.priviria.android.global.CertChecking;
import com.priviria.android.global.CertPinning;
import com.priviria.android.global.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class QRActivity extends BaseActivity implements
		QRCodeReaderView.OnQRCodeReadListener {

	/**
	 * Camera preview and decoder; onResume starts its preview and onPause stops it.
	 */
	private QRCodeReaderView mydecoderview;

	private ImageView mSendImageView;

	ListView mListView;
	QRListAdapter mAdapter;

	/**
	 * Scanned jobs in scan order. It is replaced by the restored list in onCreate, handed to the
	 * adapter with setData, and read by savejobs to build the save request.
	 */
	ArrayList<JobListItemBean> mItems = new ArrayList<JobListItemBean>();

	/**
	 * False while a download is pending and for three seconds after it ends, so onQRCodeRead
	 * ignores codes that are still in front of the camera.
	 */
	Boolean mAllowScan = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_qr);

		mIsShowTitlePic = true;
		mIsShowLoginIcon = false;
		initTitlebar();

		// HTTPS Certification Pinning
		CertPinning httpsCertPinning = new CertPinning(this);
		// Starts the CertPinning task on the site root. onResume starts another one each time the
		// screen comes back.
		httpsCertPinning.execute("https://www.careerboard.example");

		// Setup Scan module
		mydecoderview = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
		mydecoderview.setOnQRCodeReadListener(this);

		// Scan Line animation
		ImageView capture_scan_line = (ImageView) findViewById(R.id.capture_scan_line);
		// Moves the scan line from the top to 90% of the parent's height. Each pass takes 1500 ms,
		// INFINITE repeats it forever, and REVERSE makes it bounce back instead of jumping.
		TranslateAnimation mAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE,
				0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.9f);
		mAnimation.setDuration(1500);
		mAnimation.setRepeatCount(Animation.INFINITE);
		mAnimation.setRepeatMode(Animation.REVERSE);
		mAnimation.setInterpolator(new LinearInterpolator());
		capture_scan_line.setAnimation(mAnimation);

		// Title Bar
		mSendImageView = (ImageView) findViewById(R.id.titlebar_qrsend_imageview);
		mSendImageView.setVisibility(View.VISIBLE);
		mSendImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Export needs at least one scanned job.
				if (mItems.size() == 0) {
					showTipsDialog(QRActivity.this,
							"Please scanning QR code before export your jobs list");
					return;
				}

				// The positive button's label shows whether pressing it saves now or first asks
				// the user to log in.
				String lButton = "OK";
				if (!mGblApp.getCurrentUser().isLogined()) {
					lButton = "Login";
				}

				AlertDialog dialog = new AlertDialog.Builder(QRActivity.this)
						.create();
				dialog.setTitle("Save Jobs");
				dialog.setMessage("You want to save below jobs to your clipboard?");

				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {

							}
						});

				dialog.setButton(DialogInterface.BUTTON_POSITIVE, lButton,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int whichButton) {

								// Login is checked again when the button is pressed. If the user
								// is not logged in, login() runs and savejobs waits for
								// userLogined.
								if (!mGblApp.getCurrentUser().isLogined()) {
									login();
									return;
								}

								savejobs();
							}
						});

				dialog.show();
			}
		});

		// Date
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		String currentDateandTime = sdf.format(new Date());
		TextView mDateTextView = (TextView) findViewById(R.id.date_textview);
		mDateTextView.setText("   " + currentDateandTime);

		// ListView
		mListView = (ListView) findViewById(R.id.item_listview);
		mAdapter = new QRListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Pass dataset to global data
				QRActivity.this.mGblApp.setJobDetailData(mAdapter.getData());

				Bundle bundle = new Bundle();
				// JobDetailActivity gets the list through global data and the tapped row through
				// "position". FROM_MYCLIPBOARD marks where the request came from.
				bundle.putInt("from", Constant.FROM_MYCLIPBOARD);
				bundle.putInt("position", position);

				Intent myIntent = new Intent();
				myIntent.putExtras(bundle);
				myIntent.setClass(QRActivity.this, JobDetailActivity.class);
				startActivity(myIntent);
				overridePendingTransition(R.anim.tab_slide_left_in,
						R.anim.tab_slide_left_out);

			}
		});

		// load data

		Log.d("job", "qr oncreate");
		// Any failure while restoring, such as a corrupt file or a class mismatch, is only
		// printed, and the list stays as it was before the read.
		try {

			// restore saved scanning items
			if (new File(mGblApp.mQRPath).exists()) {

				FileInputStream fis = new FileInputStream(new File(
						mGblApp.mQRPath));
				ObjectInputStream ois = new ObjectInputStream(fis);
				// The file holds whatever onStop last wrote, so the cast assumes that same list
				// type.
				mItems = (ArrayList<JobListItemBean>) ois.readObject();

				Log.d("job", "mItemsss length=" + mItems.size());

				ois.close();

				mAdapter.setData(mItems);
			} else {
				Log.d("job", "qr file no exist");
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	@Override
	public void onStop() {

		super.onStop();

		// The adapter's current list is what gets written.
		ArrayList<JobListItemBean> items = mAdapter.getData();
		Log.d("job", "items save len=" + items.size());
		try {

			File file = new File(mGblApp.mQRPath);

			// The old file is deleted first, so an empty list leaves no file and the next onCreate
			// starts with an empty list.
			if (file.isFile()) {
				Log.d("job", "isFile items save len=" + items.size());

				file.delete();
			}
			file.exists();
			Log.d("job", "itemsqqqqq save len=" + items.size());

			// save scanning items
			if (items != null && items.size() > 0) {
				Log.d("job", "items saveeeeee len=" + items.size());
				// Java serialization needs every item to be Serializable. Otherwise writeObject
				// throws an IOException, which is only printed.
				FileOutputStream fos = new FileOutputStream(file);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(items);
				oos.close();
				fos.close();

				Log.d("job", "itemssss save len=" + items.size());
			}

		} catch (IOException e) {
			e.printStackTrace();

		}

	}

	@Override
	public void userLogined() {

		super.userLogined();

		// Continues the save that the dialog's Login button put off, but only if the user is now
		// logged in.
		if (mGblApp.getCurrentUser().isLogined()) {
			savejobs();
		}

	}

	/***
	 * 收藏工作
	 */
	private void savejobs() {
		// Each ref becomes a repeated id parameter after the token. For example, refs A1 and B2
		// give "...?token=T&id=A1&id=B2".
		StringBuilder refs = new StringBuilder();
		for (JobListItemBean item : mItems) {
			refs.append(String.format("&id=%s", item.getRef()));
		}

		String url = String.format(
				"https://www.careerboard.example/api/jobs/save?token=%s%s",
				mGblApp.getCurrentUser().getToken(), refs.toString());
		Log.d("job", "refs=" + refs.toString());

		setLoadingBarVisibility(View.VISIBLE);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TIME_OUT);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				// onFinish hides the loading bar whether the request succeeded or failed.
				setLoadingBarVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String response) {

				try {

					JSONObject jsonObject = new JSONObject(response);

					final int status = jsonObject.getInt("Status");

					String lMsg = jsonObject.getString("Body");
					// Status 0 means success. Any other status shows the server's Body text as the
					// message.
					if (status == 0) {
						lMsg = "Save to clipboard has been successfully";
					}// status

					AlertDialog dialog = new AlertDialog.Builder(
							QRActivity.this).create();
					dialog.setTitle("Prompt");
					dialog.setMessage(lMsg);
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog,
										final int whichButton) {
									// Only a successful save moves on to MyclipboardActivity once
									// OK is tapped.
									if (status == 0) {

										Intent lIntent = new Intent();
										lIntent.setClass(QRActivity.this,
												MyclipboardActivity.class);
										startActivity(lIntent);
										overridePendingTransition(
												R.anim.tab_slide_right_in,
												R.anim.tab_slide_right_out);

									}// status
								}
							});

					dialog.show();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// Nothing is shown on failure; onFinish still hides the loading bar.
			@Override
			public void onFailure(Throwable error, String content) {

			}
		});

	}

	// Called when a QR is decoded
	// "text" : the text encoded in QR
	// "points" : points where QR control points are placed in View
	@Override
	public void onQRCodeRead(String text, PointF[] points) {

		// Empty decodes are dropped before the scan gate is checked.
		if (text == null || text.length() == 0) {
			return;
		}

		if (!mAllowScan) {
			return;
		}

		handleScanResult(text);
	}

	/**
	 * Missing camera and frames without a code are both ignored.
	 */
	@Override
	public void cameraNotFound() {

	}

	@Override
	public void QRCodeNotFoundOnCamImage() {

	}

	@Override
	public void onResume() {

		// HTTPS Certification Pinning
		CertPinning httpsCertPinning = new CertPinning(QRActivity.this);
		httpsCertPinning.execute("https://www.careerboard.example");

		// The preview starts after the base class resumes. The stopPreview call in onPause is its
		// counterpart.
		super.onResume();
		mydecoderview.getCameraManager().startPreview();
	}

	@Override
	public void onPause() {

		super.onPause();
		mydecoderview.getCameraManager().stopPreview();
	}

	private void delayQR() {
		// The Handler posts to the looper of the thread that calls delayQR, so the flag is reset
		// on that thread three seconds later.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			// Allow scanning again after the delay
			@Override
			public void run() {
				mAllowScan = true;
			}
		}, 3000);
	}

	/**
	 * Handle the result of scan
	 * 
	 * @param query
	 */
	private void handleScanResult(String query) {

		if (query.length() < 7) {
			return;
		}

		// Parse the url
		String[] query_array = query.substring(7).split("/");

		if (query_array == null || query_array.length == 0) {
			return;
		}

		String ref = query_array[query_array.length - 1];
		int index = ref.indexOf("?");

		// A last segment with no "?", or one that starts with "?", gives no ref, and the code is
		// ignored.
		if (index <= 0) {
			return;
		}

		String job_ref = ref.substring(0, index);

		if (job_ref == null || job_ref.length() == 0) {
			return;
		}

		// A job already listed is not downloaded again while its code stays before the camera.
		for (JobListItemBean item : mItems) {
			if (job_ref.equals(item.getRef())) {
				return;
			}
		}

		// Download data from server
		String url = "https://www.careerboard.example/api/jobs/view2/" + job_ref;
		// The job is fetched by its ref from the view2 endpoint.
		downloadItem(url, job_ref);

	}

	/***
	 * 下载并显示数据
	 */
	private void downloadItem(String url, final String ref) {

		// HTTPS certificate checking
		CertChecking httpsChecking = new CertChecking();
		httpsChecking.execute(url);

		// Scanning is blocked from the moment the request starts, so a code held before the camera
		// triggers only one download.
		mAllowScan = false;
		setLoadingBarVisibility(View.VISIBLE);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TIME_OUT);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				setLoadingBarVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String response) {

				JobListItemBean item = null;

				try {

					JSONObject jsonObject = new JSONObject(response);

					final int status = jsonObject.getInt("Status");

					// A non-zero status adds nothing and only restarts the scan delay.
					if (status != 0) {
						Log.d("hlj", "download fail ref=" + response);
						delayQR();
						return;

					}

					// Body must hold Title, Company and Date strings. A missing one throws
					// JSONException, which is handled below.
					JSONObject mJsonObject = jsonObject.getJSONObject("Body");

					item = new JobListItemBean();
					item.setRef(ref);
					item.setTitle(mJsonObject.getString("Title"));
					item.setCompany(mJsonObject.getString("Company"));
					item.setDate(mJsonObject.getString("Date"));

				} catch (JSONException e) {
					e.printStackTrace();
					delayQR();
				}

				// A created item is appended to mItems, and the adapter is given the whole list
				// again.
				if (item != null) {
					mItems.add(item);
					mAdapter.setData(mItems);

					delayQR();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Network failures also re-enable scanning after the delay, so the same code can
				// be tried again.
				delayQR();
			}
		});// request
	}

}
