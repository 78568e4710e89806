/*
 * Sets up list-of-links screens in one call. Subclasses pass a layout containing item_listview, a
 * title, and matching arrays of labels and target activities.
 */
package com.priviria.android.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.priviria.android.R;

/**
 * A screen of rows (item_listview), each opening the screen at the same index.
 */
abstract class RowsActivity extends BaseActivity {

	void initRows(int layoutResId, String title, String[] labels, final Class<?>[] screens) {
		setContentView(layoutResId);

		mIsShowLoginIcon = false;
		mTitle = title;
		initTitlebar();

		ListView listView = (ListView) findViewById(R.id.item_listview);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.listitem_categorysearch, R.id.name_textView, labels));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listview, View v, int position, long id) {
				// position indexes screens directly, so labels and screens must have the same
				// length and order; an extra label would throw when tapped.
				startActivity(new Intent(RowsActivity.this, screens[position]));
				overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
			}
		});
	}
}
