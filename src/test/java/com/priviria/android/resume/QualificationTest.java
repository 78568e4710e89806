/*
 * Tests the Professional Qualification list, reached as row 1 of Education and Qualification. It
 * covers adding, editing and deleting entries, and how the list and detail screens behave when the
 * backend refuses a reload, an update or the period entered. Backend answers for a path are
 * replaced with StandInServer.override to produce the refusals.
 */
package com.priviria.android.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.ListView;

import com.priviria.android.R;
import com.priviria.android.ui.activity.ProfessionalQualificationDetailActivity;
import com.priviria.android.ui.activity.ProfessionalQualificationListActivity;

import org.junit.Test;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import backend.StandInServer;

public class QualificationTest extends ResumeTest {

    @Test
    public void listAddEditDelete() throws Exception {
        // The seeded list has one entry, dated 2016.
        ProfessionalQualificationListActivity list = openEducation(1, ProfessionalQualificationListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.pqlist_listview);
        waitForRows(rows, 1);
        assertEquals("Certified Public Accountant", text(rows.getChildAt(0), R.id.pqlist_name_textView));
        assertEquals("2016", text(rows.getChildAt(0), R.id.pqlist_date_textView));

        ProfessionalQualificationDetailActivity add = add(list, ProfessionalQualificationDetailActivity.class);
        type(add, R.id.pqd_period_edittext, "2019");
        type(add, R.id.pqd_description_edittext, "Chartered Financial Analyst");
        save(list, add);
        waitForRows(rows, 2);
        // The new entry is appended at index 1, with the period kept as the text typed.
        assertEquals("2019|Chartered Financial Analyst", fields(backendList("Qualifications").getJSONObject(1),
                "Period", "Description"));

        ProfessionalQualificationDetailActivity edit = openRow(rows, 1, ProfessionalQualificationDetailActivity.class);
        assertEquals("2019", text(edit, R.id.pqd_period_edittext));
        type(edit, R.id.pqd_description_edittext, "CFA Charterholder");
        save(list, edit);
        waitFor("the edited row", () -> text(rows.getChildAt(1), R.id.pqlist_name_textView).equals("CFA Charterholder"));

        deleteRow(rows, 0, R.id.pqlist_delete_framelayout);
        waitForRows(rows, 1);
        assertEquals("CFA Charterholder", text(rows.getChildAt(0), R.id.pqlist_name_textView));
        assertEquals(1, backendList("Qualifications").length());
    }

    @Test
    public void aReloadRefusedByTheBackendKeepsTheRows() {
        ProfessionalQualificationListActivity list = openEducation(1, ProfessionalQualificationListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.pqlist_listview);
        waitForRows(rows, 1);
        ProfessionalQualificationDetailActivity edit = openRow(rows, 0, ProfessionalQualificationDetailActivity.class);
        // From here every list reload answers Status 1, a refusal, so the save goes through but
        // the reload after it fails.
        StandInServer.override("/api/users/view/qualification", r -> "{\"Status\":1,\"Body\":\"x\"}");
        save(list, edit);
        waitForDialog("Network Error");
        // The refused reload keeps the one row, and that row can still be opened.
        assertEquals(1, rows.getChildCount());
        openRow(rows, 0, ProfessionalQualificationDetailActivity.class);
    }

    @Test
    public void aReloadStillRetriesAfterEarlierRefusalsWereMadeGood() {
        AtomicInteger refusals = new AtomicInteger(4);
        // getAndDecrement returns the count before lowering it, so with 4 the first four reloads
        // are refused (4, 3, 2, 1) and the fifth gets the list.
        StandInServer.override("/api/users/view/qualification", r -> refusals.getAndDecrement() > 0
                ? StandInServer.fail(1, "x") : StandInServer.ok(backendList("Qualifications")));
        ProfessionalQualificationListActivity list = openEducation(1, ProfessionalQualificationListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.pqlist_listview);
        waitForRows(rows, 1); // after four refused tries
        // One more refusal: the reload after the save fails once, then answers with the list, and
        // the edited name must show.
        refusals.set(1);
        ProfessionalQualificationDetailActivity edit = openRow(rows, 0, ProfessionalQualificationDetailActivity.class);
        type(edit, R.id.pqd_description_edittext, "CPA Australia");
        save(list, edit);
        waitFor("the edited row", () -> text(rows.getChildAt(0), R.id.pqlist_name_textView).equals("CPA Australia"));
    }

    @Test
    public void yearFrom1900ToThisYearOnlyAndAnEntryGoneOrAnUnreadableReplyIsRefused() throws Exception {
        ProfessionalQualificationListActivity list = openEducation(1, ProfessionalQualificationListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.pqlist_listview);
        waitForRows(rows, 1);
        ProfessionalQualificationDetailActivity edit = openRow(rows, 0, ProfessionalQualificationDetailActivity.class);
        EditText period = (EditText) edit.findViewById(R.id.pqd_period_edittext);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Refused periods: below 1900, next year, a non-digit, and a five-character year with a
        // leading zero.
        for (String refused : new String[] {"1899", String.valueOf(year + 1), "20a6", "02016"}) {
            period.setText(refused);
            edit.findViewById(R.id.titlebar_login_textview).performClick();
            // The refused text is the assertion message, so a failure names the input that slipped
            // through; the expected message begins with a space.
            assertEquals(refused, " Period must be between 1900 and " + year, dialogMessage());
        }

        // Removing the entry at the backend makes the next update refused, though 1900 passes the
        // local check.
        backendList("Qualifications").remove(0); // deleted meanwhile
        period.setText("1900");
        edit.findViewById(R.id.titlebar_login_textview).performClick();
        waitFor("the refusal", () -> "The entry no longer exists.".equals(dialogMessage()));
        // A refused save leaves the detail screen open.
        assertFalse(edit.isFinishing());

        // An update answer that is not JSON shows Save failed.
        StandInServer.override("/api/users/update/qualification/.*", r -> "not json");
        edit.findViewById(R.id.titlebar_login_textview).performClick();
        waitForDialog("Save failed.");
        assertFalse(edit.isFinishing());
    }
}
