/*
 * Lets the user choose from a reference list and sends the choice back to the screen that started
 * it. onCreate reads the mode and builds either the single or the multiple adapter, then sends row
 * taps to that adapter. It fills the adapter from a fixed list, or through getRefData, whose list
 * arrives in returnRefData. Done reads the adapter's selection into the result and finishes.
 */
package com.priviria.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.priviria.android.R;
import com.priviria.android.adapter.MultipleSelectItemAdapter;
import com.priviria.android.adapter.SingleSelectItemAdapter;
import com.priviria.android.bean.DisplayBean;
import com.priviria.android.global.Constant;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Picks one item (single) or up to "selectcount" items of a reference list. "ref" 0 and up is a
 * list of mRefHashMap, a negative ref one of GlobalApp's fixed lists. The result carries "ref" and
 * "selecteditem": the list index (-1 = none) in single mode, the map of indexes otherwise.
 */
public class SelectRefActivity extends BaseActivity {
	ListView mListView;
	SingleSelectItemAdapter mSingleAdapter;
	MultipleSelectItemAdapter mMultipleAdapter;
	int mRef;
	/**
	 * Decides which of the two adapters onCreate builds; the other stays null, so every later
	 * branch tests this same flag.
	 */
	boolean mIsSingle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectref);

		Bundle bundle = getIntent().getExtras();
		mRef = bundle.getInt("ref");
		mIsSingle = bundle.getBoolean("single");

		mIsShowLoginIcon = false;
		mTitle = bundle.getString("title");
		initTitlebar();

		mListView = (ListView) findViewById(R.id.selectref_listview);
		if (mIsSingle) {
			// Without a "singleselectedno" extra the index is -1, so no row starts selected.
			mSingleAdapter = new SingleSelectItemAdapter(this, bundle.getInt("singleselectedno", -1));
			mListView.setAdapter(mSingleAdapter);
		} else {
			// a copy, so the caller's selection changes only with Done
			HashMap<Integer, String> selected = new HashMap<Integer, String>((HashMap<Integer, String>) bundle.getSerializable("selecteditem"));
			mMultipleAdapter = new MultipleSelectItemAdapter(this, selected, bundle.getInt("selectcount"));
			mListView.setAdapter(mMultipleAdapter);
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listview, View v, int position, long id) {
				if (mIsSingle)
					mSingleAdapter.setItmSelected(position);
				else
					mMultipleAdapter.itemclicked(position);
			}
		});

		((Button) findViewById(R.id.selectref_done_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle result = new Bundle();
				// The ref goes back with the choice so the caller can match it to the list it
				// asked for.
				result.putInt("ref", mRef);
				if (mIsSingle)
					result.putInt("selecteditem", mSingleAdapter.getSelected());
				else
					result.putSerializable("selecteditem", mMultipleAdapter.getSelected());
				Intent intent = new Intent();
				intent.putExtras(result);
				// The result must be set before finish so that it reaches the caller; the slide
				// animation then applies to this screen's exit.
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
			}
		});

		// A negative ref that matches none of the five constants fills nothing, so the list stays
		// empty.
		if (mRef >= 0)
			getRefData(mRef);
		else if (mRef == Constant.REF_SALUTATION)
			showData(mGblApp.mSalutationRefItems);
		else if (mRef == Constant.REF_GENDER)
			showData(mGblApp.mGenderRefItems);
		else if (mRef == Constant.REF_ADVERTISESERVICE)
			showData(mGblApp.mAdvertiseServiceItems);
		else if (mRef == Constant.REF_EMAILALERT)
			showData(mGblApp.mEmailAlertRefItems);
		else if (mRef == Constant.REF_FREQUENCY)
			showData(mGblApp.mFrequencyRefItems);
	}

	@Override
	protected void returnRefData(int type, ArrayList<DisplayBean> dataArray) {
		if (dataArray == null) {
			// A null list counts as a failed download. Failures 1 to 4 request the same type
			// again; the 5th shows the network error dialog and stops retrying. The count is not
			// reset here when a download succeeds.
			mDownloadFailCount++;
			if (mDownloadFailCount >= 5)
				showTipsDialog(this, "Network Error");
			else
				getRefData(type);
			return;
		}

		showData(dataArray);
	}

	/**
	 * Fills whichever adapter onCreate built and tells it to redraw the list.
	 */
	private void showData(ArrayList<DisplayBean> dataArray) {
		if (mIsSingle) {
			mSingleAdapter.setData(dataArray);
			mSingleAdapter.notifyDataSetChanged();
		} else {
			mMultipleAdapter.setData(dataArray);
			mMultipleAdapter.notifyDataSetChanged();
		}
	}
}
