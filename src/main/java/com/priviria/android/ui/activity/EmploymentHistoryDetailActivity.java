/*
 * Form for adding or editing one employment-history entry and saving it to the server. onCreate
 * decides between add and edit from the "isadd" extra, then loads the industry list and then the
 * job-function list, one after the other, through getRefData and returnRefData. An edited entry's
 * values are filled in only after the second list arrives, because its ref codes are looked up in
 * both cached lists. Period, industry and job function are chosen in child screens, whose results
 * come back through onActivityResult. saveHandle validates the fields, sends them as query
 * parameters in a GET request and, when the server returns Status 0, returns an OK result.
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
import com.priviria.android.custom.Switch;
import com.priviria.android.customdialog.DialogItem;
import com.priviria.android.customdialog.ShareTools;
import com.priviria.android.global.CertPinning;
import com.priviria.android.global.Constant;
import com.priviria.android.global.GlobalApp;
import com.priviria.android.utility.Utility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EmploymentHistoryDetailActivity extends BaseActivity {
	TextView mCancelTextView;
	TextView mSaveTextView;

	EditText mCompanyEditText;
	EditText mTitleEditText;
	String mFrom;
	String mTo;
	String mPresent;
	LinearLayout mPeriodLayout;
	TextView mPeriodSelectedTextView;
	LinearLayout mIndustryLayout;
	TextView mIndustrySelectedTextView;
	LinearLayout mJobfunctionLayout;
	TextView mJobfunctionSelectedTextView;
	EditText mDutyEditText;
	Switch mManagerialSwitch;
	/**
	 * Sent unchanged as the "managerial" query parameter in saveHandle.
	 */
	String mManagerialValue = "false";
	HashMap<String, String> mItemHashMap;
	/**
	 * True when creating an entry; mItemHashMap then stays null and saveHandle sends id "0".
	 */
	boolean mIsAddItem;
	/**
	 * Set by myTextWatcher; when true, Cancel asks before discarding instead of closing straight
	 * away.
	 */
	boolean mIsValueChanged;

	/**
	 * Position in the cached job-function list; -1 means nothing is chosen, and saveHandle refuses
	 * to send. The matching ref code is what goes to the server.
	 */
	int mJobfunctionSelectedIndex = -1;
	String mJobfunctionSelectedRef;

	/**
	 * Same pairing as for job function: a list position that blocks saving at -1, plus the ref
	 * code sent to the server.
	 */
	int mIndustrySelectedIndex = -1;
	String mIndustrySelectedRef;

	/**
	 * Choices for the discard prompt, filled in init and shown when Cancel is pressed with unsaved
	 * edits.
	 */
	ArrayList<DialogItem> mDialogItems = new ArrayList<DialogItem>();

	public static final int TAG_STARTDATE = 100;
	public static final int TAG_ENDDATE = 101;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set with Cert pinning
		new CertPinning(this)
				.execute(new String[] { "https://www.priviria.com.hk" });

		setContentView(R.layout.activity_employmenthistorydetail);
		mTitle = "Employment History";
		mIsShowTitlePic = false;
		mIsShowBackBtn = false;
		mIsShowLoginIcon = false;
		initTitlebar();

		// For an edit, "item" must hold the keys read later: Company, Title, From, Now, To,
		// Industry, JobNature, Duty and Id.
		Bundle extra = getIntent().getExtras();
		mIsAddItem = extra.getBoolean("isadd");
		if (!mIsAddItem) {
			mItemHashMap = (HashMap<String, String>) extra
					.getSerializable("item");
		}
		// init must run first so that the views exist when returnRefData fills them in.
		init();
		// Starts the chain: when the industry list arrives, returnRefData requests the
		// job-function list.
		getRefData(Constant.REF_INDUSTRY);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Send a view event.
		GlobalApp.tracker.send(new HitBuilders.EventBuilder().setCategory("View")
				.setLabel(" EmploymentHistoryDetailActivity").build());
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void returnRefData(int refno, ArrayList<DisplayBean> dataList) {
		if (dataList == null) {
			mDownloadFailCount++;

			if (mDownloadFailCount >= 5) {
				showTipsDialog(this, "Network Error");
			} else {
				getRefData(refno);
			}
			return;
		}

		// Only industry triggers a further request; any other refno is treated as the last step.
		if (refno == Constant.REF_INDUSTRY) {
			getRefData(Constant.REF_JOBFUNCTION);
		} else {
			if (!mIsAddItem) {
				// init data
				mCompanyEditText.setText(mItemHashMap.get("Company"));
				mTitleEditText.setText(mItemHashMap.get("Title"));
				mFrom = mItemHashMap.get("From");
				mPresent = mItemHashMap.get("Now");

				String to = null;
				// "Now" equal to "true" shows "present" and sends an empty "to"; "false" uses
				// "To"; any other value, including a missing one, leaves the period label blank,
				// so saveHandle will ask for a period.
				if (mPresent != null && mPresent.equals("true")) {
					to = "present";
					mTo = "";
				} else {
					if (mPresent != null && mPresent.equals("false")) {
						to = mItemHashMap.get("To");
						mTo = to;
					}
				}
				if (to != null) {
					mPeriodSelectedTextView.setText(String.format(
							"from %s to %s", mFrom, to));
				} else {
					mPeriodSelectedTextView.setText("");
				}
				if (mItemHashMap.get("Industry") == null) {
					Log.d("job", "mItemHashMap ==null " + mItemHashMap);
				}
				mIndustrySelectedRef = mItemHashMap.get("Industry").trim();
				// Utility.getRefNo maps the stored ref code to its position in the cached list;
				// when the result is negative, the label stays empty.
				mIndustrySelectedIndex = Utility.getRefNo(
						mGblApp.mRefHashMap.get(Constant.REF_INDUSTRY), mIndustrySelectedRef);
				if (mIndustrySelectedIndex >= 0) {
					mIndustrySelectedTextView.setText(mGblApp.mRefHashMap.get(Constant.REF_INDUSTRY)
							.get(mIndustrySelectedIndex).getName());
				}

				mJobfunctionSelectedRef = mItemHashMap.get("JobNature").trim();
				mJobfunctionSelectedIndex = Utility.getRefNo(
						mGblApp.mRefHashMap.get(Constant.REF_JOBFUNCTION), mJobfunctionSelectedRef);
				if (mJobfunctionSelectedIndex >= 0) {
					mJobfunctionSelectedTextView.setText(mGblApp.mRefHashMap
							.get(Constant.REF_JOBFUNCTION).get(mJobfunctionSelectedIndex).getName());
				}

				mDutyEditText.setText(mItemHashMap.get("Duty"));
			}

			// Reset after filling the form because setText on the watched fields fires
			// myTextWatcher; without this, an untouched entry would still prompt on Cancel.
			mIsValueChanged = false;
		}
	}

	private void init() {
		mCancelTextView = (TextView) findViewById(R.id.titlebar_cancel_textview);
		mCancelTextView.setVisibility(View.VISIBLE);
		mCancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unsaved edits open the prompt built from mDialogItems instead of leaving the
				// screen.
				if (mIsValueChanged) {
					// show tips popup
					ShareTools.createCustomDialog(
							EmploymentHistoryDetailActivity.this, mDialogItems,
							R.style.CustomDialogTips);
				} else {
					finish();

					overridePendingTransition(R.anim.tab_slide_right_in,
							R.anim.tab_slide_right_out);
				}
			}
		});

		mSaveTextView = (TextView) findViewById(R.id.titlebar_login_textview);
		mSaveTextView.setText("Save");
		mSaveTextView.setVisibility(View.VISIBLE);
		mSaveTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving needs the current user's token, so a user who is not logged in is sent to
				// login() instead.
				if (mGblApp.getCurrentUser().isLogined()) {
					saveHandle();
				} else {
					login();
				}
			}
		});
		// dialog item
		mDialogItems.add(new DialogItem(R.string.deletedraft,
				R.layout.custom_dialog_normal) {
			@Override
			public void onClick() {
				super.onClick();

				EmploymentHistoryDetailActivity.this.finish();

				overridePendingTransition(R.anim.tab_slide_right_in,
						R.anim.tab_slide_right_out);
			}
		});
		mDialogItems.add(new DialogItem(R.string.cancel,
				R.layout.custom_dialog_cancel) {
			@Override
			public void onClick() {
				super.onClick();
			}
		});

		mCompanyEditText = (EditText) findViewById(R.id.ehd_company_edittext);
		mCompanyEditText.addTextChangedListener(myTextWatcher);

		mTitleEditText = (EditText) findViewById(R.id.ehd_title_edittext);
		mTitleEditText.addTextChangedListener(myTextWatcher);

		mPeriodSelectedTextView = (TextView) findViewById(R.id.ehd_period_selected_textview);
		mPeriodLayout = (LinearLayout) findViewById(R.id.ehd_period_linearlayout);
		mPeriodLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Null values become "" so that the period screen always receives strings.
				bundle.putString("from", (mFrom == null ? "" : mFrom));
				bundle.putString("to", (mTo == null ? "" : mTo));
				bundle.putString("present", (mPresent == null ? "" : mPresent));

				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(EmploymentHistoryDetailActivity.this,
						EmploymentHistoryPeriodActivity.class);
				startActivityForResult(intent, Constant.ACTIVITY_REQUESTCODE_EMPLOYMENTHISTORYPERIOD);

				overridePendingTransition(R.anim.tab_slide_left_in,
						R.anim.tab_slide_left_out);
			}
		});
		mIndustryLayout = (LinearLayout) findViewById(R.id.ehd_industry_linearlayout);
		mIndustryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "Industry");
				bundle.putInt("ref", Constant.REF_INDUSTRY);
				// Both pickers use one request code, so onActivityResult tells them apart by the
				// "ref" value that comes back with the result.
				bundle.putBoolean("single", true);
				bundle.putInt("singleselectedno", mIndustrySelectedIndex);

				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(EmploymentHistoryDetailActivity.this,
						SelectRefActivity.class);
				startActivityForResult(intent, Constant.ACTIVITY_REQUESTCODE_GETREF);

				overridePendingTransition(R.anim.tab_slide_left_in,
						R.anim.tab_slide_left_out);
			}
		});
		mIndustrySelectedTextView = (TextView) findViewById(R.id.ehd_industry_selected_textview);
		mJobfunctionLayout = (LinearLayout) findViewById(R.id.ehd_jobfunction_linearlayout);
		mJobfunctionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "Job Function");
				bundle.putInt("ref", Constant.REF_JOBFUNCTION);
				bundle.putBoolean("single", true);
				bundle.putInt("singleselectedno", mJobfunctionSelectedIndex);

				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(EmploymentHistoryDetailActivity.this,
						SelectRefActivity.class);
				startActivityForResult(intent, Constant.ACTIVITY_REQUESTCODE_GETREF);

				overridePendingTransition(R.anim.tab_slide_left_in,
						R.anim.tab_slide_left_out);
			}
		});
		mJobfunctionSelectedTextView = (TextView) findViewById(R.id.ehd_jobfunction_selected_textview);
		mDutyEditText = (EditText) findViewById(R.id.ehd_duty_edittext);

		mIsValueChanged = false;
	}

	// called when a intent lanched by this activity which fired with
	// startActivity invoked, and the intent has finished.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == Constant.ACTIVITY_REQUESTCODE_GETREF) {
			if (resultCode == RESULT_OK) {
				Bundle extra = data.getExtras();
				int ref = extra.getInt("ref");
				// A negative selecteditem means the choice was cleared: the label and the ref both
				// become "".
				int selectedno = extra.getInt("selecteditem");
				ArrayList<DisplayBean> dataList = mGblApp.mRefHashMap.get(ref);
				String selectedName = "";
				if (selectedno >= 0) {
					selectedName = dataList.get(selectedno).getName();
				}
				// Any ref other than industry is treated as job function.
				if (ref == Constant.REF_INDUSTRY) {
					mIndustrySelectedTextView.setText(selectedName);
					mIndustrySelectedIndex = selectedno;
					if (selectedno >= 0) {
						mIndustrySelectedRef = dataList.get(selectedno).getRef();
					} else {
						mIndustrySelectedRef = "";
					}
				} else {
					mJobfunctionSelectedTextView.setText(selectedName);
					mJobfunctionSelectedIndex = selectedno;
					if (selectedno >= 0) {
						mJobfunctionSelectedRef = dataList.get(selectedno).getRef();
					} else {
						mJobfunctionSelectedRef = "";
					}
				}
			}
		} else if (requestCode == Constant.ACTIVITY_REQUESTCODE_EMPLOYMENTHISTORYPERIOD) {
			if (resultCode == RESULT_OK) {
				Bundle extra = data.getExtras();
				mFrom = extra.getString("from");
				mPresent = extra.getString("present");
				String to = null;
				// Here "present" is dereferenced without a null check; when it is not "true", a
				// null "to" leaves the period label blank.
				if (mPresent.equals("true")) {
					to = "present";
					mTo = "";
				} else {
					to = extra.getString("to");
					mTo = to;
				}
				if (to != null) {
					mPeriodSelectedTextView.setText(String.format(
							"from %s to %s", mFrom, to));
				} else {
					mPeriodSelectedTextView.setText("");
				}
			}
		}

	}

	/**
	 * Checks run in form order and stop at the first missing value, showing its tip; Period is
	 * judged by its label, which is blank unless a period was set.
	 */
	private void saveHandle() {

		String company = mCompanyEditText.getText().toString().trim();
		if (company.length() == 0) {
			showTipsDialog(this, "Please enter Company");
			return;
		}

		String title = mTitleEditText.getText().toString().trim();
		if (title.length() == 0) {
			showTipsDialog(this, "Please enter job title");
			return;
		}

		String period = mPeriodSelectedTextView.getText().toString();
		if (period == null || period.length() == 0) {
			showTipsDialog(this, "Please choose Period.");
			return;
		}

		// Only -1 counts as unchosen here.
		if (mIndustrySelectedIndex == -1) {
			showTipsDialog(this, "Please choose Industry");
			return;
		}
		if (mJobfunctionSelectedIndex == -1) {
			showTipsDialog(this, "Please choose Job function");
			return;
		}

		String duty = mDutyEditText.getText().toString().trim();
		if (duty.length() == 0) {
			showTipsDialog(this, "Please enter duty");
			return;
		}

		// Company, title and duty are URL-encoded; the other values go into the query as they are,
		// and the id is "0" for a new entry, otherwise the stored "Id".
		String strurl = String
				.format("https://www.priviria.com.hk/api/users/update/employment/%s?token=%s&company=%s&title=%s&from=%s&to=%s&now=%s&industry=%s&jobnature=%s&duty=%s&managerial=%s",
						(mIsAddItem ? "0" : mItemHashMap.get("Id")),
						mGblApp.getCurrentUser().getToken(),
						URLEncoder.encode(company), URLEncoder.encode(title),
						mFrom, mTo, mPresent, mIndustrySelectedRef,
						mJobfunctionSelectedRef, URLEncoder.encode(duty),
						mManagerialValue);

		// The request runs asynchronously; onFinish hides the loading bar whatever the outcome.
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(strurl, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				setLoadingBarVisibility(View.GONE);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showTipsDialog(EmploymentHistoryDetailActivity.this,
						"Save failed.");
			}

			@Override
			public void onSuccess(String response) {

				// parse data.
				try {
					JSONObject tempJSON = new JSONObject(response);
					// A "Status" other than 0 shows the server's "Body" text and stops. A response
					// that cannot be parsed shows "Save failed." and stops.
					int statusCode = tempJSON.getInt("Status");
					String msg = tempJSON.getString("Body");

					if (statusCode != 0) {
						showTipsDialog(EmploymentHistoryDetailActivity.this,
								msg);
						return;
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showTipsDialog(EmploymentHistoryDetailActivity.this,
							"Save failed.");
					return;
				}

				// The result is set only when OK is pressed, returning "result" true to the caller
				// before the screen closes.
				AlertDialog alertDialg = new AlertDialog.Builder(
						EmploymentHistoryDetailActivity.this).create();
				alertDialg.setTitle("Prompt");
				alertDialg.setMessage("Saved.");
				alertDialg.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Intent intent = new Intent();
								intent.putExtra("result", true);
								EmploymentHistoryDetailActivity.this
										.setResult(RESULT_OK, intent);
								finish();

								overridePendingTransition(
										R.anim.tab_slide_right_in,
										R.anim.tab_slide_right_out);
							}
						});
				alertDialg.show();
			}
		});
	}

	/**
	 * Attached only to company and title, so edits to duty alone do not trigger the discard
	 * prompt.
	 */
	TextWatcher myTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			mIsValueChanged = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

}
