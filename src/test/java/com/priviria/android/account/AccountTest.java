package com.priviria.android.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priviria.android.AppTest;
import com.priviria.android.R;
import com.priviria.android.ui.activity.LoginActivity;
import com.priviria.android.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.StandInServer;

/** Helpers of the account tests: the main screen, its side menu, screens opened as the app opens them. */
abstract class AccountTest extends AppTest {

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static MainActivity loggedInMain() {
        return login(main());
    }

    /** Logs the seed member in the way an auto-login does it. */
    static MainActivity login(MainActivity main) {
        main.mGblApp.login("member@example.com", "secret123");
        waitFor("the member menu", () -> menu(main).getAdapter().getCount() == 14);
        return main;
    }

    static ListView menu(MainActivity main) {
        return (ListView) main.getSupportFragmentManager().findFragmentByTag("menu").getView()
                .findViewById(R.id.item_listview);
    }

    /** The text a menu row shows: its label, or its badge. */
    static String menuText(MainActivity main, int position, int id) {
        ListView menu = menu(main);
        return text(menu.getAdapter().getView(position, null, menu), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Taps a side-menu row; returns what it started, or null. */
    static Intent tapMenu(MainActivity main, int position) {
        ListView menu = menu(main);
        shadowOf(main).clearNextStartedActivities();
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Types the member's login into the login screen and taps Login. */
    static LoginActivity typeLogin(Intent intent, String password, boolean autoLogin) {
        LoginActivity login = open(intent);
        ((EditText) login.findViewById(R.id.login_email_edittext)).setText("member@example.com");
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText(password);
        ((CheckBox) login.findViewById(R.id.login_autologin_checkbox)).setChecked(autoLogin);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /** Starts the screen an intent names, as the app started it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The message of the latest dialog, once one shows it. */
    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    static void waitForDialog(String message) {
        waitFor("the dialog \"" + message + "\"", () -> message.equals(dialogMessage()));
    }

    static void tapDialogOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the app has sent a request to the path. */
    static boolean sent(String path) {
        synchronized (StandInServer.class) {
            return StandInServer.log.stream().anyMatch(r -> r.startsWith("GET " + path));
        }
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
