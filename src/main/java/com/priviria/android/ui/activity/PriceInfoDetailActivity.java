/*
 * Lists the price detail rows passed in the "array" extra, each a map of one option's fields plus
 * its "name", through PriceInfoDetailAdapter.
 */
package com.priviria.android.ui.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.priviria.android.R;
import com.priviria.android.adapter.PriceInfoDetailAdapter;
import com.priviria.android.global.CertPinning;

import java.util.ArrayList;
import java.util.HashMap;

public class PriceInfoDetailActivity extends BaseActivity {

	PriceInfoDetailAdapter mAdapter;
	
	ListView	mListView;
	
	ArrayList<HashMap<String,String>> arrayList;
	
	String		mHeadContent;
	
	String		mFootContent;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CertPinning cp = new CertPinning(this);
		cp.execute("https://www.hiringboard.example");

		setContentView(R.layout.activity_priceinfodetail);

		mTitle = "Price Information";
		
		initTitlebar();
		
		// getExtras() must be non-null. The list comes from PriceInfoListActivity's row click, and
		// the unchecked cast relies on that.
		arrayList = (ArrayList<HashMap<String, String>>) this.getIntent().getExtras().getSerializable("array");
		
		init();

	}

	private void init() {
		
		mListView = (ListView)findViewById(R.id.item_listview);
		mAdapter = new PriceInfoDetailAdapter(this);
		
		// The adapter gets the list before it is attached to the ListView.
		mAdapter.setData(arrayList);
		
		
		
		mListView.setAdapter(mAdapter);
		
	}

}
