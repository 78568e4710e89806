/*
 * Builds a sectioned price list from the JSON in the "jsondata" extra, under website.pricing. Each
 * key in pricing becomes a section whose items are that object's keys, except "header" and
 * "remark", which become the list's header and footer text. Tapping an item looks up
 * pricing[section][item], flattens each child object into a map and opens PriceInfoDetailActivity
 * with the resulting list.
 */
package com.priviria.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.priviria.android.R;
import com.priviria.android.adapter.PriceInfoGroupAdapter;
import com.priviria.android.bean.AdvertiseBean;
import com.priviria.android.global.CertPinning;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceInfoListActivity extends BaseActivity {

	PriceInfoGroupAdapter mAdapter;
	
	ArrayList<AdvertiseBean> mSectionArray;
	
	ListView mListView;

	String mJsonData;
	
	JSONObject jo;
	
	JSONObject joWebsite;
	
	JSONObject joPrice;
	
	TextView	mHeadTextView;
	
	TextView	mFootTextView;
	
	String		mHeadContent;
	
	String		mFootContent;
	
	View		mHeadView;
	
	View		mFootView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_priceinfolist);
		
		CertPinning	cp = new CertPinning(this);
		cp.execute("https://www.hiringboard.example");
		
		mTitle = "Price Information";
		
		initTitlebar();
		
		mJsonData = getIntent().getExtras().getString("jsondata");
		
		// Must run before init(), which uses mHeadTextView, mFootTextView, mListView and mAdapter
		// created here.
		initListView();
		
		// A JSON error leaves setAdapter uncalled, so the list stays empty and no message is
		// shown.
		try{
		init();
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	private void initListView() {
		
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mHeadView = inflater.inflate(R.layout.listview_priceinfolist_head, null, false);

		mHeadTextView = (TextView)mHeadView.findViewById(R.id.priceinfohead_textview);
		
		
		// A second instance of the header layout, so header and footer are separate views.
		mFootView = inflater.inflate(R.layout.listview_priceinfolist_head, null, false);
		
		mFootTextView = (TextView)mFootView.findViewById(R.id.priceinfohead_textview);
		
		
		mListView = (ListView)findViewById(R.id.item_listview);
		mAdapter = new PriceInfoGroupAdapter(this);
		
		AdapterView.OnItemClickListener	lis = new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Header and footer views carry no tags; they are not price rows, so taps on them
				// are ignored before (int) unboxes a tag.
				if(view.getTag(R.id.tag_section) == null)return;
				int   		sec  = (int) view.getTag(R.id.tag_section);
				int    		row  = (int) view.getTag(R.id.tag_row);
				
				// Negative section or row tags are ignored.
				if(sec < 0 || row < 0)return;
				
				String		keyTxt = mSectionArray.get(sec).getItemArray().get(row);
							
				try{
				// Example: section "Banner", item "Top" with {"Week":{"price":"10"}} gives
				// [{price=10, name=Week}]. Every value under the item must be an object, or
				// JSONException aborts the tap.
				JSONObject	jdetail = joPrice.getJSONObject(mSectionArray.get(sec).getName()).getJSONObject(keyTxt);
				
                ArrayList<HashMap<String,String>>		arrayList = new ArrayList<HashMap<String,String>>();
                Iterator keys = jdetail.keys();
                while(keys.hasNext()){
                	String keyname = (String)keys.next();
                	JSONObject jchild = jdetail.getJSONObject(keyname);
                	HashMap<String, String> map = new HashMap<String, String>();
                	Iterator subKeys = jchild.keys();
                	while(subKeys.hasNext()){
                	String keysub = (String)subKeys.next();
                	String valueSub = jchild.getString(keysub);
                	map.put(keysub, valueSub);             		
                	}
                	// Put after the child's own keys, so it replaces any "name" field in the
                	// child.
                	map.put("name", keyname);
                	arrayList.add(map);
                }
                
                Bundle bundle = new Bundle();  
                bundle.putSerializable("array", arrayList);
				
                
                
				Intent intent = new Intent();
		          intent.putExtras(bundle);
				intent.setClass(PriceInfoListActivity.this, PriceInfoDetailActivity.class);
				PriceInfoListActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
				}catch(JSONException e){
					e.printStackTrace();
				}
			}	
		};
		
		mListView.setOnItemClickListener(lis);
		
		
	}
	
	private void init() throws JSONException {
		
		jo = new JSONObject(mJsonData);
		joWebsite = jo.getJSONObject("website");
		joPrice = joWebsite.getJSONObject("pricing");
		
		mSectionArray = new ArrayList<AdvertiseBean>();
		
		Iterator it = joPrice.keys();
		while(it.hasNext()){
			String key = (String)it.next();
			if(key.equals("header")){
				mHeadContent = joPrice.getString(key);
				mHeadTextView.setText(mHeadContent);
				// Header and footer views are added before setAdapter below, so they are
				// present when the adapter is set.
				mListView.addHeaderView(mHeadView);
				continue;
			}
			if(key.equals("remark")){
				mFootContent = joPrice.getString(key);
				mFootTextView.setText(mFootContent);
				mListView.addFooterView(mFootView);
				continue;
			}
				
			AdvertiseBean   item = new AdvertiseBean();
			item.setName(key);
			
			item.setItemArray(new ArrayList<String>());
			
			// Reuses the jo field. After the loop it holds the last section's object, and later
			// code reads only joPrice.
			jo = joPrice.getJSONObject(key);
			
			Iterator  itemKeys = jo.keys();
			while(itemKeys.hasNext()){
				String itemKey = (String)itemKeys.next();
				item.getItemArray().add(itemKey);
			}
			
			mSectionArray.add(item);
		}
		
		// Sections reach the adapter only after all header and footer views are added.
		mAdapter.setData(mSectionArray);
		
		
		mListView.setAdapter(mAdapter);

	}

}
