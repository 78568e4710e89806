/*
 * Shows a fixed four-row resume menu and opens the editing screen that matches the tapped row. The
 * adapter serves its rows from a string array, and the click listener maps row positions to
 * activities. The order of the array and the order of the position checks must therefore stay in
 * step. A user who is not logged in is sent to the login screen, but the menu is still built.
 */
package com.priviria.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.priviria.android.R;
import com.priviria.android.global.CertPinning;
import com.priviria.android.global.GlobalApp;

public class MyResumeActivity extends BaseActivity {

	ListView mListView;
	MyResumeAdapter mAdapter;
	
	int mDownloadFailCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new CertPinning(MyResumeActivity.this).execute("https://www.priviria.com.hk");
		// Reuses the clipboard layout, which supplies the item_listview list used in initListView.
		setContentView(R.layout.activity_myclipboard);
		// Neither branch returns, so after starting the login screen onCreate still sets up the
		// title bar and the list.
		if(!mGblApp.getCurrentUser().isLogined()){
			showTipsDialog(this, "Not logged in.");
			startActivity(new Intent(this,LoginActivity.class));
		}
		
		mIsShowLoginIcon = false;
		
		mTitle = "My Resume";
		initTitlebar();
		
		initListView();
	}
	
	@Override	
	public void onResume(){
		new CertPinning(MyResumeActivity.this).execute("https://www.priviria.com.hk");
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		GlobalApp.tracker.send(
				new HitBuilders.EventBuilder().setCategory("View")
						.setLabel("MyResumeActivity").build());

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
		mAdapter = new MyResumeAdapter(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				Intent intent = new Intent();
				// Positions 0, 1 and 2 are matched explicitly; every other position, which in
				// practice is 3 ("Skills"), falls to SkillsActivity.
				if(position==0){
					intent.setClass(MyResumeActivity.this, PersonalInfoActivity.class);
				}else if(position == 1){
					intent.setClass(MyResumeActivity.this, MainEducationActivity.class);
				}else if(position == 2){
					intent.setClass(MyResumeActivity.this, EmploymentHistoryListActivity.class);
				}else{
					intent.setClass(MyResumeActivity.this, SkillsActivity.class);
				}
				
				startActivity(intent);
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
		
		mListView.setAdapter(mAdapter);
	}
	
	
	public class MyResumeAdapter extends BaseAdapter{
		
		/**
		 * The row order here must match the position checks in the click listener. Reordering
		 * these strings without updating those checks opens the wrong screen.
		 */
		private String[] mItems = {"Personal Details", "Education and Qualification", "Employment History", "Skills"};
		
		

		private Activity mContext;
		
		public MyResumeAdapter(Activity context) {
			this.mContext = context;
		}
		
		@Override
		public int getCount() {
			return mItems.length;
		}
		
		
		@Override
		public Object getItem(int position) {
			return mItems[position];
		}

		@Override
		public long getItemId(int position) {
			// Positions double as stable ids, because the item list never changes.
			return position;
		}
		
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// A null observer is ignored rather than passed to the base class.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(parent==null){
				Log.d("hlj","position="+position);
			}
			
			// A recycled row view is reused; a new one is inflated only when the list has none to
			// give. It is inflated with a null parent, so the row's root layout parameters are not
			// taken from the list.
			if(null == convertView){
				convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.listitem_categorysearch, null);
			}
			
			// Every row layout must contain name_textView, because this lookup is made on both new
			// and recycled rows.
			TextView tv = (TextView)convertView.findViewById(R.id.name_textView);
			tv.setText(mItems[position]);
			return convertView;
		}

	}
	
	
}
