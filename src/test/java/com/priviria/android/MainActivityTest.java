/*
 * Checks the main screen under Robolectric: the search tab fills its browse list with industries,
 * and the title-bar sidebar button opens the side menu. It also checks that an industries reply
 * that cannot be read is requested again rather than leaving an empty list. Each test builds
 * MainActivity through setup() and reads its views by id, and the second test changes
 * StandInServer's reply for one path and resets it before the picker is used.
 */
package com.priviria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.priviria.android.bean.DisplayBean;
import com.priviria.android.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.StandInServer;

public class MainActivityTest extends AppTest {

    @Test
    public void searchTabShowsIndustriesAndSidebarOpensMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView browse = (ListView) activity.findViewById(R.id.categorysearch_listview);
        // The list is filled by a request that answers later, so the test waits for all eight rows
        // before reading the first.
        waitFor("the industries in the browse list", () -> browse.getAdapter().getCount() == 8);
        assertEquals("Accounting", ((DisplayBean) browse.getAdapter().getItem(0)).getName());

        activity.findViewById(R.id.titlebar_sidebar_imageview).performClick();
        assertTrue(activity.mSlidingMenu.isMenuShowing());
        ListView menu = (ListView) activity.getSupportFragmentManager().findFragmentByTag("menu").getView()
                .findViewById(R.id.item_listview);
        assertTrue(menu.isShown());
        assertEquals(7, menu.getAdapter().getCount()); // the header and the six public rows
    }

    @Test
    public void industriesThatCannotBeReadAreAskedForAgain() throws Exception {
        StandInServer.override("/api/refs/industries", r -> "Server busy");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two or more GETs of this path show that the unreadable reply led to a second request.
        waitFor("the industries", () -> requests("GET /api/refs/industries").size() >= 2);
        settle();

        // the backend answers again: the industry picker downloads the list, nothing empty was kept
        StandInServer.reset();
        pick(main, R.id.qs_jobindustry_linearlayout, 7);
        assertEquals("1. Retail\n", text(main, R.id.qs_industry_selected_textview));
    }
}
