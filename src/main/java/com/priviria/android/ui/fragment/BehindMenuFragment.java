/*
 * Shows the sliding side menu as a sectioned list and turns each tap into starting an activity or
 * logging out. The tap handler reads the login state, closes the sliding menu and asks the adapter
 * to convert the flat list position into a section and row. It then matches that pair against two
 * sets of row constants. General items appear in section 0 for guests and in section 1 for
 * logged-in users. Account items appear only in section 0 when logged in. userLogined(boolean)
 * tells the adapter to switch between the two menu layouts.
 */
package com.priviria.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priviria.android.R;
import com.priviria.android.adapter.BehindMenuGroupAdapter;
import com.priviria.android.adapter.GroupBaseAdapter;
import com.priviria.android.ui.activity.AccountSettingActivity;
import com.priviria.android.ui.activity.AdvertiseMainActivity;
import com.priviria.android.ui.activity.ApplicationHistoryActivity;
import com.priviria.android.ui.activity.ArticleCategoryActivity;
import com.priviria.android.ui.activity.CouponActivity;
import com.priviria.android.ui.activity.MainActivity;
import com.priviria.android.ui.activity.MatchedJobActivity;
import com.priviria.android.ui.activity.MyResumeActivity;
import com.priviria.android.ui.activity.MyclipboardActivity;
import com.priviria.android.ui.activity.PrivateActivity;
import com.priviria.android.ui.activity.ResumeRequestActivity;

public class BehindMenuFragment extends BaseFragment {
	/**
	 * Row positions of the general items within whichever section holds them for the current login
	 * state.
	 */
	public static final int INDEX_ROW_MATCHEDJOBS = 0;
	public static final int INDEX_ROW_NEWS = 1;
	public static final int INDEX_ROW_PAIFADIAN = 2;
	public static final int INDEX_ROW_ADVERTISE = 3;
	public static final int INDEX_ROW_TERMS = 4;
	public static final int INDEX_ROW_PRIVANCY = 5;
	public static final int INDEX_ROW_LOGOUT = 6;

	/**
	 * Row positions of the account items, in section 0 when logged in. These values overlap the
	 * general ones, so every branch checks section, row and login state together.
	 */
	public static final int INDEX_ROW_RESUME = 0;
	public static final int INDEX_ROW_CLIPBOARD = 1;
	public static final int INDEX_ROW_APPLICATIONHISTORY = 2;
	public static final int INDEX_ROW_ACCOUNTSETTING = 3;
	public static final int INDEX_ROW_REQUEST = 4;

	public BehindMenuGroupAdapter mAdapter;
	/**
	 * Hides the inherited mMainActivity and is assigned separately in onActivityCreated.
	 */
	MainActivity mMainActivity;
	ListView mListView;

