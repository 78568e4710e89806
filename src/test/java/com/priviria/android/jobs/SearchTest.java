/*
 * Tests of the job search on the main screen: a quick search with a keyword and picked industries
 * and job function, browsing the jobs of one industry, and refusing a search with no criteria.
 * Each search test reads the "searchcondition" map from the results screen's start intent. It then
 * waits for the results list and checks what shown() makes of it, date headers as "-- date" and
 * jobs by title.
 */
package com.priviria.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.ViewFlipper;

import com.priviria.android.R;
import com.priviria.android.ui.activity.JobListActivity;
import com.priviria.android.ui.activity.MainActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends JobsTest {

    @Test
    public void quickSearchWithKeywordIndustriesAndJobFunction() {
        MainActivity main = startMainScreen();
        type(main, R.id.qs_keyword_edittext, "Teacher");
        // Positions 0 to 3 are picked, but only the first three are kept; the fourth raises the
        // toast checked below.
        pick(main, R.id.qs_jobindustry_linearlayout, 0, 1, 2, 3);
        assertEquals("只能選擇 3 項", ShadowToast.getTextOfLatestToast()); // a fourth is refused
        assertEquals("1. Accounting\n2. Banking / Finance\n3. Education\n",
                text(main, R.id.qs_industry_selected_textview));
        pick(main, R.id.qs_jobfunction_linearlayout, 7);
        assertEquals("1. Teaching\n", text(main, R.id.qs_jobfunction_selected_textview));

        main.findViewById(R.id.qs_quicksearch_imageview).performClick();
        JobListActivity results = openStarted(JobListActivity.class);
        Map<String, String> condition = new HashMap<String, String>();
        condition.put("keyword", "Teacher");
        // Picked positions reach the condition one higher: industries 0, 1 and 2 become "1", "2"
        // and "3" under industry, industry2 and industry3, and job function position 7 becomes
        // jobnature "8".
        condition.put("industry", "1");
        condition.put("industry2", "2");
        condition.put("industry3", "3");
        condition.put("jobnature", "8");
        assertEquals(condition, results.getIntent().getSerializableExtra("searchcondition"));
        ListView list = results.findViewById(R.id.item_listview);
        waitFor("the results", () -> list.getCount() > 1);
        // The same title appears under two different date headers, so the results are grouped by
        // date and a title can repeat across groups.
        assertEquals(Arrays.asList("-- 11/12/2026", "Part-time Kindergarten Teacher", "-- 09/12/2026", "Part-time Kindergarten Teacher"),
                shown(list));
    }

    @Test
    public void browseOpensTheJobsOfAnIndustry() {
        MainActivity main = startMainScreen();
        main.findViewById(R.id.qs_browser_imageview).performClick();
        // Browse flips the search area's ViewFlipper to its second child (index 1), the industry
        // list.
        assertEquals(1, ((ViewFlipper) main.findViewById(R.id.jobsearch_viewFipper)).getDisplayedChild());
        ListView industries = main.findViewById(R.id.categorysearch_listview);
        waitFor("the industries", () -> industries.getCount() == 8);
        // The same shift by one holds here: list row 5 is sent as industry "6" below.
        tapRow(industries, 5); // Information Technology

        JobListActivity results = openStarted(JobListActivity.class);
        assertEquals(Collections.singletonMap("industry", "6"), results.getIntent().getSerializableExtra("searchcondition"));
        ListView list = results.findViewById(R.id.item_listview);
        waitFor("the results", () -> list.getCount() > 1);
        List<String> jobs = shown(list);
        // shown() returns an ArrayList, so removeAll can drop the date headers in place, leaving
        // only job titles to count.
        jobs.removeAll(dates(jobs));
        assertEquals(8, jobs.size());
        assertTrue(jobs.stream().allMatch(s -> s.endsWith("Web Designer") || s.endsWith("IT Support Officer")));
    }

    @Test
    public void anEmptySearchIsRefused() {
        MainActivity main = startMainScreen();
        main.findViewById(R.id.qs_quicksearch_imageview).performClick();
        assertEquals("Enter the keyword or criteria.", dialogMessage());
        // An empty search only shows the dialog; no results screen is started.
        assertNull(startedIntent());
    }
}
