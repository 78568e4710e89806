/*
 * Exercises the guest's email application form in Robolectric against StandInServer, using the
 * helpers inherited from ApplyTest. Each test starts the form for a job ref and fills its four
 * fields. It attaches files through the source-picker dialog by feeding results back to the
 * intents the form starts for result, then checks the dialogs, toasts, labels and the GET request
 * logged by the server. The first test sends a complete application. The second walks through
 * validation, a failed upload, a cancelled Drive sign-in, a refusal from the backend and the
 * discard prompt. The third logs in from the title bar. The second test stops and restarts the
 * server part-way, so the steps after the restart depend on it running again.
 */
package com.priviria.android.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.priviria.android.R;
import com.priviria.android.ui.activity.EmailApplicationActivity;
import com.priviria.android.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.StandInServer;

public class EmailApplicationTest extends ApplyTest {

    /**
     * The "jobref" extra picks the job whose details the form shows; with J1001 the subject line
     * names the Bank Teller job at Harbour Bank, as the first test asserts.
     */
    static EmailApplicationActivity start(String ref) {
        return open(applyIntent(EmailApplicationActivity.class).putExtra("jobref", ref));
    }

    /**
     * First and last name never change, so tests vary only the email and contact to trigger each
     * validation message. A second call overwrites the earlier values, which is how the second
     * test corrects the fields between attempts.
     */
    static void fill(Activity a, String email, String contact) {
        type(a, R.id.emailapplication_firstname_edittext, "Siu Ming");
        type(a, R.id.emailapplication_lastname_edittext, "Wong");
        type(a, R.id.emailapplication_email_edittext, email);
        type(a, R.id.emailapplication_contact_edittext, contact);
    }

    /** Taps the attachment row and picks the source (0 Dropbox, 1 Google Drive, 2 local file). */
    static void attach(Activity a, int row, int source) {
        // The click must come before the lookup, because getLatestAlertDialog returns the source
        // picker this click opens; without it the previous dialog would be clicked.
        a.findViewById(row).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
    }

