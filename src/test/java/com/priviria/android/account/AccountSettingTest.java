/*
 * Drives the Account Setting screens that a logged-in member reaches from side-menu row 4:
 * changing the password and logging in with it, editing and saving the cover letter, and the
 * refusals for mismatched or wrong passwords, a failed save and an expired login. openSetting
 * opens the settings list, taps a row and returns the screen that row started; row 0 gives
 * ChangePasswordActivity and row 1 gives MyCoverLetterActivity. StandInServer overrides make
 * chosen paths fail while the rest of the backend answers as usual.
 */
package com.priviria.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.widget.EditText;

import com.priviria.android.R;
import com.priviria.android.ui.activity.AccountSettingActivity;
import com.priviria.android.ui.activity.ChangePasswordActivity;
import com.priviria.android.ui.activity.LoginActivity;
import com.priviria.android.ui.activity.MainActivity;
import com.priviria.android.ui.activity.MyCoverLetterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;

import backend.StandInServer;

public class AccountSettingTest extends AccountTest {

    /** Opens Account Setting from the member menu and taps one of its rows. */
    static <T extends Activity> T openSetting(MainActivity main, int row) {
        AccountSettingActivity setting = open(tapMenu(main, 4));
        tapRow(setting.findViewById(R.id.item_listview), row);
        // The generic return type lets each caller assign the started screen to whatever activity
        // the tapped row opens, with no cast.
        return open(startedIntent());
    }

    /**
     * Fills all three fields and saves, then returns the screen so callers can check whether it
     * finished or stayed open.
     */
    static ChangePasswordActivity changePassword(MainActivity main, String old, String now, String confirm) {
        ChangePasswordActivity screen = openSetting(main, 0);
        type(screen, R.id.cp_oldpassword_edittext, old);
        type(screen, R.id.cp_newpassword_edittext, now);
        type(screen, R.id.cp_confirmpassword_edittext, confirm);
        screen.findViewById(R.id.cp_save_button).performClick();
        return screen;
    }

    @Test
    public void changePasswordThenLogInWithIt() {
        MainActivity main = loggedInMain();
        ChangePasswordActivity screen = changePassword(main, "secret123", "newpass77", "newpass77");
        confirmDialog("Password changed.");
        assertTrue(screen.isFinishing());

        // Logs in with the new password, so a successful login proves the change reached the
        // backend.
        LoginActivity login = typeLogin(new Intent(main, LoginActivity.class), "newpass77", false);
        waitFor("the login with the new password", login::isFinishing);
    }

    @Test
    public void editAndSaveTheCoverLetter() throws Exception {
        MainActivity main = loggedInMain();
        // the host check meets a server error, an ordinary failure: the app goes on
        StandInServer.override("/", r -> { throw new IOException("server error"); });
        MyCoverLetterActivity screen = openSetting(main, 1);
        EditText content = (EditText) screen.findViewById(R.id.coverletter_content_edittext);
        waitFor("the cover letter", () -> content.getText().toString().startsWith("Dear Sir or Madam,\nI am"));
        // The filter keeps only entries equal to "GET /", so a count of two or more shows that the
        // failing host check was made more than once.
        waitFor("the host checks", () -> requests("GET /").stream().filter("GET /"::equals).count() >= 2);
        settle();
        assertFalse(screen.isFinishing());
        // The failing host check must neither close the screen nor kill the app's process.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // The ampersand, percent sign and line break check that the text comes back unchanged
        // after saving and reloading.
        content.setText("Dear HR & team,\n100% keen.");
        screen.findViewById(R.id.coverletter_save_button).performClick();
        confirmDialog("Cover letter saved.");
        assertTrue(screen.isFinishing());

        MyCoverLetterActivity again = openSetting(main, 1);
        EditText saved = (EditText) again.findViewById(R.id.coverletter_content_edittext);
        waitFor("the saved cover letter", () -> saved.getText().toString().equals("Dear HR & team,\n100% keen."));
    }

    @Test
    public void accountSettingRefusals() {
        MainActivity main = loggedInMain();
        ChangePasswordActivity screen = changePassword(main, "secret123", "newpass77", "newpass78");
        assertEquals("Passwords not match.", dialogMessage());
        // The mismatch is caught on the device, so no password-update request reached the backend.
        assertTrue(requests("GET /api/users/update/password").isEmpty());

        screen = changePassword(main, "wrong", "newpass77", "newpass77");
        waitForDialog("The old password is wrong.");
        assertFalse(screen.isFinishing());

        // a save that fails is told, and the text stays to be saved again
        MyCoverLetterActivity letter = openSetting(main, 1);
        StandInServer.override("/api/users/update/coverletter", r -> { throw new IOException("server error"); });
        letter.findViewById(R.id.coverletter_save_button).performClick();
        waitForDialog("Network Error");
        assertFalse(letter.isFinishing());

        // a login that the server no longer knows
        main.mGblApp.getCurrentUser().setToken("expired");
        openSetting(main, 1);
        waitForDialog("Please log in again.");
    }
}
