/*
 * Lets the member choose between Negotiable and a typed monthly amount, tracked in mSelectMode.
 * Picking Negotiable clears the amount field and shows the tick. Typing any character switches to
 * amount mode and hides the tick. Emptying the field in amount mode leaves nothing chosen. Save
 * refuses while nothing is chosen and otherwise returns the int extra.
 */
package com.priviria.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.priviria.android.R;
import com.priviria.android.global.Constant;

/**
 * Expected salary: "Negotiable" or a monthly amount. The caller passes the current label in
 * "salary" ("Negotiable", a number or ""); the result "salary" is the amount, 0 for Negotiable.
 */
public class SalaryActivity extends BaseActivity {
	ImageView mNegotiableImageView;
	EditText mAmountEditText;
	/**
	 * Starts as NOTHING; only selectNegotiable, the initial label or the text watcher change it.
	 */
	int mSelectMode = Constant.SELECT_SALARY_NOTHING;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salary);

		mIsShowLoginIcon = false;
		mTitle = "Expected Salary";
		initTitlebar();

		mNegotiableImageView = (ImageView) findViewById(R.id.salary_negotiable_imageview);
		mAmountEditText = (EditText) findViewById(R.id.salary_amount_edittext);

		String salary = getIntent().getExtras().getString("salary");
		// Any label other than "Negotiable" goes into the field, and an empty one leaves the mode
		// at NOTHING.
		if (salary.equals("Negotiable")) {
			selectNegotiable();
		} else {
			// a number keeps the amount mode through the text watcher below
			mNegotiableImageView.setVisibility(View.INVISIBLE);
			// The watcher is added only after this, so this setText does not change the mode, and
			// the line below sets it by hand.
			mAmountEditText.setText(salary);
			if (salary.length() > 0)
				mSelectMode = Constant.SELECT_SALARY_EDITSALARY;
		}

		mAmountEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					mSelectMode = Constant.SELECT_SALARY_EDITSALARY;
					mNegotiableImageView.setVisibility(View.INVISIBLE);
				} else if (mSelectMode == Constant.SELECT_SALARY_EDITSALARY) {
					mSelectMode = Constant.SELECT_SALARY_NOTHING;
				}
			}
		});

		((TextView) findViewById(R.id.salary_negotiable_textview)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectNegotiable();
			}
		});

		((Button) findViewById(R.id.salary_save_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectMode == Constant.SELECT_SALARY_NOTHING) {
					showTipsDialog(SalaryActivity.this, "Please choose Negotiable or enter the expected salary.");
					return;
				}

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Negotiable is returned as 0; otherwise the trimmed field text is parsed, so
				// "2500" returns 2500.
				bundle.putInt("salary", mSelectMode == Constant.SELECT_SALARY_NEGOTIABLE ? 0
						: Integer.parseInt(mAmountEditText.getText().toString().trim()));
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
			}
		});
	}

	private void selectNegotiable() {
		mAmountEditText.setText("");
		mSelectMode = Constant.SELECT_SALARY_NEGOTIABLE;
		mNegotiableImageView.setVisibility(View.VISIBLE);
	}
}