    @Test
    public void guestSendsAnEmailApplicationWithDropboxResumeAndUploadedCoverLetter() throws Exception {
        EmailApplicationActivity a = start("J1001");
        assertTrue(text(a, R.id.emailapplication_subject_textview), text(a, R.id.emailapplication_subject_textview).startsWith("Application for Bank Teller at Harbour Bank"));
        fill(a, "siuming@example.com", "98765432");

        attach(a, R.id.ae_resume_textview, 0);
        // getNextStartedActivityForResult consumes the started request, so each later call in the
        // test sees only newer requests.
        Intent dropbox = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.dropbox.android.intent.action.GET_DIRECT", dropbox.getAction());
        // The Dropbox answer carries a "link" and a "name" extra; the link is what later appears,
        // URL-encoded, as the resume parameter of the send.
        shadowOf(a).receiveResult(dropbox, Activity.RESULT_OK,
                new Intent().putExtra("link", "https://dl.dropbox.example/s/cv.pdf").putExtra("name", "cv.pdf"));
        assertEquals("file attached", text(a, R.id.ae_resume_textview));

        // A local file is uploaded before it counts as attached, so its label changes
        // asynchronously and is awaited below, unlike the Dropbox label, which is checked at once.
        File letter = folder.newFile("letter.txt");
        Files.write(letter.toPath(), "Dear employer".getBytes("UTF-8"));
        attach(a, R.id.ae_coverletter_textview, 2);
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(letter)));
        waitFor("the uploaded cover letter", () -> text(a, R.id.ae_coverletter_textview).equals("file attached"));

        a.findViewById(R.id.checkBox1).performClick(); // no marketing from business partners
        a.findViewById(R.id.titlebar_send_textview).performClick();
        confirmDialog(SENT + " (email).");
        assertTrue(a.isFinishing());

        // The form goes to the backend as a GET query string, so the assertion reads both
        // attachment URLs and both marketing flags from the logged request line: the ticked box
        // gives promote_external=false while promote_jm stays true.
        String sent = requests("GET /api/jobs/apply/J1001/email").get(0);
        assertTrue(sent, sent.contains("&resume=https%3A%2F%2Fdl.dropbox.example%2Fs%2Fcv.pdf&coverletter="
                + "https%3A%2F%2Fwww.acmecareers.example%2Fuploads%2Fletter.txt&promote_external=false&promote_jm=true"));
    }

    @Test
    public void formRefusesBadFieldsShowsTheBackendsRefusalAndAsksBeforeDiscarding() throws Exception {
        EmailApplicationActivity a = start("J0999"); // a job closed since the list was loaded
        fill(a, "siuming@example", "98765432");
        a.findViewById(R.id.titlebar_send_textview).performClick();
        // Each invalid value is refused in a dialog before anything is sent, as the empty request
        // log below confirms for both the email and the contact case.
        waitForDialog("siuming@example is not a valid email");
        fill(a, "siuming@example.com", "9876");
        a.findViewById(R.id.titlebar_send_textview).performClick();
        // The message is matched character for character as the form shows it, including its
        // trailing space, so this string must follow any change to the app's text.
        waitForDialog("Please enter vaild contact ");
        assertTrue(requests("GET /api/jobs/apply").isEmpty());

        // the backend out of reach: the upload of a local file fails with a message
        StandInServer.stop();
        attach(a, R.id.ae_coverletter_textview, 2);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(folder.newFile("letter.txt"))));
        // The toast is the only signal that the upload failed; settle then lets pending work
        // finish before the label is checked.
        waitFor("the upload's failure", () -> "Cannot Read/Write File!".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertEquals("Attach cover letter", text(a, R.id.ae_coverletter_textview)); // nothing attached
        // The server must be running again before the Drive pick and the final send, which both
        // need it.
        StandInServer.start();

        // The cancelled result is delivered straight to onActivityResult; the null intent-sender
        // request afterwards shows the form does not start the Drive sign-in again.
        a.onActivityResult(9, Activity.RESULT_CANCELED, null); // the Drive sign-in screen cancelled
        settle();
        assertNull(shadowOf(a).getLastIntentSenderRequest()); // Drive is not opened again

        File resume = folder.newFolder("drive");
        Files.write(new File(resume, "cv.pdf").toPath(), "resume".getBytes("UTF-8"));
        // The drive.folder property points Drive at the folder holding cv.pdf before the picker
        // opens; the link sent later carries id=cv.pdf, which ties that link to this file.
        System.setProperty("drive.folder", resume.getPath());
        attach(a, R.id.ae_resume_textview, 1);
        pickFromDrive(a);
        assertEquals("file attached", text(a, R.id.ae_resume_textview));

        // Valid values are typed again because the last fill left a four-digit contact that would
        // be refused.
        fill(a, "siuming@example.com", "98765432");
        a.findViewById(R.id.titlebar_send_textview).performClick();
        waitForDialog("This job is no longer open for applications.");
        // The request was still sent for the closed job: the resume holds the encoded Drive link,
        // and coverletter is empty because the failed upload attached nothing.
        assertTrue(requests("GET /api/jobs/apply/J0999/email").get(0)
                .contains("&resume=https%3A%2F%2Fdrive.google.com%2Fuc%3Fid%3Dcv.pdf%26export%3Ddownload&coverletter=&"));
        // A refusal from the backend keeps the form open so the applicant can act, unlike the
        // success in the first test, where the form finishes.
        assertFalse(a.isFinishing());

        a.findViewById(R.id.titlebar_cancel_textview).performClick(); // edited: asks first
        assertFalse(a.isFinishing());
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_items_layout)).getChildAt(0)
                .performClick(); // Delete Draft
        assertTrue(a.isFinishing());
    }

    @Test
    public void loggingInFromTheTitleBarFillsTheFormFromTheProfile() {
        // The activity is built through a controller instead of open() so the test can pause and
        // resume it around the login, as happens when another screen covers it. No jobref extra is
        // given here.
        ActivityController<EmailApplicationActivity> controller = Robolectric.buildActivity(
                EmailApplicationActivity.class, applyIntent(EmailApplicationActivity.class)).setup();
        EmailApplicationActivity a = controller.get();
        a.findViewById(R.id.titlebar_login_textview).performClick();
        Intent loginIntent = shadowOf(a).getNextStartedActivityForResult().intent;
        controller.pause();

        LoginActivity login = typeLogin(loginIntent, "secret123", false);
        waitFor("the login to finish", login::isFinishing);
        // The form is resumed only after the login's result is handed back; the four field values
        // and the hidden login button asserted below come from the member's profile after that
        // result.
        returnResult(a, login);
        controller.resume();

        assertEquals("Tai Man", text(a, R.id.emailapplication_firstname_edittext));
        assertEquals("Chan", text(a, R.id.emailapplication_lastname_edittext));
        assertEquals("member@example.com", text(a, R.id.emailapplication_email_edittext));
        assertEquals("91234567", text(a, R.id.emailapplication_contact_edittext));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.titlebar_login_textview).getVisibility());
    }
}