	public BehindMenuFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, so layout parameters declared on its root
		// element are not applied.
		return inflater.inflate(R.layout.fragment_behindmenu, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mMainActivity = (MainActivity) getActivity();

		mListView = (ListView) getView().findViewById(R.id.item_listview);

		mAdapter = new BehindMenuGroupAdapter(getActivity());

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listview, View v,
					int position, long id) {
				// Login state is read at tap time, so the same listener serves both menu layouts
				// without being re-registered.
				boolean isLogin=mMainActivity.mGblApp.getCurrentUser().isLogined(); 
				// The menu is toggled before dispatch, so even a tap that matches no branch closes
				// it.
				mMainActivity.mSlidingMenu.toggle();
				int section;
				int row;
				// The adapter maps the flat ListView position to a section and a row inside that
				// section.
				GroupBaseAdapter.IndexPath indexpath = mAdapter.getIndexPath(position);
				section = indexpath.getSection();
				row = indexpath.getRow();
				mAdapter.getUnread();
				 Log.d("appdebug"," menu click pos="+position+" section="+indexpath.getSection()+"row="+ indexpath.getRow());
				Intent intent=new Intent();
					  
			// Logged-out users see the general items in section 0, logged-in users in section 1
			if ((section==0&&(isLogin==false)&&(row==INDEX_ROW_MATCHEDJOBS))||
					(section==1&&(isLogin==true)&&(row==INDEX_ROW_MATCHEDJOBS))){
				
				// Example: a guest tapping section 0, row 0 reaches this branch. A logged-in user
				// tapping section 0, row 0 instead matches INDEX_ROW_RESUME further down and opens
				// MyResumeActivity.
				intent.setClass(getActivity(), MatchedJobActivity.class);
			}
			else if ((section==0&&(isLogin==false)&&(row==INDEX_ROW_ADVERTISE))
					||(section==1&&(isLogin==true)&&(row==INDEX_ROW_ADVERTISE))) {
				intent.setClass(getActivity(), AdvertiseMainActivity.class);
				}
			else if ((section==0&&(isLogin==false)&&(row==INDEX_ROW_NEWS))
					||(section==1&&(isLogin==true)&&(row==INDEX_ROW_NEWS))) {
				intent.setClass(getActivity(), ArticleCategoryActivity.class);

				}
			else if ((section==0&&(isLogin==false)&&(row==INDEX_ROW_PAIFADIAN))
					||(section==1&&(isLogin==true)&&(row==INDEX_ROW_PAIFADIAN))) {
				intent.setClass(getActivity(), CouponActivity.class);
				}
			else if ((section==0&&(isLogin==false)&&(row==INDEX_ROW_PRIVANCY))||
					(section==1&&(isLogin==true)&&(row==INDEX_ROW_PRIVANCY))){
				// PrivateActivity is given a title and a page url as extras; the terms branch
				// below uses the same activity with a different pair.
				Bundle bundle = new Bundle();
				bundle.putString("title",
						"Privacy Statement");
				bundle.putString("url", "https://www.hiringboard.example/api/html/privacy_terms.html");
				intent.putExtras(bundle);
				intent.setClass(getActivity(), PrivateActivity.class);
			}
			else if ((section==0&&(isLogin==false)&&(row==INDEX_ROW_TERMS))||
				(section==1&&(isLogin==true)&&(row==INDEX_ROW_TERMS))){
			Bundle bundle = new Bundle();
			bundle.putString("title",
					"Terms & Conditions");
			bundle.putString("url", "https://www.hiringboard.example/api/html/terms_conditions.html");
			intent.putExtras(bundle);
			intent.setClass(getActivity(), PrivateActivity.class);
			}
		else if ((section==0&&(isLogin==false)&&(row==INDEX_ROW_LOGOUT))||
			(section==1&&(isLogin==true)&&(row==INDEX_ROW_LOGOUT))){
			// Logout returns before startActivity, so no transition animation or adapter refresh
			// happens.
			mMainActivity.logout();				
				return;
			}
		// Account items shown in section 0 when logged in
		else if ((section==0&&(isLogin==true)&&(row==INDEX_ROW_ACCOUNTSETTING))){
				
				intent.setClass(getActivity(), AccountSettingActivity.class);
			}
		else if ((section==0&&(isLogin==true)&&(row==INDEX_ROW_CLIPBOARD))){
				
				intent.setClass(getActivity(), MyclipboardActivity.class);
			}
		else if ((section==0&&(isLogin==true)&&(row==INDEX_ROW_RESUME))){
				
				intent.setClass(getActivity(), MyResumeActivity.class);
			}
		else if ((section==0&&(isLogin==true)&&(row==INDEX_ROW_REQUEST))){
					
					intent.setClass(getActivity(), ResumeRequestActivity.class);
				}
		else if ((section==0&&(isLogin==true)&&(row==INDEX_ROW_APPLICATIONHISTORY))){
				
				intent.setClass(getActivity(), ApplicationHistoryActivity.class);
			}
		else if ((section==0&&(isLogin==false)&&(row==INDEX_ROW_LOGOUT))||
				(section==1&&(isLogin==true)&&(row==INDEX_ROW_LOGOUT))){
				mMainActivity.logout();				
				return;
				}
			else
				return;
			
		// Only reached when one of the branches above set the intent's target class.
		startActivity(intent);					
		 // The custom transition must follow startActivity to apply to this launch.
		 mMainActivity.overridePendingTransition(R.anim.tab_slide_left_in,R.anim.tab_slide_left_out);
		 
		// Redraws the menu rows after navigating.
		mAdapter.notifyDataSetChanged();
		
		
			}
		});
		// The adapter is attached after the listener is registered.
		mListView.setAdapter(mAdapter);
	}

	
	/**
	 * Takes the new login state and is a separate overload, not an override of
	 * BaseFragment.userLogined(); the adapter rebuilds its sections from the flag.
	 */
	public void userLogined(boolean isLogined) {
		mAdapter.changeMenu(isLogined);

	}
}
