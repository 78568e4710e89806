/*
 * Checks each of the four sources a logged-in member can apply with from the new application
 * screen. The online resume and Dropbox paths send at once and confirm with a dialog built from
 * SENT. The camera and Google Drive paths only start their own screens, carrying the job ref. The
 * test then makes StandInServer throw on every apply path and checks that both sending paths
 * report the failure. logIn runs first because the screen applies on behalf of the logged-in
 * member.
 */
package com.priviria.android.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.priviria.android.R;
import com.priviria.android.ui.activity.CameraActivity;
import com.priviria.android.ui.activity.NewApplicationActivity;
import com.priviria.android.ui.activity.ShowGoogleDriveFilesActivity;

import org.junit.Test;

import java.io.IOException;

import backend.StandInServer;

public class MemberApplicationTest extends ApplyTest {

    @Test
    public void memberAppliesWithOnlineResumeOrDropboxOrOpensCameraAndDrive() {
        logIn();
        NewApplicationActivity a = open(applyIntent(NewApplicationActivity.class));

        // The online resume needs no file, so a single tap sends and the confirmation names that
        // path.
        a.findViewById(R.id.online_imageview).performClick();
        waitForDialog(SENT + " (online resume).");

        a.findViewById(R.id.dropbox_imageview).performClick();
        Intent dropbox = shadowOf(a).getNextStartedActivityForResult().intent;
        // Only a "link" extra is returned here, and the confirmation echoes that link back in its
        // text.
        shadowOf(a).receiveResult(dropbox, Activity.RESULT_OK, new Intent().putExtra("link", "https://dl.dropbox.example/s/cv.pdf"));
        waitForDialog(SENT + " (resume https://dl.dropbox.example/s/cv.pdf).");

        a.findViewById(R.id.camera_imageview).performClick();
        // startedIntent returns the plain activity started by the tap; the camera and Drive
        // screens are checked for their class and the J1001 job ref.
        Intent camera = startedIntent();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("J1001", camera.getStringExtra("jobref"));
        assertNull(camera.getStringExtra("email")); // a member applies with the token

        a.findViewById(R.id.googledrive_imageview).performClick();
        Intent drive = startedIntent();
        assertEquals(ShowGoogleDriveFilesActivity.class.getName(), drive.getComponent().getClassName());
        assertEquals("J1001", drive.getStringExtra("jobref"));

        // the backend fails: the member is told the application was not sent
        StandInServer.override("/api/jobs/apply/.*", r -> { throw new IOException("server error"); });
        a.findViewById(R.id.online_imageview).performClick();
        confirmDialog("Apply job failed.");
        a.findViewById(R.id.dropbox_imageview).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("link", "https://dl.dropbox.example/s/cv.pdf"));
        waitForDialog("Apply job failed.");
    }
}
