/*
 * Downloads the member's pending resume requests into ResumeRequestAdapter and lets each one be
 * approved or rejected. cellAction takes a position in the adapter's current data. After the
 * server answers, it downloads the list again and recounts MainActivity's badge through the app
 * object. Both requests use the stored token and show the loading bar until onFinish.
 */
package com.priviria.android.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.priviria.android.R;
import com.priviria.android.adapter.ResumeRequestAdapter;
import com.priviria.android.bean.JobListItemBean;
import com.priviria.android.global.CertChecking;
import com.priviria.android.global.Constant;
import com.priviria.android.global.KeyPinStore;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Employers' pending requests for the member's resume; each can be approved or rejected.
 */
public class ResumeRequestActivity extends BaseActivity {
	ListView mListView;
	ResumeRequestAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resumerequest);

		mIsShowLoginIcon = false;
		mTitle = "Resume Request";
		initTitlebar();

		mListView = (ListView) findViewById(R.id.item_listview);
		mAdapter = new ResumeRequestAdapter(this);
		mListView.setAdapter(mAdapter);

		// The list starts empty, and setData fills it once the request returns.
		downloadData();
	}

	private void downloadData() {
		// Every path (success, error Status, bad JSON or network failure) ends in onFinish, which
		// hides the bar.
		setLoadingBarVisibility(View.VISIBLE);

		String url = "https://www.careerboard.example/api/users/view/request?token=" + mGblApp.getCurrentUser().getToken();

		// check ssl pinning
		new CertChecking().execute(url);

		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(KeyPinStore.getHttpSocketFactory());
		client.setTimeout(Constant.TIME_OUT);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A non-zero Status means Body holds a message, which is shown as-is, and the
					// list keeps its previous rows.
					if (jsonObject.getInt("Status") != 0) {
						showTipsDialog(ResumeRequestActivity.this, jsonObject.getString("Body"));
						return;
					}

					ArrayList<JobListItemBean> items = new ArrayList<JobListItemBean>();
					JSONArray jsonArray = jsonObject.getJSONArray("Body");
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each request's Id is stored as the bean's ref, which cellAction puts
						// into the update URL.
						JSONObject finfo = jsonArray.getJSONObject(i);
						JobListItemBean bean = new JobListItemBean();
						// getString throws for a missing field, so one incomplete entry drops the
						// whole list through the catch below.
						bean.setRef(finfo.getString("Id"));
						bean.setCompany(finfo.getString("Company"));
						bean.setTitle(finfo.getString("Title"));
						bean.setRequestdate(finfo.getString("RequestDate"));
						bean.setReplybefore(finfo.getString("ReplyBefore"));
						items.add(bean);
					}
					mAdapter.setData(items);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable throwable, String s) {
				Log.d("job", "download fail ref=" + s);

				showTipsDialog(ResumeRequestActivity.this, "Network Error");
			}

			@Override
			public void onFinish() {
				setLoadingBarVisibility(View.GONE);
			}
		});
	}

	/** Approves or rejects the request of the row, then reloads the list and the menu badge. */
	public void cellAction(int position, boolean approve) {
		// position must be a valid index into the adapter's current data, or get throws.
		JobListItemBean item = mAdapter.getData().get(position);

		setLoadingBarVisibility(View.VISIBLE);

		// approve is formatted as true or false; for example, approving ref 12 requests
		// .../request/12?token=...&approve=true.
		String url = String.format("https://www.careerboard.example/api/users/update/request/%s?token=%s&approve=%s",
				item.getRef(), mGblApp.getCurrentUser().getToken(), approve);

		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(KeyPinStore.getHttpSocketFactory());
		client.setTimeout(Constant.TIME_OUT);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Body is shown whatever the Status is.
					showTipsDialog(ResumeRequestActivity.this, jsonObject.getString("Body"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The reload runs even when the reply was not JSON, and downloadResumeRequestData
				// recounts the pending requests for the side menu.
				downloadData();
				mGblApp.mMainActivity.downloadResumeRequestData();
			}

			@Override
			public void onFailure(Throwable throwable, String s) {
				Log.d("job", "download fail ref=" + s);

				showTipsDialog(ResumeRequestActivity.this, "Network Error");
			}

			@Override
			public void onFinish() {
				setLoadingBarVisibility(View.GONE);
			}
		});
	}
}
