/*
 * Drives the Employment History list, its detail screen and the period screen as a member would,
 * then checks both the screens and the backend's Employment list. Each test opens row 2 of My
 * Resume and adds or opens an entry. A finished screen's result reaches the screen that started it
 * only through returnResult, which is called before the caller is checked. Period dates are set
 * through the shared date dialog.
 */
package com.priviria.android.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.priviria.android.R;
import com.priviria.android.ui.activity.EmploymentHistoryDetailActivity;
import com.priviria.android.ui.activity.EmploymentHistoryListActivity;
import com.priviria.android.ui.activity.EmploymentHistoryPeriodActivity;
import com.priviria.android.ui.activity.LoginActivity;

import org.junit.Test;

public class EmploymentTest extends ResumeTest {

    /** The period screen, from the detail's period row. */
    private static EmploymentHistoryPeriodActivity openPeriod(EmploymentHistoryDetailActivity detail) {
        detail.findViewById(R.id.ehd_period_linearlayout).performClick();
        return openStarted(EmploymentHistoryPeriodActivity.class);
    }

    /**
     * Taps the start or end date row to bring up the date dialog, then sets it; day and month are
     * one-based as shown, so 28, 2, 2022 reads back as 28/02/2022.
     */
    private static void pickPeriodDate(EmploymentHistoryPeriodActivity period, int rowId, int day, int month, int year) {
        period.findViewById(rowId).performClick();
        pickDate(day, month, year);
    }

    @Test
    public void listAddEditDelete() throws Exception {
        EmploymentHistoryListActivity list = openSection(2, EmploymentHistoryListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.ehlist_listview);
        // The list loads after the screen opens, so rows are counted only after waiting; the
        // seeded list gives two entries, and the later one ends at Present.
        waitForRows(rows, 2);
        assertEquals("Harbour Bank", text(rows.getChildAt(0), R.id.ehlist_company_textView));
        assertEquals("31/08/2018", text(rows.getChildAt(0), R.id.ehlist_todate_textView));
        assertEquals("Present", text(rows.getChildAt(1), R.id.ehlist_todate_textView));

        EmploymentHistoryDetailActivity add = add(list, EmploymentHistoryDetailActivity.class);
        type(add, R.id.ehd_company_edittext, "Peak Logistics Ltd");
        type(add, R.id.ehd_title_edittext, "Finance Manager");
        EmploymentHistoryPeriodActivity period = openPeriod(add);
        pickPeriodDate(period, R.id.hp_startdate_linearlayout, 1, 3, 2020);
        pickPeriodDate(period, R.id.hp_enddate_linearlayout, 28, 2, 2022);
        period.findViewById(R.id.hp_save_button).performClick();
        // Without handing the period screen's result back, the period text checked below would
        // stay unset.
        returnResult(add, period);
        assertEquals("from 01/03/2020 to 28/02/2022", text(add, R.id.ehd_period_selected_textview));
        // Picker positions are zero-based while the backend stores codes one higher: position 6 is
        // saved as Industry 7 and position 3 as JobNature 4.
        pick(add, R.id.ehd_industry_linearlayout, 6);
        pick(add, R.id.ehd_jobfunction_linearlayout, 3);
        assertEquals("Logistics", text(add, R.id.ehd_industry_selected_textview));
        type(add, R.id.ehd_duty_edittext, "Ran the finance team.");
        save(list, add);
        waitForRows(rows, 3);
        // The new entry is appended after the two seeded ones, at index 2, and having an end date
        // makes Now false.
        assertEquals("Peak Logistics Ltd|Finance Manager|01/03/2020|28/02/2022|false|7|4|Ran the finance team.",
                fields(backendList("Employment").getJSONObject(2), "Company", "Title", "From", "To", "Now", "Industry",
                        "JobNature", "Duty"));

        EmploymentHistoryDetailActivity edit = openRow(rows, 1, EmploymentHistoryDetailActivity.class);
        // The detail fills in after its load, so the test waits for a loaded field before reading
        // the period.
        waitFor("the entry", () -> text(edit, R.id.ehd_jobfunction_selected_textview).equals("Management"));
        assertEquals("from 01/09/2018 to present", text(edit, R.id.ehd_period_selected_textview));
        type(edit, R.id.ehd_title_edittext, "Senior Accountant");
        save(list, edit);
        waitFor("the edited row", () -> text(rows.getChildAt(1), R.id.ehlist_title_textView).equals("Senior Accountant"));
        // Changing only the title keeps the entry open-ended, so Now stays true.
        assertEquals("true", backendList("Employment").getJSONObject(1).getString("Now"));

        deleteRow(rows, 0, R.id.ehlist_delete_framelayout);
        waitForRows(rows, 2);
        assertEquals("Kowloon Tech (HK) Ltd", text(rows.getChildAt(0), R.id.ehlist_company_textView));
        assertEquals(2, backendList("Employment").length());
    }

    @Test
    public void periodRefusesAnEndBeforeTheStartAndTakesPresent() {
        EmploymentHistoryListActivity list = openSection(2, EmploymentHistoryListActivity.class);
        EmploymentHistoryDetailActivity add = add(list, EmploymentHistoryDetailActivity.class);
        EmploymentHistoryPeriodActivity period = openPeriod(add);
        // An end two years before the start must be refused on Save: a dialog shows and the period
        // screen stays open.
        pickPeriodDate(period, R.id.hp_startdate_linearlayout, 1, 3, 2022);
        pickPeriodDate(period, R.id.hp_enddate_linearlayout, 1, 3, 2020);
        period.findViewById(R.id.hp_save_button).performClick();
        assertEquals("End date must be later than start date.", dialogMessage());
        assertFalse(period.isFinishing());

        // Choosing Present empties the end date, so the next save succeeds and the detail reads
        // "to present".
        period.findViewById(R.id.hp_present_linearlayout).performClick();
        assertEquals("", text(period, R.id.hp_enddate_textview));
        period.findViewById(R.id.hp_save_button).performClick();
        returnResult(add, period);
        assertEquals("from 01/03/2022 to present", text(add, R.id.ehd_period_selected_textview));
    }

    @Test
    public void aRefusedDeleteSendsTheMemberToLogin() throws Exception {
        EmploymentHistoryListActivity list = openSection(2, EmploymentHistoryListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.ehlist_listview);
        waitForRows(rows, 2);
        // Without a token the backend treats the member as logged out, so the next delete is
        // refused.
        member().remove("Token"); // the login ended at the backend
        deleteRow(rows, 0, R.id.ehlist_delete_framelayout);
        waitFor("the refusal", () -> "Please log in again.".equals(dialogMessage()));
        // The refused delete closes the list and starts Login, and the backend still holds both
        // entries.
        assertTrue(list.isFinishing());
        openStarted(LoginActivity.class);
        assertEquals(2, backendList("Employment").length());
    }
}
