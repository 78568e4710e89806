/*
 * Exercises the QR scanner screen by feeding it camera frames as PNG files in a temporary folder
 * named by the qr.frames property. show encodes a text as a QR code and drops it there as a new
 * frame. The screen lists each scanned job ad once, looking up its title, and leaves out non-ad
 * codes and closed jobs. Its rows open the job detail and can be deleted, and its export saves the
 * remaining jobs to the clipboard after a login. Between scans, waitForRows advances the main
 * looper so a later frame counts as a new scan.
 */
package com.priviria.android.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.priviria.android.R;
import com.priviria.android.bean.JobListItemBean;
import com.priviria.android.ui.activity.JobDetailActivity;
import com.priviria.android.ui.activity.LoginActivity;
import com.priviria.android.ui.activity.MyclipboardActivity;
import com.priviria.android.ui.activity.QRActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

public class QRScanTest extends ApplyTest {
    File frames;

    @Before
    public void camera() throws Exception {
        frames = folder.newFolder("frames");
        // The property is set before any test starts the scanner, so the frames it reads come from
        // this folder.
        System.setProperty("qr.frames", frames.getPath());
    }

    /** Puts a job ad's QR code before the camera: a new frame holding the text. */
    void show(String text) throws Exception {
        // A 240x240 module matrix; each set module becomes a black pixel, 0, and each unset one
        // white, 0xFFFFFF.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
        }
        // The PNG is written elsewhere first and then moved in, so it is complete when it shows up
        // among the frames; the nanoTime name keeps each frame distinct and in order.
        File frame = folder.newFile();
        ImageIO.write(image, "png", frame);
        Files.move(frame.toPath(), new File(frames, System.nanoTime() + ".png").toPath());
    }

    static String ad(String ref) {
        // The "?from=" part matters: the second test shows that a URL with no "?" after the ref is
        // not read as a job ad.
        return "https://www.careerboard.example/jobs/" + ref + "?from=magazine";
    }

    static void waitForRows(ListView list, int count) {
        waitFor(count + " scanned jobs", () -> list.getAdapter().getCount() == count);
        // Three seconds of main-looper time pass after the rows appear, so the next frame is taken
        // as a new scan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // scanning is re-armed
    }

    static String title(ListView list, int row) {
        return ((JobListItemBean) list.getAdapter().getItem(row)).getTitle();
    }

    @Test
    public void scannedJobsAreListedOpenedDeletedAndSavedToTheClipboardAfterLogin() throws Exception {
        startMainScreen().findViewById(R.id.titlebar_qr_imageview).performClick();
        QRActivity qr = openStarted(QRActivity.class);
        ListView list = (ListView) qr.findViewById(R.id.item_listview);
        show(ad("J1001"));
        waitForRows(list, 1);
        show(ad("J1001")); // the same code still before the camera: listed once
        show(ad("J1003"));
        waitForRows(list, 2);
        show(ad("J1005"));
        waitForRows(list, 3);
        // Rows follow scan order: J1001 is the Bank Teller and J1003 the Web Designer; the
        // repeated J1001 frame added no row.
        assertEquals("Bank Teller", title(list, 0));
        assertEquals("Web Designer", title(list, 1));

        list.performItemClick(null, 1, 1);
        Intent detail = startedIntent();
        assertEquals(JobDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail receives the tapped row's position and a from value of 3, where the search
        // results send 0 and the hot tab 2 in the other tests.
        assertEquals(3, detail.getIntExtra("from", -1));
        assertEquals(1, detail.getIntExtra("position", -1));

        list.getChildAt(0).findViewById(R.id.deletefile_textview).performClick(); // swiped open
        list.getChildAt(1).findViewById(R.id.deletefile_textview).performClick(); // before the first is gone
        // After 500 ms both deletions have run, leaving only J1005, the Kindergarten Teacher.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Kindergarten Teacher", title(list, 0));

        qr.findViewById(R.id.titlebar_qrsend_imageview).performClick();
        // A guest's export first asks to log in; OK starts the login screen, and its result lets
        // the save go ahead.
        assertEquals("Login", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        tapDialogOk();
        LoginActivity login = typeLogin(shadowOf(qr).getNextStartedActivityForResult().intent, "secret123", false);
        waitFor("the login to finish", login::isFinishing);
        returnResult(qr, login);

        confirmDialog("Save to clipboard has been successfully");
        assertEquals(MyclipboardActivity.class.getName(), startedIntent().getComponent().getClassName());
        // The save request names the one job left in the list.
        assertTrue(requests("GET /api/jobs/save?").get(0).endsWith("&id=J1005"));
    }

    @Test
    public void onlyCodesOfOpenJobsAreListedAndAnEndedLoginCannotSave() throws Exception {
        logIn();
        // The scanner is built directly, without the main screen, after logIn, so the export below
        // skips the login prompt.
        QRActivity qr = Robolectric.buildActivity(QRActivity.class).setup().get();
        ListView list = (ListView) qr.findViewById(R.id.item_listview);
        qr.findViewById(R.id.titlebar_qrsend_imageview).performClick();
        // Exporting an empty list is refused with a message before any request is made.
        waitForDialog("Please scanning QR code before export your jobs list");

        show("https://www.careerboard.example/jobs/J1002"); // no "?" after the ref: not a job ad
        show(ad("J1001"));
        waitForRows(list, 1);
        show(ad("J0999")); // a job no longer open
        // The wait needs both the lookup of J0999 to have been logged and the progress dialog to
        // have closed, so the count below is read only after the closed job was handled.
        waitFor("the answer for J0999", () -> !requests("GET /api/jobs/view2/J0999").isEmpty()
                && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, list.getAdapter().getCount());
        // The code without "?" was never looked up at all.
        assertTrue(requests("GET /api/jobs/view2/J1002").isEmpty());

        // Removing the token makes the save fail as for a login that has ended; after OK the only
        // result is the message, and no screen is started.
        member().remove("Token"); // logged out on the server
        qr.findViewById(R.id.titlebar_qrsend_imageview).performClick();
        tapDialogOk();
        confirmDialog("Please log in again.");
        assertNull(startedIntent());
    }
}
