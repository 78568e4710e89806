/*
 * Covers logging in and out from the main screen and how the side menu changes with it. The tests
 * follow the title-bar login with its result handed back to the main screen, the silent login on a
 * later start, a logout that holds, the refusals of empty fields and of a wrong password, and the
 * screen each menu row opens. The member menu has 14 rows: row 0 is the "Member" header, rows 1 to
 * 5 are the member screens, rows 7 to 12 are the six public screens and row 13 is Logout. A
 * logged-out menu has 7 rows.
 */
package com.priviria.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.priviria.android.R;
import com.priviria.android.ui.activity.AccountSettingActivity;
import com.priviria.android.ui.activity.AdvertiseMainActivity;
import com.priviria.android.ui.activity.ApplicationHistoryActivity;
import com.priviria.android.ui.activity.ArticleCategoryActivity;
import com.priviria.android.ui.activity.CouponActivity;
import com.priviria.android.ui.activity.LoginActivity;
import com.priviria.android.ui.activity.MainActivity;
import com.priviria.android.ui.activity.MatchedJobActivity;
import com.priviria.android.ui.activity.MyResumeActivity;
import com.priviria.android.ui.activity.MyclipboardActivity;
import com.priviria.android.ui.activity.PrivateActivity;
import com.priviria.android.ui.activity.ResumeRequestActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class LoginTest extends AccountTest {

    @Test
    public void logInFromTitleBarThenAutoLoginThenLogout() throws Exception {
        MainActivity main = startMainScreen();
        View loginText = main.findViewById(R.id.titlebar_login_textview);
        loginText.performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The login screen is started for a result, with request code 1000.
        assertEquals(1000, started.requestCode);

        // Called with true here, unlike in the refusal test; after this login, later starts of the
        // main screen are expected to log in on their own.
        LoginActivity login = typeLogin(started.intent, "secret123", true);
        waitFor("the login screen to close", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("Tai Man", main.mGblApp.getCurrentUser().getFirstname());
        // Robolectric does not pass the login screen's result to the main screen by itself, so the
        // test delivers it to make the title bar and the menu update.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(View.INVISIBLE, loginText.getVisibility());
        assertEquals("Member", menuText(main, 0, R.id.behind_section_textview));
        assertEquals("My Resume", menuText(main, 1, R.id.listitem_menu_title_textview));

        // a later start (init() forgets the login) logs in silently
        MainActivity later = startMainScreen();
        waitFor("the auto-login", () -> later.mGblApp.isUserLogined() && sideMenu(later).getAdapter().getCount() == 14);
        assertEquals(View.INVISIBLE, later.findViewById(R.id.titlebar_login_textview).getVisibility());

        assertEquals("Logout", menuText(later, 13, R.id.listitem_menu_title_textview));
        // Logout starts no screen, so tapMenu returns null.
        assertNull(tapMenu(later, 13));
        assertFalse(later.mGblApp.isUserLogined());
        assertEquals(7, sideMenu(later).getAdapter().getCount());
        assertEquals(View.VISIBLE, later.findViewById(R.id.titlebar_login_textview).getVisibility());

        // the logout holds: the next start does not log the member back in
        int logins = requests("GET /api/users/login").size();
        MainActivity afterLogout = startMainScreen();
        settle();
        assertEquals(logins, requests("GET /api/users/login").size());
        assertFalse(afterLogout.mGblApp.isUserLogined());
        assertEquals(7, sideMenu(afterLogout).getAdapter().getCount());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() {
        LoginActivity login = open(new Intent(startMainScreen(), LoginActivity.class));
        login.findViewById(R.id.login_button).performClick();
        // The expected message includes its trailing space.
        assertEquals("Please enter email ", dialogMessage());

        login = typeLogin(new Intent(login, LoginActivity.class), "wrong", false);
        waitForDialog("Invalid email or password.");
        assertFalse(login.isFinishing());
        assertFalse(login.mGblApp.isUserLogined());
    }

    @Test
    public void everyMenuRowOpensItsScreenAndRequestsShowTheirCount() {
        MainActivity main = startMainScreen();
        // PrivateActivity appears twice, once for the terms and once for the privacy statement,
        // and the "title" extra checked below tells them apart.
        Class<?>[] publicRows = { MatchedJobActivity.class, ArticleCategoryActivity.class, CouponActivity.class,
                AdvertiseMainActivity.class, PrivateActivity.class, PrivateActivity.class };
        for (int row = 0; row < 6; row++) {
            assertEquals(publicRows[row].getName(), tapMenu(main, 1 + row).getComponent().getClassName());
        }
        logInWithMemberMenu(main);
        Class<?>[] memberRows = { MyResumeActivity.class, MyclipboardActivity.class, ApplicationHistoryActivity.class,
                AccountSettingActivity.class, ResumeRequestActivity.class };
        for (int row = 0; row < 5; row++) {
            assertEquals(memberRows[row].getName(), tapMenu(main, 1 + row).getComponent().getClassName());
        }
        // Once the member is logged in, the public rows move down to positions 7 to 12, below the
        // five member rows.
        for (int row = 0; row < 6; row++) {
            Intent intent = tapMenu(main, 7 + row);
            assertEquals(publicRows[row].getName(), intent.getComponent().getClassName());
            if (row == 4) assertEquals("Terms & Conditions", intent.getStringExtra("title"));
            if (row == 5) assertEquals("Privacy Statement", intent.getStringExtra("title"));
        }
        // Row 5 opens the resume requests, and its badge shows 3, the number of requests the
        // backend lists.
        waitFor("the resume request badge", () -> menuText(main, 5, R.id.listitem_menu_title_dig_textview).equals("3"));
    }
}
