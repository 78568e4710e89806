/*
 * Orders job list sections by their dd/MM/yyyy date, newest first. A section with no date is
 * placed one day after now, and one whose date fails to parse stays at now.
 */
package com.priviria.android.bean;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

public class ComparatorJobListSectionBean implements Comparator<JobListSectionBean> {

    @Override
    public int compare(JobListSectionBean lhs, JobListSectionBean rhs) {

        // Both calendars start at the current time, so a section without a date is placed one day
        // ahead and sorts before every section dated up to today.
        Calendar calendar = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        Log.d("hlj", " Compare date=" + lhs.getDate());
        if (lhs.getDate() == null) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        } else {
            // A new formatter is built on each call and parses with the default locale and time
            // zone.
            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            Date date = null;
            try {
                // A date that will not parse leaves date null and the section at now.
                date = formatter.parse(lhs.getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) calendar.setTime(date);

        }

        if (rhs.getDate() == null) {
            calendar2.add(Calendar.DAY_OF_YEAR, 1);
        } else {
            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            Date date = null;
            try {
                date = formatter.parse(rhs.getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) calendar2.setTime(date);
        }
        // Comparing rhs to lhs reverses the natural order: if lhs is dated the 1st and rhs the 5th
        // of the same month, calendar2 is later, the result is positive, and rhs sorts first.
        return calendar2.compareTo(calendar);
    }

}
