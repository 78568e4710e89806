package com.priviria.android.apply;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.priviria.android.AppTest;
import com.priviria.android.global.GlobalApp;
import com.priviria.android.ui.activity.NewApplicationActivity;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import backend.StandInServer;

/** Shared steps of the applying tests. */
public abstract class ApplyTest extends AppTest {
    /** The prompt the backend's answer for the job of applyIntent ends in. */
    static final String SENT = "Application sent for Bank Teller at Harbour Bank";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static GlobalApp app() {
        return (GlobalApp) RuntimeEnvironment.getApplication();
    }

    /** The Intent JobDetailActivity's Apply starts the screen with, for job J1001. */
    static Intent applyIntent(Class<? extends Activity> screen) {
        return new Intent(app(), screen).putExtra("jobref", "J1001").putExtra("jobtitle", "Bank Teller")
                .putExtra("jobcompany", "Harbour Bank").putExtra("jobsalary", "HK$13,000 - HK$19,000")
                .putExtra("joblocation", "Kwun Tong");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The Intent the member's application screen (NewApplicationActivity) starts for the tapped button. */
    static Intent startedByApplyScreen(int button) {
        NewApplicationActivity apply = Robolectric.buildActivity(NewApplicationActivity.class,
                applyIntent(NewApplicationActivity.class)).setup().get();
        apply.findViewById(button).performClick();
        return shadowOf(apply).getNextStartedActivity();
    }

    /** Logs the seed member in through GlobalApp.login, as the app's auto-login does. */
    static void logIn() {
        app().login("member@example.com", "secret123");
        waitFor("the login", () -> app().getUser_2().isLogined());
    }

    /** Waits until the latest prompt shows the message, and returns the prompt. */
    static AlertDialog waitForPrompt(String message) {
        waitFor("the prompt \"" + message + "\"", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the prompt's positive button (its handler runs on the main looper). */
    static void tapOk(AlertDialog prompt) {
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the finished screen's result back to the screen that started it for result. */
    static void returnResult(Activity finished, Activity starter) {
        shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** The requests the backend got whose path starts with the prefix ("GET /api/..."). */
    static List<String> requests(String prefix) {
        List<String> found = new ArrayList<String>();
        synchronized (StandInServer.class) {
            for (String request : StandInServer.log) {
                if (request.startsWith(prefix)) found.add(request);
            }
        }
        return found;
    }

    /** Answers the Drive stand-in's file picker the screen opened: the first file of drive.folder. */
    static void pickFromDrive(Activity activity) {
        waitFor("the Drive picker", () -> shadowOf(activity).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest picker = shadowOf(activity).getLastIntentSenderRequest();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.gms.drive.action.PICK_FILE", pick.getAction());
        shadowOf(activity).internalCallDispatchActivityResult(null, picker.requestCode, Activity.RESULT_OK, pick);
    }
}
