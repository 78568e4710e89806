/*
 * Lets the user pick a date of availability, either as one of two fixed options or as a specific
 * day, and returns that choice to the calling screen. onCreate restores the earlier choice from
 * the "no" and "date" extras. The click handlers and the date-picker callbacks keep mSelectNo, the
 * two tick images and the date text in step with each other. The save button maps mSelectNo to a
 * display string and returns "no" and "date" as an OK result. showDatePicker relies on the date
 * field holding either the placeholder or a dd/mm/yyyy string.
 */
package com.priviria.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priviria.android.R;
import com.priviria.android.utility.SelectDateTools;

import java.text.DecimalFormat;
import java.util.Calendar;

public class DateofAvailabilityActivity extends BaseActivity {
	TextView mAfterDateTextView;
	String mAfterDateTextView2;
	LinearLayout mImmediateLayout;
	LinearLayout mMonthLayout;
	LinearLayout mAfterLayout;
	ImageView mImmediateImageView;
	ImageView mMonthImageView;
	Button mSaveButton;

	/**
	 * This code sets 1, 2 or 3, and 0 when a chosen date is cleared. onCreate treats any value
	 * other than 0, 1 or 2 as a chosen date.
	 */
	int mSelectNo;// 0:nothing;1:Immediate;2:1 month notice;3:dd/mm/yyyy
	/**
	 * Tag handed to the date dialog; the result callbacks here receive it but do not branch on it.
	 */
	public static final int TAG_AFTERDATE = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dateofavailability);
		mTitle = "Date of Availability";
		init();

		Bundle bundle = getIntent().getExtras();
		// getInt gives 0 when the "no" key is absent, so a caller that sends no choice gets the
		// empty state; the extras bundle itself is dereferenced and must be present.
		mSelectNo = bundle.getInt("no");
		if (mSelectNo == 0) {
			mImmediateImageView.setVisibility(View.INVISIBLE);
			mMonthImageView.setVisibility(View.INVISIBLE);
			mAfterDateTextView.setText("DD/MM/YYYY");
		} else if (mSelectNo == 1) {
			mImmediateImageView.setVisibility(View.VISIBLE);
			mMonthImageView.setVisibility(View.INVISIBLE);
			mAfterDateTextView.setText("DD/MM/YYYY");
		} else if (mSelectNo == 2) {
			mImmediateImageView.setVisibility(View.INVISIBLE);
			mMonthImageView.setVisibility(View.VISIBLE);
			mAfterDateTextView.setText("DD/MM/YYYY");
		} else {
			mImmediateImageView.setVisibility(View.INVISIBLE);
			mMonthImageView.setVisibility(View.INVISIBLE);
			// Any other value, e.g. 3, shows the passed "date" string as it is, and showDatePicker
			// later splits and parses that string.
			mAfterDateTextView.setText(bundle.getString("date"));
		}
	}

	private void init() {
		mIsShowLoginIcon = false;
		initTitlebar();

		mAfterDateTextView = (TextView) findViewById(R.id.date_after_textview);

		mImmediateImageView = (ImageView) findViewById(R.id.date_immediate_imageview);
		mImmediateLayout = (LinearLayout) findViewById(R.id.date_immediate_layout);
		mImmediateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectNo = 1;
				mImmediateImageView.setVisibility(View.VISIBLE);
				mMonthImageView.setVisibility(View.INVISIBLE);
				// Picking a fixed option resets the date field to its placeholder. The placeholder
				// text is what showDatePicker checks to decide not to parse the field.
				mAfterDateTextView.setText("DD/MM/YYYY");
			}
		});
		mMonthImageView = (ImageView) findViewById(R.id.date_month_imageview);
		mMonthLayout = (LinearLayout) findViewById(R.id.date_month_layout);
		mMonthLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectNo = 2;
				mImmediateImageView.setVisibility(View.INVISIBLE);
				mMonthImageView.setVisibility(View.VISIBLE);
				mAfterDateTextView.setText("DD/MM/YYYY");
			}
		});

		mAfterLayout = (LinearLayout) findViewById(R.id.date_after_layout);
		// Opening the picker leaves mSelectNo alone; only a picked date in selectDateResult sets
		// it to 3.
		mAfterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});

		mSaveButton = (Button) findViewById(R.id.date_save_button);
		mSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With mSelectNo 0 the caller gets "no" 0 and an empty date, e.g. after a chosen
				// date was cleared.
				String dateString = "";
				if (mSelectNo == 1) {
					dateString = "Immediate";
				} else if (mSelectNo == 2) {
					dateString = "1 month notice";
				} else if (mSelectNo == 3) {
					dateString = mAfterDateTextView.getText().toString().trim();
				}

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("no", mSelectNo);
				bundle.putString("date", dateString);
				intent.putExtras(bundle);
				// The result must be set before finish so that the caller receives these extras.
				DateofAvailabilityActivity.this.setResult(
						BaseActivity.RESULT_OK, intent);
				finish();

				overridePendingTransition(R.anim.tab_slide_right_in,
						R.anim.tab_slide_right_out);
			}
		});
	}

	private void showDatePicker() {
		SelectDateTools selectDateTools = new SelectDateTools();
		String dateText = mAfterDateTextView.getText().toString();
		String[] arrDateString = dateText.split("/");
		Calendar initCalendar = Calendar.getInstance();
		// The placeholder check is needed because "DD/MM/YYYY" also splits into three parts and
		// parseInt would throw on it; e.g. a field "05/03/yyyy" with a numeric year gives day 5
		// and month index 2, since Calendar months start at 0.
		if (arrDateString != null && arrDateString.length == 3
				&& !dateText.equals("DD/MM/YYYY")) {
			int year = Integer.parseInt(arrDateString[2]);
			int month = Integer.parseInt(arrDateString[1]) - 1;
			int day = Integer.parseInt(arrDateString[0]);
			initCalendar.set(Calendar.YEAR, year);
			initCalendar.set(Calendar.MONTH, month);
			initCalendar.set(Calendar.DAY_OF_MONTH, day);
		} else {
			initCalendar = Calendar.getInstance();
		}
		// The dialog opens on initCalendar, which is today unless the field already holds a parsed
		// date.
		selectDateTools.createCustomDialog(this, this, initCalendar,
				R.style.CustomDialogNew, TAG_AFTERDATE, true);
	}

	@Override
	public void selectDateResultEmpty(Calendar rawCalendar, int tag) {
		// Clear takes back a chosen date; a fixed option stays chosen.
		mAfterDateTextView.setText("DD/MM/YYYY");
		if (mSelectNo == 3) {
			mSelectNo = 0;
		}
	}

	@Override
	public void selectDateResult(Calendar rawCalendar, int tag) {
		// "00" pads day and month to two digits, e.g. day 5 and month index 2 become "05/03/"
		// followed by the year, the same form that showDatePicker splits on "/".
		DecimalFormat myFormatter = new DecimalFormat("00");
		int selectyear = rawCalendar.get(Calendar.YEAR);
		int selectmonth = rawCalendar.get(Calendar.MONTH);
		int selectday = rawCalendar.get(Calendar.DAY_OF_MONTH);
		mAfterDateTextView.setText(myFormatter.format(selectday) + "/"
				+ myFormatter.format(selectmonth + 1) + "/" + selectyear); // Set
																			// And
																			// Show
																			// the
																			// result
																			// //DD/MM/YYYY
		mSelectNo = 3;
		// The three choices exclude each other, so a picked date hides both tick images.
		mImmediateImageView.setVisibility(View.INVISIBLE);
		mMonthImageView.setVisibility(View.INVISIBLE);
	}

}
