package com.priviria.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.priviria.android.R;
import com.priviria.android.ui.activity.JobDetailActivity;
import com.priviria.android.ui.activity.JobListActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class JobListTest extends JobsTest {

    @Test
    public void resultsByDateNextPageSaveRefreshAndDetail() throws Exception {
        JobListActivity activity = search("keyword", "wanted").get();
        ListView list = activity.findViewById(R.id.item_listview);
        waitFor("the first page", () -> list.getCount() > 1);
        List<String> page = shown(list);
        assertEquals(20, jobs(list));
        List<String> dates = dates(page);
        assertEquals(Arrays.asList("-- 12/12/2026", "-- 11/12/2026", "-- 10/12/2026"), dates.subList(dates.size() - 3, dates.size()));
        assertEquals("Delivery Driver", page.get(page.indexOf("-- 11/12/2026") + 1));

        scrollToEnd(list);
        waitFor("the next page", () -> jobs(list) == 40);
        assertTrue(shown(list).contains("-- 08/12/2026"));

        int teller = page.indexOf("Bank Teller");
        saveAsGuest(list, teller);
        assertTrue(saved("J1001"));

        // a refresh starts again from the first page, now with the member's saved jobs starred
        pull(list);
        waitFor("the refreshed list", () -> jobs(list) == 20);
        assertEquals(page, shown(list));
        assertTrue(starred(list, page.indexOf("Part-time Delivery Driver")));

        tapRow(list, teller);
        Intent detail = startedIntent();
        assertEquals(JobDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(0, detail.getIntExtra("from", -1));
    }

    @Test
    public void noJobsFoundAndARefusedSave() throws Exception {
        search("keyword", "astronaut");
        confirmDialog("No jobs found.");

        JobListActivity activity = search("keyword", "Teller").get();
        ListView list = activity.findViewById(R.id.item_listview);
        waitFor("the results", () -> list.getCount() > 1);
        logInFromTitleBar(activity);
        member().put("Token", "expired");
        tapStar(list, 1);
        confirmDialog("Please log in again.");
        assertFalse(starred(list, 1));
        assertFalse(saved("J1001"));
    }
}
