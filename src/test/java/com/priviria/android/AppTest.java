package com.priviria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.priviria.android.global.GlobalApp;
import com.priviria.android.ui.activity.LoginActivity;
import com.priviria.android.ui.activity.MainActivity;
import com.priviria.android.ui.activity.SelectRefActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import backend.StandInServer;

/**
 * Base of the app's tests: the stand-in backend runs with its seed data, the app under Robolectric.
 * Holds the steps every area takes: screens, rows, texts, dialogs, the login and the backend's state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startBackend() throws Exception {
        // Reset follows start so every test begins from the seed data, whatever the previous test
        // changed.
        StandInServer.start();
        StandInServer.reset();
        // the host's clock starts in 1970; the app's dates (today's jobs, birthdate checks) read it
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** Lets the replies to requests still under way arrive in this test, not in the next one. */
    @After
    public void settle() throws InterruptedException {
        // The loop repeats until a round of about half a second brings no new request to the
        // backend.
        for (int seen = -1; seen != StandInServer.log.size(); ) {
            seen = StandInServer.log.size();
            for (int i = 0; i < 10; i++) {
                // The sleep gives the backend threads time to answer before the main looper runs
                // their replies.
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** Runs the main looper until the condition holds; the backend answers on other threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Each wait is limited to 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling comes first so replies already posted run before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // fail throws, which ends the loop.
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // Screens

    public static GlobalApp application() {
        return (GlobalApp) RuntimeEnvironment.getApplication();
    }

    /** The app's main screen, as the launcher starts it. */
    public static MainActivity startMainScreen() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the screen an intent names, as the app started it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // The class comes from the intent's component, so the intent must be explicit. Its
            // extras reach the screen through getIntent.
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The Intent of the screen the last tap started, null when none. */
    public static Intent startedIntent() {
        // Each call consumes one started intent; the next call gives the one after it, or null.
        return shadowOf(application()).getNextStartedActivity();
    }

    /** Sets up the screen the last tap started, after checking it is the expected one. */
    public static <T extends Activity> T openStarted(Class<T> screen) {
        Intent intent = startedIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    /** Hands the result of the finished screen to the screen that started it for result. */
    public static void returnResult(Activity starter, Activity finished) {
        assertTrue(finished.isFinishing());
        // The finished screen's intent is matched against the intent the starter launched for
        // result, which supplies the request code.
        shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** The main screen's side menu. */
    public static ListView sideMenu(MainActivity main) {
        // The menu fragment is looked up by its "menu" tag.
        return main.getSupportFragmentManager().findFragmentByTag("menu").getView().findViewById(R.id.item_listview);
    }

    // Views

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The row view the list's adapter shows at a position. */
    public static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row each time, not the one on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a list row through its own view. */
    public static void tapRow(ListView list, int position) {
        // The position doubles as the row id.
        list.performItemClick(row(list, position), position, position);
    }

    /** Taps the screen's picker row, taps the rows in the SelectRefActivity it starts, then Done; hands the choice back. */
    public static void pick(Activity screen, int pickerId, int... rows) {
        screen.findViewById(pickerId).performClick();
        // This consumes the started-for-result intent, so no other step sees it.
        SelectRefActivity picker = open(shadowOf(screen).getNextStartedActivityForResult().intent);
        ListView list = picker.findViewById(R.id.selectref_listview);
        // rows must not be empty, since getAsInt throws otherwise. Waiting until the count passes
        // the highest row makes every tapped row exist, including rows that load from the backend.
        int last = IntStream.of(rows).max().getAsInt();
        waitFor("the choices", () -> list.getAdapter().getCount() > last);
        // In single mode each tap replaces the previous one, so the last row tapped is returned.
        for (int row : rows) tapRow(list, row);
        picker.findViewById(R.id.selectref_done_button).performClick();
        returnResult(screen, picker);
    }

    // Dialogs

    /** The message of the latest alert dialog while it shows, else null. */
    public static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A showing dialog without a message gives the text "null".
        return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
    }

    public static void waitForDialog(String message) {
        waitFor("the dialog \"" + message + "\"", () -> message.equals(dialogMessage()));
    }

    /** Taps the latest alert dialog's positive button; its handler runs on the main looper. */
    public static void tapDialogOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the button's handler before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the dialog with the message and taps its OK. */
    public static void confirmDialog(String message) {
        waitForDialog(message);
        tapDialogOk();
    }

    // The seed member

    /** Logs the seed member in through GlobalApp.login, as the app's auto-login does. */
    public static void logIn() {
        // This skips the login screen and calls the app's login directly.
        application().login("member@example.com", "secret123");
        waitFor("the login", () -> application().isUserLogined());
    }

    /** Starts the login screen the intent names, types the seed member's email and the password, and taps Login. */
    public static LoginActivity typeLogin(Intent loginIntent, String password, boolean autoLogin) {
        LoginActivity login = open(loginIntent);
        type(login, R.id.login_email_edittext, "member@example.com");
        type(login, R.id.login_password_edittext, password);
        ((CheckBox) login.findViewById(R.id.login_autologin_checkbox)).setChecked(autoLogin);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /** The seed member at the backend. */
    public static JSONObject member() throws Exception {
        // The first member at the backend is the seed member.
        return StandInServer.members().getJSONObject(0);
    }

    /** The requests the backend got that start with the prefix ("GET /api/..."). */
    public static List<String> requests(String prefix) {
        List<String> found = new ArrayList<String>();
        // The log is read under the class lock because backend threads may add to it meanwhile;
        // the matches are copied out.
        synchronized (StandInServer.class) {
            for (String request : StandInServer.log) {
                if (request.startsWith(prefix)) found.add(request);
            }
        }
        return found;
    }
}
