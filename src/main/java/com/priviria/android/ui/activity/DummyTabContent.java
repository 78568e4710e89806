/*
 * Gives a TabHost a new blank View for every tab, ignoring the tag, so a tab needs no layout of
 * its own.
 */
package com.priviria.android.ui.activity;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

public class DummyTabContent implements TabHost.TabContentFactory {

	private Context mContext;

	public DummyTabContent(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		return new View(mContext);
	}
}
