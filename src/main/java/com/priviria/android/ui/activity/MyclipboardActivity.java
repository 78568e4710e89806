/*
 * Lists the user's saved jobs, opens the detail screen for a tapped job, and deletes a saved job
 * after the user confirms. downloadData fetches the list and retries on network failures or a
 * nonzero Status, sharing one counter. It parses the Body array into JobListItemBean objects and
 * hands them to the adapter. Item clicks pass the adapter's data through the global app object,
 * with the tapped index in the intent. DeleteJob asks for confirmation, and deletejobHandle then
 * calls the delete endpoint. After the user acknowledges success, it removes the same index from
 * mItems.
 */
package com.priviria.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.priviria.android.R;
import com.priviria.android.adapter.MyclipboardListAdapter;
import com.priviria.android.bean.JobListItemBean;
import com.priviria.android.global.CertChecking;
import com.priviria.android.global.CertPinning;
import com.priviria.android.global.Constant;
import com.priviria.android.global.GlobalApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyclipboardActivity extends BaseActivity {

	
	/**
	 * The single %s is filled with the user's token in downloadData.
	 */
	public final static String SAVEDJOBS_DOWNLOAD_URL = "https://www.priviria.com.hk/api/jobs/list/saved?token=%s";

	
	/**
	 * Stays null until the first download response is handled. DeleteJob indexes into it, so it
	 * needs a completed load.
	 */
	List<JobListItemBean> mItems;
	
	ListView mListView;
	MyclipboardListAdapter mAdapter;
	
	/**
	 * Shared by network failures and error statuses, and never reset, so together they allow at
	 * most five download attempts.
	 */
	int mDownloadFailCount = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new CertPinning(MyclipboardActivity.this).execute("https://www.priviria.com.hk");
		setContentView(R.layout.activity_myclipboard);
		
		mIsShowLoginIcon = false;
		
		mTitle = "My Clipboard";
		initTitlebar();
		
		initListView();
		
		downloadData();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		GlobalApp.tracker.send(
				new HitBuilders.EventBuilder().setCategory("View")
						.setLabel("MyclipboardActivity").build());

	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Initial the listview
	 */
	private void initListView(){
		mListView = (ListView)findViewById(R.id.item_listview);
		mAdapter = new MyclipboardListAdapter(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				// The detail screen gets the whole list through the global app object and the
				// tapped index through the bundle's position entry.
				mGblApp.setJobDetailData(mAdapter.getData());
				
				Bundle bundle = new Bundle();  
				// FROM_MYCLIPBOARD tells the detail screen which list it was opened from.
				bundle.putInt("from", Constant.FROM_MYCLIPBOARD);  
				bundle.putInt("position", position);  
				Intent intent = new Intent();  
				intent.putExtras(bundle);  
				intent.setClass(MyclipboardActivity.this, JobDetailActivity.class);  
				startActivity(intent);  
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
	}
	
	private void downloadData(){
		

		
		setLoadingBarVisibility(View.VISIBLE);
		String url = String.format(SAVEDJOBS_DOWNLOAD_URL,
				mGblApp.getCurrentUser().getToken());
		
		//判断证书
		
		new CertChecking().execute(url);				
		
		Log.d("job","url="+url);
		
		AsyncHttpClient myclient = new AsyncHttpClient();
		myclient.setTimeout(Constant.TIME_OUT);
		myclient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {

				setLoadingBarVisibility(View.GONE);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.d("hlj", "download fail ref=" + content);

				mDownloadFailCount++;
				// Trace: failures 1 to 4 start a new download, and the 5th shows "Network Error"
				// once. After that no more requests are made.
				if(mDownloadFailCount>=5){
					
					// show dialog
					if(mDownloadFailCount ==5 ){
						showTipsDialog(MyclipboardActivity.this, "Network Error");
					}
				}else{
					downloadData();
				}
				
			}

			@Override
			public void onSuccess(String response) {

				// Converts these encoded sequences in the raw text before JSON parsing. For
				// example "#40;x#41;" becomes "(x)", and "&amp;" becomes a space, not '&'.
				response = response.replace("&amp;", " ").replace("#40;", "(").replace("#41;", ")").replace("#36;", "$");
				
				List<JobListItemBean> items = new ArrayList<JobListItemBean>();
				try {
					JSONObject jobject = new JSONObject(response);
					int status = jobject.getInt("Status");
					// A nonzero Status counts toward the same limit but never shows a dialog. For
					// example, three network failures followed by two error statuses end silently
					// on the fifth attempt.
					if(0!= status){
						Log.d("hlj", "download fail ref=" + response);
						
						// download again
						mDownloadFailCount++;
						if(mDownloadFailCount>=5){
							return;
						}else{
							Log.d("hlj", "re download  search information");
							downloadData();
						}
						return;
					}
					JSONArray jobs = jobject.getJSONArray("Body");
					// Each job must have all six fields. If one is missing, getString throws, the
					// loop stops, and the jobs already added are still shown, because items is
					// assigned after the catch.
					for(int i=0; i<jobs.length(); i++){
						JSONObject job = (JSONObject) jobs.opt(i);
						JobListItemBean item = new JobListItemBean();
						item.setTitle(job.getString("Title"));
						item.setRef(job.getString("Id"));
						item.setCompany(job.getString("Company"));
						item.setPriority(job.getString("Priority"));
						item.setDate(job.getString("Date"));
						item.setSaved(job.getString("Saved"));
						items.add(item);
					}
					
				} catch (JSONException e) {
					Log.d("eastweek","jsonexception="+e);
					e.printStackTrace();
				}
				// Replaces the previous list even when it is empty, so an empty Body clears the
				// screen.
				mItems = items;
				if(null == mItems){
					return;
				}

				mAdapter.setData(mItems);
				// The adapter is attached here rather than in initListView, so the list shows
				// nothing until the first successful response.
				mListView.setAdapter(mAdapter);
			}

		});
	}
	
	@Override	
	public void onResume(){
		new CertPinning(MyclipboardActivity.this).execute("https://www.priviria.com.hk");
		super.onResume();
	}
	
	
	/**
	 * fpos must be a valid index into mItems.
	 */
	public void DeleteJob(final int fpos){
		
		// The ref is read when the dialog opens, so the request deletes the job that was shown
		// when the user was asked.
		final String jobref = mItems.get(fpos).getRef();
		
		final AlertDialog dialog = new AlertDialog.Builder(MyclipboardActivity.this).create();
		dialog.setTitle("Prompt");
		dialog.setMessage("Delete the job? ");
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
				// The Cancel button below has an empty handler, so only OK sends the delete
				// request.
				deletejobHandle(fpos,jobref);
				
			}
		});
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
				
			}
		});
		dialog.show();
	}
	
	private void deletejobHandle(final int fpos, String jobRef){
		setLoadingBarVisibility(View.VISIBLE);
		

		// The job ref goes into the path and the token into the query string.
		String url = String.format("https://www.priviria.com.hk/api/jobs/save/%s/delete?"
				+ "token=%s", jobRef, mGblApp.getCurrentUser().getToken());

		AsyncHttpClient myclient = new AsyncHttpClient();
		myclient.setTimeout(Constant.TIME_OUT);
		myclient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {

				setLoadingBarVisibility(View.GONE);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A network failure is only logged; the list and mItems stay unchanged.
				Log.d("job", "download fail ref=" + content);
			}

			@Override
			public void onSuccess(String response) {
				if(null == response){
					showTipsDialog(MyclipboardActivity.this, "Delete the jo faileds");
					return;
				}
				
				try {
					JSONObject jobject = new JSONObject(response);
					int status = jobject.getInt("Status");
					// Body is read before the status check, so the same text serves as the error
					// message or the success message.
					String msg = jobject.getString("Body");

					if(0!=status){
						showTipsDialog(MyclipboardActivity.this, msg);
						return;
					}
					
					final AlertDialog dialog = new AlertDialog.Builder(MyclipboardActivity.this).create();
					dialog.setTitle("Prompt");
					dialog.setMessage(msg);
					dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// The entry is removed only when the user presses OK on the success
							// dialog, and it is removed by the position captured in DeleteJob.
							mItems.remove(fpos);
							mAdapter.setData(mItems);
							// setData alone does not refresh the rows; this call redraws the list
							// without the removed entry.
							mAdapter.notifyDataSetChanged();
							
						}
					});
					dialog.show();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			

			}

		});
	}
}
