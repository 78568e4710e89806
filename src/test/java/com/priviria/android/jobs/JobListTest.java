/*
 * Exercises the search result list. Results come twenty to a page under date headers, with a
 * footer row that loads the next page when the end is reached, and a page given up after failures
 * is asked for again on the next scroll. A pull refresh reloads from the first page with the
 * member's saved jobs starred, and tapping a row opens the detail. Further tests cover a keyword
 * containing "&", a date outside day/month/year format, an empty result, and a save refused
 * because the token expired.
 */
package com.priviria.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.priviria.android.R;
import com.priviria.android.ui.activity.JobDetailActivity;
import com.priviria.android.ui.activity.JobListActivity;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import backend.StandInServer;

public class JobListTest extends JobsTest {

    @Test
    public void resultsByDateNextPageSaveRefreshAndDetail() throws Exception {
        JobListActivity activity = search("keyword", "wanted").get();
        ListView list = activity.findViewById(R.id.item_listview);
        waitFor("the first page", () -> list.getCount() > 1);
        List<String> page = shown(list);
        // jobs counts job rows only, 20 for the first page, while getCount also includes the
        // headers and the footer.
        assertEquals(20, jobs(list));
        List<String> dates = dates(page);
        assertEquals(Arrays.asList("-- 12/12/2026", "-- 11/12/2026", "-- 10/12/2026"), dates.subList(dates.size() - 3, dates.size()));
        // The row right after a date header is the first job of that date.
        assertEquals("Delivery Driver", page.get(page.indexOf("-- 11/12/2026") + 1));

        // a next page given up after five failures is the one the next end asks for
        StandInServer.override("/api/jobs/search", r -> { throw new IOException("server error"); });
        scrollToEnd(list);
        // Once the list gives up, the footer row is hidden, which is the sign waited for here.
        waitFor("the given-up page", () -> row(list, list.getCount() - 1).getVisibility() == View.GONE);
        settle();
        // reset restores the normal answers, and the next scroll asks again for the page that was
        // given up, bringing the list to 40.
        StandInServer.reset();
        scrollToEnd(list);
        waitFor("the next page", () -> jobs(list) == 40);
        assertTrue(shown(list).contains("-- 08/12/2026"));

        int teller = page.indexOf("Bank Teller");
        // saveAsGuest logs in and then saves; saved checks on the server side that J1001 was kept.
        saveAsGuest(list, teller);
        assertTrue(saved("J1001"));

        // a refresh starts again from the first page, now with the member's saved jobs starred
        pull(list);
        waitFor("the refreshed list", () -> jobs(list) == 20);
        assertEquals(page, shown(list));
        // After the refresh, the job saved by the member shows starred; the job rows are in the
        // same order as before.
        assertTrue(starred(list, page.indexOf("Part-time Delivery Driver")));

        tapRow(list, list.getCount() - 1); // the footer opens nothing
        tapRow(list, teller);
        Intent detail = startedIntent();
        assertEquals(JobDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Rows of the search results open the detail with from 0.
        assertEquals(0, detail.getIntExtra("from", -1));
    }

    @Test
    public void aKeywordWithAnAmpersandAndAnOddDate() throws Exception {
        // the keyword goes as one value: "&" in it splits it no more
        ListView list = search("keyword", "Accounting & Co,Teller").get().findViewById(R.id.item_listview);
        waitFor("the results", () -> list.getCount() > 1);
        // Nine jobs match when the whole keyword is sent as one value.
        assertEquals(9, jobs(list));

        // a date not in day/month/year gets its own section
        String job = "{\"Title\":\"%s\",\"Id\":\"%s\",\"Company\":\"Harbour Bank\",\"Priority\":\"false\",\"Date\":\"%s\",\"Saved\":\"false\"}";
        StandInServer.override("/api/jobs/search", r -> "{\"Status\":0,\"Body\":[" + String.format(job, "Bank Teller", "J1001", "12/12/2026")
                + "," + String.format(job, "Cashier", "J1099", "2026-12-11") + "]}");
        ListView odd = search("keyword", "Teller").get().findViewById(R.id.item_listview);
        waitFor("the results", () -> odd.getCount() > 1);
        // Each date, in either format, heads its own section with its job beneath it.
        assertTrue(shown(odd).containsAll(Arrays.asList("-- 2026-12-11", "Cashier", "-- 12/12/2026", "Bank Teller")));
    }

    @Test
    public void noJobsFoundAndARefusedSave() throws Exception {
        search("keyword", "astronaut");
        // An empty result is reported in a dialog.
        confirmDialog("No jobs found.");

        JobListActivity activity = search("keyword", "Teller").get();
        ListView list = activity.findViewById(R.id.item_listview);
        waitFor("the results", () -> list.getCount() > 1);
        logInFromTitleBar(activity);
        // The token is replaced after the login, so the star is refused with a request to log in
        // again and neither the star nor the saved state changes.
        member().put("Token", "expired");
        tapStar(list, 1);
        confirmDialog("Please log in again.");
        assertFalse(starred(list, 1));
        assertFalse(saved("J1001"));
    }
}
