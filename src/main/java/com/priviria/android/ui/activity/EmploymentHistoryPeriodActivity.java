/*
 * Edits the start and end dates of one employment period, or marks it as current ("present"), and
 * sends them back to the screen that started it. The values arrive as the string extras "from",
 * "to" and "present" and go back the same way with RESULT_OK. Tapping a date row opens a
 * SelectDateTools dialog, which reports back through selectDateResult or selectDateResultEmpty
 * with the TAG_FROM or TAG_TO it was given. Saving checks that a start date is set and, unless the
 * period is present, that an end date is set and is not before the start.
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
import com.priviria.android.global.CertPinning;
import com.priviria.android.utility.SelectDateTools;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EmploymentHistoryPeriodActivity extends BaseActivity {
    LinearLayout mFromLayout;
    TextView mFromTextView;
    TextView mToTextView;
    ImageView mPresentImageView;
    LinearLayout mPresentLayout;
    Button mSaveButton;
    LinearLayout mToLayout;

    /**
     * Kept in step with the string mPresent ("true"/"false"): the boolean drives validation and
     * the icon, and the string is sent back in the result.
     */
    boolean mIsPresent;

    String mFrom;
    String mTo;
    String mPresent;
    String mFromTextView2;
    public static final int TAG_FROM = 0;
    public static final int TAG_TO = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CertPinning checks = new CertPinning(this);
        checks.execute("https://www.careerportal.example");
        setContentView(R.layout.activity_employmenthistoryperiod);

        mTitle = "Periods";
        mIsShowTitlePic = false;
        mIsShowLoginIcon = false;
        initTitlebar();

        init();

        // The three extras are read after init(), so the text views they fill already exist.
        Bundle b = getIntent().getExtras();
        mFrom = b.getString("from");
        mTo = b.getString("to");
        mPresent = b.getString("present");
        // A missing "present" extra counts as "false".
        if (mPresent == null) {
            mPresent = "false";
        }
        mFromTextView.setText(mFrom);
        // A present period shows no end date and keeps the check icon visible; otherwise the icon
        // is hidden.
        if (mPresent.equals("true")) {
            mToTextView.setText("");
            mIsPresent = true;
        } else {
            mToTextView.setText(mTo);
            mPresentImageView.setVisibility(View.INVISIBLE);
            mIsPresent = false;
        }
    }

    private void init() {
        mFromTextView = (TextView)findViewById(R.id.hp_startdate_textview);
        mToTextView = (TextView)findViewById(R.id.hp_enddate_textview);
        mPresentImageView = (ImageView)findViewById(R.id.hp_present_imageview);

        mFromLayout = (LinearLayout)findViewById(R.id.hp_startdate_linearlayout);
        mFromLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the date shown in the text view, not on the value passed in.
                mFrom = mFromTextView.getText().toString();
                showDatePicker(TAG_FROM, mFrom);
            }
        });
        mToLayout = (LinearLayout)findViewById(R.id.hp_enddate_linearlayout);
        mToLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTo = mToTextView.getText().toString();
                showDatePicker(TAG_TO, mTo);
            }
        });

        mPresentLayout = (LinearLayout)findViewById(R.id.hp_present_linearlayout);
        mPresentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning present on clears the end date. Turning it off does not bring the old
                // date back, so saving then asks for a new end date.
                mIsPresent = !mIsPresent;
                if (mIsPresent == true){
                    mPresent = "true";
                    mTo = "";
                    mToTextView.setText(mTo);
                    mPresentImageView.setVisibility(View.VISIBLE);
                } else {
                    mPresent = "false";
                    mPresentImageView.setVisibility(View.INVISIBLE);
                }

            }
        });

        mSaveButton = (Button)findViewById(R.id.hp_save_button);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values come from the text views, so the latest picker choice is used.
                mFrom = mFromTextView.getText().toString().trim();
                mTo = mToTextView.getText().toString().trim();


                if (mFrom == null || mFrom.length() == 0){
                    showTipsDialog(EmploymentHistoryPeriodActivity.this, "Please choose Start Date");
                    return;
                }

                // The end date is checked only for a period that is not present; a present period
                // is returned with the empty mTo.
                if (mIsPresent == false) {
                    if (mTo == null || mTo.length() == 0) {
                        showTipsDialog(EmploymentHistoryPeriodActivity.this, "Please choose end Date");
                        return;
                    }

                    // Dates are shown as DD/MM/YYYY by the picker
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        Date fromDate = sdf.parse(mFrom);
                        Calendar fromCalendar = Calendar.getInstance();
                        fromCalendar.setTime(fromDate);

                        Date toDate = sdf.parse(mTo);
                        Calendar toCalendar = Calendar.getInstance();
                        toCalendar.setTime(toDate);
                        // Equal dates pass, since only an end date strictly before the start is
                        // refused.
                        if (toCalendar.compareTo(fromCalendar) < 0){
                            showTipsDialog(EmploymentHistoryPeriodActivity.this, "End date must be later than start date.");
                            return;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                Bundle data = new Bundle();
                data.putString("from", mFrom);
                data.putString("to", mTo);
                data.putString("present", mPresent);

                Intent intent = new Intent();
                intent.putExtras(data);
                // The period is returned to the caller as the same three string extras it was
                // opened with.
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);

            }
        });
    }

    private void showDatePicker(final int tag, String date) {
        SelectDateTools selectDateTools = new SelectDateTools();
        String dates[] = date.split("/");
        Calendar calendar = Calendar.getInstance();
        // A value that does not split into three parts, or the "DD/MM/YYYY" text, opens the picker
        // on the current date.
        if (dates == null || dates.length != 3 || date.equals("DD/MM/YYYY")) {
            calendar = Calendar.getInstance();
        } else {
            int year = Integer.parseInt(dates[2]);
            // The month is made zero-based: "15/03/2020" gives day 15, month index 2.
            int month = Integer.parseInt(dates[1]) - 1;
            int day = Integer.parseInt(dates[0]);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
        }

        // The tag is passed to the dialog so the result callbacks know which field to fill.
        selectDateTools.createCustomDialog(EmploymentHistoryPeriodActivity.this, EmploymentHistoryPeriodActivity.this, calendar, R.style.CustomDialogNew, tag, true);

    }
    @Override
    public void selectDateResultEmpty(Calendar c, int tag){
        // Clears the field the picker was opened for.
        (tag == TAG_FROM ? mFromTextView : mToTextView).setText("");
    }
    @Override
    public void selectDateResult(Calendar c, int tag){
        // Day and month are zero-padded and the month is made one-based: day 5 with MONTH 2 in
        // 2020 gives "05/03/2020", the dd/MM/yyyy form the save check parses.
        DecimalFormat df = new DecimalFormat("00");
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int date = c.get(Calendar.DAY_OF_MONTH);
        String sdate = df.format(date) + "/" + df.format(month + 1) + "/" + year;

        if (tag == TAG_FROM){
            mFromTextView.setText(sdate);
        } else {
            mToTextView.setText(sdate);

            // Choosing an end date turns present off and hides its icon.
            mIsPresent = false;
            mPresent = "false";
            mPresentImageView.setVisibility(View.INVISIBLE);

        }
    }
}
