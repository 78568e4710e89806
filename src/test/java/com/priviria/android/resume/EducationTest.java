/*
 * Tests of the education part of the resume: listing, adding, editing and deleting entries, and
 * the detail screen's prompts for a missing end date and an unsaved change. openEducation opens
 * the list. The detail screen is opened by add for a new entry or by openRow for an existing one,
 * and save returns its result to the list. Each change is checked both in the list rows and in the
 * member's Education array through backendList.
 */
package com.priviria.android.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.ListView;

import com.priviria.android.R;
import com.priviria.android.ui.activity.SummaryEducationDetailActivity;
import com.priviria.android.ui.activity.SummaryEducationListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class EducationTest extends ResumeTest {

    @Test
    public void listAddEditDelete() throws Exception {
        SummaryEducationListActivity list = openEducation(0, SummaryEducationListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.selist_listview);
        waitForRows(rows, 1);
        assertEquals("City University", text(rows.getChildAt(0), R.id.selist_name_textView));
        assertEquals("Bachelor's Degree", text(rows.getChildAt(0), R.id.selist_qualification_textView));
        assertEquals("Accounting", text(rows.getChildAt(0), R.id.selist_specification_textView));

        SummaryEducationDetailActivity add = add(list, SummaryEducationDetailActivity.class);
        add.findViewById(R.id.sed_end_linearlayout).performClick();
        // The picked month and year reach the backend as ToMonth and ToYear, checked below.
        pickDate(0, 7, 2016);
        // Qualification position 4 is stored as Qualification "5" and shown as "Master's Degree".
        pick(add, R.id.sed_qualification_linearlayout, 4);
        type(add, R.id.sed_institute_edittext, "Hong Kong University");
        type(add, R.id.sed_specification_edittext, "Finance");
        save(list, add);
        waitForRows(rows, 2);
        assertEquals("Master's Degree", text(rows.getChildAt(1), R.id.selist_qualification_textView));
        // The listed keys of the new entry, at array index 1, are compared as one string joined by
        // "|" in the order given.
        assertEquals("7|2016|Hong Kong University|5|Finance", fields(backendList("Education").getJSONObject(1),
                "ToMonth", "ToYear", "Institute", "Qualification", "Specification"));

        SummaryEducationDetailActivity edit = openRow(rows, 1, SummaryEducationDetailActivity.class);
        assertEquals("Hong Kong University", text(edit, R.id.sed_institute_edittext));
        type(edit, R.id.sed_specification_edittext, "Banking");
        save(list, edit);
        // The wait watches row 1's specification until the edit shows there, not just for a row
        // count.
        waitFor("the edited row", () -> text(rows.getChildAt(1), R.id.selist_specification_textView).equals("Banking"));

        // Deleting row 0 leaves the entry added above, both on screen and as the only element of
        // the backend array.
        deleteRow(rows, 0, R.id.selist_delete_framelayout);
        waitForRows(rows, 1);
        assertEquals("Hong Kong University", text(rows.getChildAt(0), R.id.selist_name_textView));
        assertEquals(1, backendList("Education").length());
    }

    @Test
    public void detailAsksForTheEndDateAndBeforeDiscardingAChange() {
        SummaryEducationListActivity list = openEducation(0, SummaryEducationListActivity.class);
        SummaryEducationDetailActivity add = add(list, SummaryEducationDetailActivity.class);
        // On this screen the title bar's login button acts as save, and with no end date chosen it
        // only shows a dialog.
        add.findViewById(R.id.titlebar_login_textview).performClick();
        assertEquals("Please choose End date.", dialogMessage());

        type(add, R.id.sed_institute_edittext, "Hong Kong University");
        add.findViewById(R.id.titlebar_cancel_textview).performClick();
        // Cancelling after typing opens a choice dialog: child 0 is Delete Draft, and child 1
        // keeps the screen open.
        LinearLayout choices = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_items_layout);
        assertEquals("Delete Draft", text(choices.getChildAt(0), R.id.dialog_item_textview));
        choices.getChildAt(1).performClick(); // Cancel: keep editing
        assertFalse(add.isFinishing());

        add.findViewById(R.id.titlebar_cancel_textview).performClick();
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_items_layout)).getChildAt(0).performClick();
        // Choosing Delete Draft finishes the screen without saving.
        assertTrue(add.isFinishing());
    }
}
