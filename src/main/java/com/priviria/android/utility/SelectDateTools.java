/*
 * Builds a dialog of three number pickers seeded from calendar and returns it already showing. The
 * month and year pickers share one listener that resizes the day column to the chosen month. OK
 * works on a clone, sets year, month and day from the pickers and clamps the day, so the caller's
 * calendar is not changed.
 */
package com.priviria.android.utility;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import com.priviria.android.R;
import com.priviria.android.ui.activity.BaseActivity;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * A day / month / year picker dialog. OK hands the chosen date to callback.selectDateResult, Clear
 * hands the starting date to callback.selectDateResultEmpty; both close the dialog and pass tag on.
 */
public class SelectDateTools {

	private static final int MIN_YEAR = 1900;
	private static final int YEARS_AHEAD = 10;

	/** showDay false hides the day column; the chosen date is then the 1st of the month. */
	public Dialog createCustomDialog(Activity context, final BaseActivity callback, final Calendar calendar,
			int theme, final int tag, final boolean showDay) {
		final Dialog dialog = new Dialog(context, theme);
		dialog.setContentView(R.layout.dialog_selectdate);

		final NumberPicker dayPicker = (NumberPicker) dialog.findViewById(R.id.date_day_picker);
		final NumberPicker monthPicker = (NumberPicker) dialog.findViewById(R.id.date_month_picker);
		final NumberPicker yearPicker = (NumberPicker) dialog.findViewById(R.id.date_year_picker);

		int year = calendar.get(Calendar.YEAR);
		// The upper bound is ten years past the current year, raised to the starting year when
		// that lies further out, so the starting value fits the range.
		int maxYear = Math.max(Calendar.getInstance().get(Calendar.YEAR) + YEARS_AHEAD, year);
		// The lower bound is 1900 unless the starting year is earlier, for the same reason.
		yearPicker.setMinValue(Math.min(MIN_YEAR, year));
		yearPicker.setMaxValue(maxYear);
		yearPicker.setValue(year);
		yearPicker.setWrapSelectorWheel(false);
		yearPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		String[] months = new String[12];
		// English short names keep the labels the same on every device; only the first 12 are
		// copied because getShortMonths returns a 13th entry.
		System.arraycopy(new DateFormatSymbols(Locale.ENGLISH).getShortMonths(), 0, months, 0, 12);
		monthPicker.setMinValue(1);
		monthPicker.setMaxValue(12);
		monthPicker.setDisplayedValues(months);
		// Calendar.MONTH counts from 0 and the picker from 1, so January is 0 in the calendar and
		// 1 here.
		monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
		monthPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		dayPicker.setMinValue(1);
		dayPicker.setMaxValue(daysInMonth(yearPicker.getValue(), monthPicker.getValue()));
		dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
		dayPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		dayPicker.setVisibility(showDay ? View.VISIBLE : View.GONE);

		// the day column follows the length of the chosen month
		NumberPicker.OnValueChangeListener monthChanged = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Reads both pickers rather than newVal because the same listener serves month and
				// year; February gives 29 in a leap year, otherwise 28.
				dayPicker.setMaxValue(daysInMonth(yearPicker.getValue(), monthPicker.getValue()));
			}
		};
		monthPicker.setOnValueChangedListener(monthChanged);
		yearPicker.setOnValueChangedListener(monthChanged);

		Button okButton = (Button) dialog.findViewById(R.id.date_ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar chosen = (Calendar) calendar.clone();
				// The day goes to 1 before year and month change, so a starting day such as 31
				// cannot roll a February date into March.
				chosen.set(Calendar.DAY_OF_MONTH, 1);
				chosen.set(Calendar.YEAR, yearPicker.getValue());
				chosen.set(Calendar.MONTH, monthPicker.getValue() - 1);
				if (showDay) {
					// Clamps a day above the month's length, for example 31 in April becomes 30.
					chosen.set(Calendar.DAY_OF_MONTH,
							Math.min(dayPicker.getValue(), chosen.getActualMaximum(Calendar.DAY_OF_MONTH)));
				}
				dialog.dismiss();
				callback.selectDateResult(chosen, tag);
			}
		});

		Button clearButton = (Button) dialog.findViewById(R.id.date_clear_button);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callback.selectDateResultEmpty(calendar, tag);
			}
		});

		dialog.show();
		return dialog;
	}

	private static int daysInMonth(int year, int month) {
		// clear() drops the current time, so only the given year, the month and day 1 decide the
		// result; month is 1-based, as in the month picker.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
