package com.priviria.android.ui.activity;

import android.os.Bundle;

import com.priviria.android.R;

/**
 * Member's account rows: change the password, edit the cover letter.
 */
public class AccountSettingActivity extends RowsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Labels and screens are paired by index: the first row opens ChangePasswordActivity, the
		// second MyCoverLetterActivity.
		initRows(R.layout.activity_accountsetting, "Account Setting", new String[] { "Change Password", "My Cover Letter" },
				new Class<?>[] { ChangePasswordActivity.class, MyCoverLetterActivity.class });
	}
}
