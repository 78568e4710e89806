package com.priviria.android.ui.activity;

import android.content.Intent;

import com.priviria.android.bean.JobListItemBean;

/**
 * Base of screens that share the job they show (getCurItem) through the system's share sheet.
 */
public abstract class ShareActivity extends BaseActivity {
	private Intent mShareIntent;

	/**
	 * This must run before startSharen, which fills this intent and never creates it.
	 */
	void initShare() {
		mShareIntent = new Intent(Intent.ACTION_SEND);
		mShareIntent.setType("text/plain");
	}

	void startSharen() {
		JobListItemBean item = getCurItem();
		// The same intent is reused, so each share overwrites the extras of the one before.
		mShareIntent.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
		mShareIntent.putExtra(Intent.EXTRA_TEXT, item.getTitle() + "\n" + item.getCompany()
				+ "\nRef: " + item.getRef() + "\nDate: " + item.getDate());
		startActivity(Intent.createChooser(mShareIntent, "Share"));
	}

	protected abstract JobListItemBean getCurItem();
}
