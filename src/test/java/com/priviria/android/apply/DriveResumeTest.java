/*
 * Tests the Drive resume screen that the member's application screen opens. The first test
 * downloads a file through the Drive picker into the app's resume folder, submits it, submits
 * again into a failure, and deletes it; the second selects and deletes a resume that was already
 * stored. The Drive picker returns the first file of the folder named by the drive.folder system
 * property, which the first test points at a temporary folder holding cv.pdf. Submit stays
 * disabled unless a resume is present in mResumePath.
 */
package com.priviria.android.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.priviria.android.R;
import com.priviria.android.ui.activity.ShowGoogleDriveFilesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import backend.StandInServer;

public class DriveResumeTest extends ApplyTest {

    /** The Drive resume screen as the member's application screen starts it. */
    static ActivityController<ShowGoogleDriveFilesActivity> startDriveScreen() {
        // The screen is built from the Intent that the application screen started for its Drive
        // button, so it receives the same job extras.
        return Robolectric.buildActivity(ShowGoogleDriveFilesActivity.class,
                startedByApplyScreen(R.id.googledrive_imageview)).setup();
    }

    @Test
    public void resumeIsDownloadedFromDriveSubmittedAndDeleted() throws Exception {
        // The first test logs in because it submits the application; the second test never
        // submits.
        logIn();
        File drive = folder.newFolder("drive");
        Files.write(new File(drive, "cv.pdf").toPath(), "my resume".getBytes("UTF-8"));
        System.setProperty("drive.folder", drive.getPath());
        ActivityController<ShowGoogleDriveFilesActivity> controller = startDriveScreen();
        ShowGoogleDriveFilesActivity a = controller.get();
        assertFalse(a.findViewById(R.id.submit_button).isEnabled());

        a.findViewById(R.id.titlebar_gd_imageview).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.downloadprompt_layout).getVisibility());
        a.findViewById(R.id.downgd_relativelayout).performClick();
        waitFor("the Drive picker", () -> shadowOf(a).getLastIntentSenderRequest() != null);
        controller.pause(); // the picker covers the screen
        pickFromDrive(a);
        controller.resume();
        waitFor("the downloaded resume", () -> text(a, R.id.gdfile_textview).equals("cv.pdf"));
        // The downloaded bytes land in the app's resume folder under the Drive file's name.
        assertEquals("my resume", new String(Files.readAllBytes(new File(application().mResumePath, "cv.pdf").toPath()), "UTF-8"));
        assertTrue(a.findViewById(R.id.submit_button).isEnabled());

        a.findViewById(R.id.submit_button).performClick();
        // One file was sent, so the prompt ends with " (1 file(s))." after the job text.
        waitForDialog(SENT + " (1 file(s)).");
        // The pattern covers every apply path, so the second submit fails and shows its own
        // message.
        StandInServer.override("/api/jobs/apply/.*", r -> { throw new IOException("server error"); });
        a.findViewById(R.id.submit_button).performClick();
        waitForDialog("Apply job failed.");

        a.findViewById(R.id.deletegdfile_textview).performClick();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.gdfile_swipelayout).getVisibility());
        assertFalse(a.findViewById(R.id.submit_button).isEnabled());
        // Deleting removes the file itself from disk, leaving the resume folder with no entries.
        assertEquals(0, new File(application().mResumePath).list().length);
    }

    @Test
    public void storedResumeIsSelectedAndDeletedAfterConfirming() throws Exception {
        // The resume is written before the screen starts, so the screen finds it as soon as it
        // opens.
        Files.write(new File(application().mResumePath, "old.pdf").toPath(), "old".getBytes("UTF-8"));
        ShowGoogleDriveFilesActivity a = startDriveScreen().get();
        assertTrue(a.findViewById(R.id.submit_button).isEnabled()); // the stored resume is taken

        a.findViewById(R.id.titlebar_gd_imageview).performClick();
        a.findViewById(R.id.selectfile_relativelayout).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.selectedfile_relativelayout).getVisibility());
        assertEquals("old.pdf", text(a, R.id.selectfile_textview));

        // Deleting takes two steps: tick the file first, then tap the trash and confirm.
        assertFalse(a.findViewById(R.id.trash_imageview).isEnabled());
        a.findViewById(R.id.check_imageview).performClick(); // arms the trash
        a.findViewById(R.id.trash_imageview).performClick();
        assertEquals("Are you sure to delete the resume? ", dialogMessage());
        tapDialogOk();
        // Confirming deletes the stored file, and with no resume left, Submit turns off again.
        assertFalse(new File(application().mResumePath, "old.pdf").exists());
        assertFalse(a.findViewById(R.id.submit_button).isEnabled());
    }
}
