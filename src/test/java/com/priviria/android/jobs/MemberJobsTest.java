/*
 * Tests of the member's own job lists, the clipboard of saved jobs and the application history,
 * each reached from a side menu row after a title-bar login. memberList drives that path through
 * the main screen and returns the list of the screen the menu row started. The tests then tap rows
 * or stars and check three things: the detail intent that was started, the dialogs in their order,
 * and whether the job's ref is still in the member record's Saved array, read through saved().
 */
package com.priviria.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.priviria.android.R;
import com.priviria.android.ui.activity.ApplicationHistoryActivity;
import com.priviria.android.ui.activity.JobDetailActivity;
import com.priviria.android.ui.activity.MainActivity;
import com.priviria.android.ui.activity.MyclipboardActivity;

import java.util.Arrays;

import org.junit.Test;

public class MemberJobsTest extends JobsTest {

    /** The member's list the side menu row opens, once loaded. */
    static ListView memberList(String row, Class<? extends Activity> screen) {
        MainActivity main = startMainScreen();
        logInFromTitleBar(main);
        menu(main, row);
        // openStarted takes the intent the menu tap started and opens it as the given screen
        // class, so the list comes from that new screen and not from the main screen.
        ListView list = openStarted(screen).findViewById(R.id.item_listview);
        // The wait is for an adapter to be set, not for a row count above one as in tab(), so it
        // also ends for the application history, which has a single row.
        waitFor("the member's jobs", () -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void clipboardListsOpensAndDeletes() throws Exception {
        ListView list = memberList("My Clipboard", MyclipboardActivity.class);
        assertEquals(Arrays.asList("Part-time Delivery Driver", "Kindergarten Teacher"), shown(list));

        tapRow(list, 0);
        Intent detail = startedIntent();
        assertEquals(JobDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries 3 as its source ("from") and the tapped row 0 as its position;
        // -1 is only the default that would show the extra was missing.
        assertEquals(3, detail.getIntExtra("from", -1));
        assertEquals(0, detail.getIntExtra("position", -1));

        // On the clipboard the star deletes the job instead of saving it. Tapping row 1's star
        // asks for confirmation, and once deleted the list shrinks to one title and J1005 leaves
        // the Saved array, so that row held J1005.
        tapStar(list, 1);
        confirmDialog("Delete the job? ");
        confirmDialog("The job has been deleted from your clipboard.");
        assertEquals(Arrays.asList("Part-time Delivery Driver"), shown(list));
        assertFalse(saved("J1005"));
    }

    @Test
    public void aRefusedDeleteKeepsTheJob() throws Exception {
        ListView list = memberList("My Clipboard", MyclipboardActivity.class);
        // Replacing the member's Token with "expired" makes the delete answer "Please log in
        // again." Both the two list rows and the Saved entry stay.
        member().put("Token", "expired");
        tapStar(list, 1);
        confirmDialog("Delete the job? ");
        confirmDialog("Please log in again.");
        assertEquals(2, list.getCount());
        assertTrue(saved("J1005"));
    }

    @Test
    public void applicationHistoryListsAndOpensWithoutApply() {
        ListView list = memberList("Application History", ApplicationHistoryActivity.class);
        assertEquals(1, list.getCount());
        assertEquals("Part-time Web Designer", text(row(list, 0), R.id.listitem_request_title_textview));

        tapRow(list, 0);
        JobDetailActivity detail = openStarted(JobDetailActivity.class);
        assertEquals("Part-time Web Designer", text(page(detail), R.id.detail_jobtitle_textview));
        // The apply button of the title bar is hidden when the detail is opened from the
        // application history.
        assertEquals(View.GONE, detail.findViewById(R.id.titlebar_apply_textview).getVisibility());
    }
}
