/*
 * Lists the two education screens of the resume. RowsActivity opens the matching class for the row
 * tapped.
 */
package com.priviria.android.ui.activity;

import android.os.Bundle;

import com.priviria.android.R;

/**
 * The resume's education rows: summary of education, professional qualifications.
 */
public class MainEducationActivity extends RowsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Labels and classes are matched by index, so both arrays must keep the same order.
		initRows(R.layout.activity_maineducation, "Education and Qualification",
				new String[] { "Summary of Education", "Professional Qualification" },
				new Class<?>[] { SummaryEducationListActivity.class, ProfessionalQualificationListActivity.class });
	}
}
