/*
 * Exercises the job detail screen, reached from the search results and from the hot jobs tab
 * through the JobsTest helpers. Detail pages sit in a ViewPager. Each page shows the title, the
 * company and a document holding the description, which the requirements segment switches. Each
 * page also offers save, other jobs of the company and share. Paging to the last job of a loaded
 * page fetches the next page, which the result list then shows too. The Apply button opens a
 * dialog with Apply Now, Call and Whatsapp for a guest; for a member, a job with no phone number
 * goes straight to the account application.
 */
package com.priviria.android.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.priviria.android.R;
import com.priviria.android.ui.activity.EmailApplicationActivity;
import com.priviria.android.ui.activity.JobDetailActivity;
import com.priviria.android.ui.activity.JobListActivity;
import com.priviria.android.ui.activity.MainActivity;
import com.priviria.android.ui.activity.NewApplicationActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class JobDetailTest extends JobsTest {

    /** Taps Apply and the choice of its dialog; returns what that started. */
    static Intent apply(JobDetailActivity detail, int choice) {
        // startedIntent returns whatever the chosen item started; for Call without the permission
        // that is the permission request, not a call.
        detail.findViewById(R.id.titlebar_apply_textview).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        return startedIntent();
    }

    @Test
    public void detailFromTheResultList() throws Exception {
        ActivityController<JobListActivity> results = search("keyword", "wanted");
        ListView list = results.get().findViewById(R.id.item_listview);
        // The row count includes the footer row, so more than one row means results have arrived.
        waitFor("the results", () -> list.getCount() > 1);
        // shown lists the row texts, date headers included, so an index into it is a row position
        // usable with tapRow.
        tapRow(list, shown(list).indexOf("Bank Teller"));
        JobDetailActivity detail = openStarted(JobDetailActivity.class);
        ViewPager pager = detail.findViewById(R.id.item_viewpager);

        View page = page(detail);
        assertEquals("Bank Teller", text(page, R.id.detail_jobtitle_textview));
        assertEquals("Harbour Bank", text(page, R.id.detail_company_textview));
        // The description is loaded after the page opens, so it is awaited before the requirements
        // segment is tried.
        waitFor("the job's description", () -> document(page).contains("Duties: daily operations, reports (weekly, monthly) and team support [shift work]."));
        page.findViewById(R.id.detail_seg_requirements).performClick();
        assertTrue(document(page).contains("<td>Diploma</td>"));
        assertTrue(document(page).contains("<td>Job Nature:</td><td>Teaching</td>"));

        // a guest's save: the login comes first, then the save
        page.findViewById(R.id.detail_save_imageview).performClick();
        logInFor(detail);
        confirmDialog("The job has been saved to your clipboard.");
        // A successful save switches the save button to the "on" drawable.
        assertEquals(R.drawable.btn_save_job_on_56x56,
                shadowOf(((ImageView) page.findViewById(R.id.detail_save_imageview)).getDrawable()).getCreatedFromResId());
        assertTrue(saved("J1001"));

        page.findViewById(R.id.detail_more_imageview).performClick();
        page.findViewById(R.id.detail_otherjob_textview).performClick();
        Intent other = startedIntent();
        assertEquals(JobListActivity.class.getName(), other.getComponent().getClassName());
        // Other jobs opens the result list searching only by the job's company, C01.
        assertEquals(Collections.singletonMap("company", "C01"), other.getSerializableExtra("searchcondition"));

        page.findViewById(R.id.detail_share_textview).performClick();
        Intent share = startedIntent();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("Bank Teller\nHarbour Bank\nRef: J1001"));

        // Page 3 holds the Part-time Delivery Driver.
        pager.setCurrentItem(3);
        assertEquals("Part-time Delivery Driver", text(page(detail), R.id.detail_jobtitle_textview));

        // the last job of the page brings the next page, and the list shows it too and goes on after it
        pager.setCurrentItem(19);
        // Page 19 is the last of the first 20 jobs; reaching it loads the second page, so the
        // pager holds 40.
        waitFor("the next page", () -> pager.getAdapter().getCount() == 40);
        // Pausing and resuming the result list makes it show the 40 jobs the detail loaded, and
        // scrolling on then brings the third page, 60.
        results.pause().resume();
        assertEquals(40, jobs(list));
        scrollToEnd(list);
        waitFor("the third page", () -> jobs(list) == 60);
        List<String> dates = dates(shown(list)); // the priority jobs' date, today, may come first
        // The last eight date headers run from newest to oldest; 05/12 and 06/12 have no header
        // because no job in the results carries those dates.
        assertEquals(Arrays.asList("-- 12/12/2026", "-- 11/12/2026", "-- 10/12/2026", "-- 09/12/2026", "-- 08/12/2026",
                "-- 07/12/2026", "-- 04/12/2026", "-- 03/12/2026"), dates.subList(dates.size() - 8, dates.size()));
    }

    @Test
    public void applyCallAndWhatsAppOfAHotJob() throws Exception {
        ListView hot = tab(R.id.main_tab_hotjobs, 1);
        tapRow(hot, 0);
        JobDetailActivity detail = openStarted(JobDetailActivity.class);
        View page = page(detail);
        waitFor("the job's details", () -> !document(page).isEmpty());
        page.findViewById(R.id.detail_seg_requirements).performClick();
        assertTrue(document(page).contains("<td>Diploma</td>"));

        // a guest applies with the form
        Intent form = apply(detail, 0);
        // The dialog items are read after the tap, confirming the guest's three choices; Apply Now
        // passes the ref, salary and location to the email form.
        assertArrayEquals(new CharSequence[] {"Apply Now", "Call", "Whatsapp"}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        assertEquals(EmailApplicationActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("J1001", form.getStringExtra("jobref"));
        assertEquals("HK$13,000 - HK$19,000", form.getStringExtra("jobsalary"));
        assertEquals("Kwun Tong", form.getStringExtra("joblocation"));

        // Call asks for the permission first
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, apply(detail, 1).getAction());
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE}, shadowOf(detail).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent call = apply(detail, 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:23100001", call.getDataString());

        Intent whatsApp = apply(detail, 2);
        assertEquals("com.whatsapp", whatsApp.getPackage());
        // WhatsApp is opened through its send URL with the job's number and an empty text.
        assertEquals("http://api.whatsapp.com/send?phone=85294200001&text=", whatsApp.getDataString());

        // a member applies with the account; a job without a phone number goes there at once
        logInFromTitleBar((MainActivity) hot.getContext());
        tapRow(hot, 1);
        JobDetailActivity second = openStarted(JobDetailActivity.class);
        waitFor("the job's details", () -> !document(page(second)).isEmpty());
        // J1006 has no phone number, so for the member, Apply starts the account application at
        // once, without the dialog.
        second.findViewById(R.id.titlebar_apply_textview).performClick();
        Intent account = startedIntent();
        assertEquals(NewApplicationActivity.class.getName(), account.getComponent().getClassName());
        assertEquals("J1006", account.getStringExtra("jobref"));
    }
}
