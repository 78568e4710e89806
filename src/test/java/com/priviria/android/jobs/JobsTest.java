package com.priviria.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priviria.android.AppTest;
import com.priviria.android.R;
import com.priviria.android.adapter.GroupBaseAdapter;
import com.priviria.android.ui.activity.JobDetailActivity;
import com.priviria.android.ui.activity.JobListActivity;
import com.priviria.android.ui.activity.LoginActivity;
import com.priviria.android.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** Helpers of the jobs tests: the job lists and the detail pages, the login from the title bar, saving a job. */
abstract class JobsTest extends AppTest {

    /** Opens the main screen, taps a tab and returns the list of its page once loaded. */
    static ListView tab(int tabId, int index) {
        // Opens a fresh main screen on every call; the other overload reuses one that is already
        // open.
        return tab(startMainScreen(), tabId, index);
    }

    /**
     * index is the page's child position in the fragment container, not the tab id.
     */
    static ListView tab(MainActivity main, int tabId, int index) {
        main.findViewById(tabId).performClick();
        ViewGroup pages = main.findViewById(R.id.main_fragment_container);
        ListView list = pages.getChildAt(index).findViewById(R.id.item_listview);
        // getCount also counts the list's footer views, so the wait asks for more than one row
        // rather than any.
        waitFor("the jobs of the tab", () -> list.getCount() > 1);
        return list;
    }

    /** Logs in from the title bar of the screen. */
    static void logInFromTitleBar(Activity screen) {
        // This click must come first: logInFor reads the next activity it started for result.
        screen.findViewById(R.id.titlebar_login_textview).performClick();
        logInFor(screen);
    }

    /** Opens the side menu and taps its row with the label. */
    static void menu(MainActivity main, String label) {
        main.findViewById(R.id.titlebar_sidebar_imageview).performClick();
        ListView menu = sideMenu(main);
        for (int i = 0; i < menu.getCount(); i++) {
            TextView text = row(menu, i).findViewById(R.id.listitem_menu_title_textview);
            // getText gives a CharSequence that need not be a String, so contentEquals is used
            // where equals could miss a match. Rows without a title view are skipped.
            if (text != null && label.contentEquals(text.getText())) {
                tapRow(menu, i);
                return;
            }
        }
        throw new AssertionError("no menu row " + label);
    }

    /** The page the detail screen shows. */
    static View page(JobDetailActivity detail) {
        ViewPager pager = detail.findViewById(R.id.item_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager keeps neighbouring pages as children in no set order. The shown one is
            // matched by its tag, which must be its position boxed as an Integer; an untagged page
            // never matches.
            if (Integer.valueOf(pager.getCurrentItem()).equals(pager.getChildAt(i).getTag())) return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + pager.getCurrentItem());
    }

