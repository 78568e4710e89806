/*
 * Opens the member's resume requests from side-menu row 5 and checks the first row's company,
 * title and dates. It then approves one request and rejects another, watching both the list and
 * the menu badge shrink.
 */
package com.priviria.android.account;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.priviria.android.R;
import com.priviria.android.ui.activity.MainActivity;
import com.priviria.android.ui.activity.ResumeRequestActivity;

import org.junit.Test;

public class ResumeRequestTest extends AccountTest {

    @Test
    public void approveAndRejectRequests() {
        MainActivity main = loggedInMain();
        ResumeRequestActivity screen = open(tapMenu(main, 5));
        ListView list = (ListView) screen.findViewById(R.id.item_listview);
        waitFor("3 requests", () -> list.getAdapter().getCount() == 3);
        ListAdapter adapter = list.getAdapter();
        View row = adapter.getView(0, null, list);
        assertEquals("Harbour Bank", text(row, R.id.rq_company_textview));
        assertEquals("Bank Teller", text(row, R.id.rq_title_textview));
        assertEquals("10/12/2026", text(row, R.id.rq_requestdate_textview));
        assertEquals("24/12/2026", text(row, R.id.rq_replybefore_textview));

        row.findViewById(R.id.rq_approve_textview).performClick();
        waitForDialog("Request approved.");
        // The approved request leaves the list, and at the same time the badge on menu row 5 drops
        // from 3 to 2.
        waitFor("the list and the badge to drop to 2", () -> adapter.getCount() == 2
                && menuText(main, 5, R.id.listitem_menu_title_dig_textview).equals("2"));

        // a row made for the second request and recycled for the first one rejects the first
        View recycled = adapter.getView(1, null, list);
        // Passing a view built for position 1 as the convertView for position 0 checks that the
        // reject button acts on the position given to getView, not on the one the view was built
        // for.
        adapter.getView(0, recycled, list).findViewById(R.id.rq_reject_textview).performClick();
        waitForDialog("Request rejected.");
        waitFor("one request left", () -> adapter.getCount() == 1);
        assertEquals("Peak Logistics Ltd", text(adapter.getView(0, null, list), R.id.rq_company_textview));
    }
}
