/*
 * Checks the main screen's job tabs. The hot jobs tab lists 13 jobs and refreshes with a new
 * request. The part-time tab pages twenty at a time up to 32 jobs, resets to the first page on
 * refresh, and shares its pages with the detail opened from it. Both tabs let a guest save a job
 * and open its detail.
 */
package com.priviria.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.priviria.android.R;
import com.priviria.android.ui.activity.JobDetailActivity;
import com.priviria.android.ui.activity.MainActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.StandInServer;

public class JobTabsTest extends JobsTest {

    @Test
    public void hotJobsListRefreshSaveAndDetail() throws Exception {
        ListView hot = tab(R.id.main_tab_hotjobs, 1);
        List<String> jobs = shown(hot);
        assertEquals(13, jobs.size());
        assertEquals("Bank Teller", jobs.get(0));

        // The log size taken before the pull lets the wait accept only a hot-list request made by
        // this refresh.
        int requests = StandInServer.log.size();
        pull(hot);
        waitFor("the refresh", () -> StandInServer.log.lastIndexOf("GET /api/jobs/list/hot") >= requests);

        saveAsGuest(hot, 1);
        assertTrue(saved("J1006"));

        tapRow(hot, 1);
        Intent detail = startedIntent();
        assertEquals(JobDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Rows of the hot tab open the detail with from 2 and the row's position.
        assertEquals(2, detail.getIntExtra("from", -1));
        assertEquals(1, detail.getIntExtra("position", -1));
    }

    @Test
    public void partTimeJobsPagesRefreshSaveAndDetail() throws Exception {
        // A controller keeps the main screen reachable so it can be paused and resumed later,
        // after the detail loads another page.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView partTime = tab(main.get(), R.id.main_tab_parttime, 2);
        List<String> page = shown(partTime);
        assertEquals(20, jobs(partTime));
        assertEquals("Part-time Delivery Driver", page.get(page.indexOf("-- 12/12/2026") + 1));

        scrollToEnd(partTime);
        // The second page holds 12 jobs, bringing the tab to 32.
        waitFor("the next page", () -> jobs(partTime) == 32);
        pull(partTime);
        waitFor("the refreshed list", () -> jobs(partTime) == 20);
        assertEquals(page, shown(partTime));

        int waiter = page.indexOf("Part-time Waiter / Waitress");
        saveAsGuest(partTime, waiter);
        assertTrue(saved("J1004"));

        tapRow(partTime, partTime.getCount() - 1); // the footer opens nothing
        tapRow(partTime, waiter);
        JobDetailActivity detail = openStarted(JobDetailActivity.class);
        assertEquals("Part-time Waiter / Waitress", text(page(detail), R.id.detail_jobtitle_textview));

        // the detail pages on in the tab's list: back on the tab, its end asks for no page twice
        ViewPager pager = detail.findViewById(R.id.item_viewpager);
        pager.setCurrentItem(19);
        waitFor("the next page", () -> pager.getAdapter().getCount() == 32);
        // Resuming the main screen makes the tab show the 32 jobs the detail loaded.
        main.pause().resume();
        assertEquals(32, jobs(partTime));
        int searches = requests("GET /api/jobs/search").size();
        scrollToEnd(partTime);
        settle();
        // The search-request count is unchanged after scrolling to the end, so the tab does not
        // ask again for the page the detail already fetched.
        assertEquals(searches, requests("GET /api/jobs/search").size());
        assertEquals(32, jobs(partTime));
    }
}