    /** The document the page's web view shows last, "" before any. */
    static String document(View page) {
        // Only the last loadDataWithBaseURL call is kept, so an earlier document of the same page
        // cannot be read.
        ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) page.findViewById(R.id.detail_content_webview))
                .getLastLoadDataWithBaseURL();
        return data == null ? "" : data.data;
    }

    /** Logs the seed member in on the login screen the requester started for result 1000, and hands the result back. */
    static void logInFor(Activity requester) {
        ShadowActivity.IntentForResult forResult = shadowOf(requester).getNextStartedActivityForResult();
        // A start for any other request code fails here rather than in the login.
        assertEquals(1000, forResult.requestCode);
        LoginActivity login = typeLogin(forResult.intent, "secret123", false);
        // The result is set only when the login finishes, so it is handed back only after that.
        waitFor("the login", login::isFinishing);
        returnResult(requester, login);
    }

    static String title(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.listitem_joblist_title_textview)).getText().toString();
    }

    static void tapStar(ListView list, int position) {
        row(list, position).findViewById(R.id.listitem_joblist_save_imageview).performClick();
    }

    /** A guest's save: the star asks the list's screen for the login, and the save follows it. */
    static void saveAsGuest(ListView list, int position) {
        // An already starred row fails here, so the final check cannot pass on a stale star.
        assertFalse(starred(list, position));
        tapStar(list, position);
        logInFor((Activity) list.getContext());
        confirmDialog("The job has been saved to your clipboard.");
        assertTrue(starred(list, position));
    }

    /** What the list shows, one entry per position: a date header as "-- date", a job as its title. */
    static List<String> shown(ListView list) {
        List<String> out = new ArrayList<String>();
        // getCount of the wrapping adapter includes the footers. They sit after every data row, so
        // stopping short by their count drops only them.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View v = row(list, i);
            TextView header = v.findViewById(R.id.joblist_section_textview);
            // Any row without the section view is read as a job, and title() then needs its title
            // view.
            out.add(header != null ? "-- " + header.getText() : title(list, i));
        }
        return out;
    }

    /** How many jobs the list shows: its rows without the date headers and the footer. */
    static int jobs(ListView list) {
        GroupBaseAdapter adapter = (GroupBaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The cast holds only when the list has a header or footer view, since only then does
        // ListView wrap its adapter. Example: 6 rows, 1 footer and 2 sections give 3 jobs.
        return list.getCount() - list.getFooterViewsCount() - adapter.getSectionCount();
    }

    /** The date headers among what a list shows. */
    static List<String> dates(List<String> shown) {
        // The prefix is the one shown() writes, so a job title that starts with "-- " would also
        // count as a date.
        return shown.stream().filter(s -> s.startsWith("-- ")).toList();
    }

    /** Whether the star of a row shows the job as saved. */
    static boolean starred(ListView list, int position) {
        ImageView star = row(list, position).findViewById(R.id.listitem_joblist_save_imageview);
        // A drawable not created from a resource never matches, so it reads as unsaved.
        return shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.btn_save_job_on_56x56;
    }

    /** The job search screen as the search tab starts it. */
    static ActivityController<JobListActivity> search(String key, String value) {
        HashMap<String, String> condition = new HashMap<String, String>();
        condition.put(key, value);
        Intent intent = new Intent(application(), JobListActivity.class);
        // The extra's key and map type are the ones SearchTest finds on the intents the app
        // starts.
        intent.putExtra("searchcondition", condition);
        return Robolectric.buildActivity(JobListActivity.class, intent).setup();
    }

    static boolean saved(String ref) throws Exception {
        // The quotes keep "J100" from matching "J1005". Any string value in the array that equals
        // the ref matches too.
        return member().getJSONArray("Saved").toString().contains("\"" + ref + "\"");
    }

    /** A finger drag over the list from one height to another. */
    static void drag(ListView list, float fromY, float toY) {
        // All events share the down time t: ten moves 10 ms apart, then the up at 120 ms. Example:
        // 20 to 180 moves to 36, 52, …, 180, always at x 50.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    /** Scrolls the list to its top (-1) or its end (1). */
    static void scroll(ListView list, int direction) {
        // the layout a frame would do after a change of the data
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        // canScrollList reads the laid-out children, so without this layout it would answer for
        // the rows before the change.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        while (list.canScrollList(direction)) list.scrollListBy(direction * list.getHeight() / 2);
    }

    /** Pulls the list down from its top, as for a refresh. */
    static void pull(ListView list) {
        scroll(list, -1);
        // A 100 dp drag from near the top. At density 2 it runs from 20 to 220 pixels.
        drag(list, 20, 20 + list.getResources().getDisplayMetrics().density * 100);
    }

    /** Scrolls the list to its last row. */
    static void scrollToEnd(ListView list) {
        scroll(list, 1);
        // After the scroll, an upward drag from 10 above the bottom edge to 10 from the top, as a
        // swipe at the end of the list.
        drag(list, list.getHeight() - 10, 10);
    }
}
