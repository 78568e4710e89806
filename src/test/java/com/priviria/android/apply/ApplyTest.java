package com.priviria.android.apply;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.priviria.android.AppTest;
import com.priviria.android.ui.activity.NewApplicationActivity;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowActivity;

/** Shared steps of the applying tests. */
public abstract class ApplyTest extends AppTest {
    /** The prompt the backend's answer for the job of applyIntent ends in. */
    static final String SENT = "Application sent for Bank Teller at Harbour Bank";

    /**
     * A fresh folder per test, so the Drive files of one test cannot reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The Intent JobDetailActivity's Apply starts the screen with, for job J1001. */
    static Intent applyIntent(Class<? extends Activity> screen) {
        // SENT names the same job title and company as these extras.
        return new Intent(application(), screen).putExtra("jobref", "J1001").putExtra("jobtitle", "Bank Teller")
                .putExtra("jobcompany", "Harbour Bank").putExtra("jobsalary", "HK$13,000 - HK$19,000")
                .putExtra("joblocation", "Kwun Tong");
    }

    /** The Intent the member's application screen (NewApplicationActivity) starts for the tapped button. */
    static Intent startedByApplyScreen(int button) {
        NewApplicationActivity apply = open(applyIntent(NewApplicationActivity.class));
        apply.findViewById(button).performClick();
        return startedIntent();
    }

    /** Answers the Drive stand-in's file picker the screen opened: the first file of drive.folder. */
    static void pickFromDrive(Activity activity) {
        // The picker is started through an IntentSender. Its request code is needed to send the
        // result back.
        waitFor("the Drive picker", () -> shadowOf(activity).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest picker = shadowOf(activity).getLastIntentSenderRequest();
        Intent pick = startedIntent();
        assertEquals("com.google.android.gms.drive.action.PICK_FILE", pick.getAction());
        // Delivers the chosen file under the picker's request code, as the system would after a
        // choice.
        shadowOf(activity).internalCallDispatchActivityResult(null, picker.requestCode, Activity.RESULT_OK, pick);
    }
}
