/*
 * Checks that My Resume and its Education and Qualification screen list their rows in a fixed
 * order, and that tapping each row starts the matching screen.
 */
package com.priviria.android.resume;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.priviria.android.R;
import com.priviria.android.ui.activity.EmploymentHistoryListActivity;
import com.priviria.android.ui.activity.MainEducationActivity;
import com.priviria.android.ui.activity.PersonalInfoActivity;
import com.priviria.android.ui.activity.ProfessionalQualificationListActivity;
import com.priviria.android.ui.activity.SkillsActivity;
import com.priviria.android.ui.activity.SummaryEducationListActivity;

import org.junit.Test;

public class MyResumeTest extends ResumeTest {

    @Test
    public void rowsOpenTheResumeSections() {
        Activity resume = openMyResume();
        assertOpens(resume, "Personal Details", PersonalInfoActivity.class, "Education and Qualification",
                MainEducationActivity.class, "Employment History", EmploymentHistoryListActivity.class, "Skills",
                SkillsActivity.class);
        // Row 1 of My Resume is Education and Qualification, whose own list has two rows.
        assertOpens(openSection(1, MainEducationActivity.class), "Summary of Education",
                SummaryEducationListActivity.class, "Professional Qualification", ProfessionalQualificationListActivity.class);
    }

    /** The screen's rows are the labels given, and a tap on each starts the screen given after it. */
    private static void assertOpens(Activity screen, Object... rowsAndScreens) {
        ListView rows = (ListView) screen.findViewById(R.id.item_listview);
        // The arguments alternate label and screen class, so eight arguments mean four rows.
        assertEquals(rowsAndScreens.length / 2, rows.getAdapter().getCount());
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            assertEquals(rowsAndScreens[2 * i], rows.getAdapter().getItem(i));
            // getNextStartedActivity takes each started intent off Robolectric's queue, so each
            // check sees only the screen the current row started.
            rows.performItemClick(null, i, i);
            assertEquals(((Class<?>) rowsAndScreens[2 * i + 1]).getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
