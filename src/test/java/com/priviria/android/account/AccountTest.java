package com.priviria.android.account;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.priviria.android.AppTest;
import com.priviria.android.ui.activity.MainActivity;

/** Helpers of the account tests: the main screen with the member logged in, and its side menu. */
abstract class AccountTest extends AppTest {

    static MainActivity loggedInMain() {
        return logInWithMemberMenu(startMainScreen());
    }

    /** Logs the seed member in the way an auto-login does it, and waits for the member's side menu. */
    static MainActivity logInWithMemberMenu(MainActivity main) {
        logIn();
        // 14 rows make the member menu; the public menu has 7, a header and six rows.
        waitFor("the member menu", () -> sideMenu(main).getAdapter().getCount() == 14);
        return main;
    }

    /** The text a menu row shows: its label, or its badge. */
    static String menuText(MainActivity main, int position, int id) {
        return text(row(sideMenu(main), position), id);
    }

    /** Taps a side-menu row; returns what it started, or null. */
    static Intent tapMenu(MainActivity main, int position) {
        // Clears earlier starts, so the Intent returned belongs to this tap alone. Null means the
        // row started nothing, as Logout does.
        shadowOf(main).clearNextStartedActivities();
        tapRow(sideMenu(main), position);
        return startedIntent();
    }
}
