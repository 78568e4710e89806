/*
 * Covers applying with photos. The camera screen is started as the member's apply screen starts
 * it; the test then plays the camera app by returning a bitmap, which opens a photo screen. That
 * screen shows a strip holding the photos plus an add tile. Results flow back along the chain with
 * returnResult: the photo screen to the camera when more shots or a retake are wanted, and the
 * album to the photo screen with the picked files. The album caps the selection at ten photos, and
 * sending is checked both with a working backend and with one that throws.
 */
package com.priviria.android.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.GridView;

import com.priviria.android.R;
import com.priviria.android.ui.activity.AlbumActivity;
import com.priviria.android.ui.activity.CameraActivity;
import com.priviria.android.ui.activity.ShowPicActivity;
import com.priviria.android.utility.FileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import backend.StandInServer;

public class PhotoApplicationTest extends ApplyTest {

    /** The camera screen as the member's application screen starts it. */
    static CameraActivity startCamera() {
        // The camera screen receives the same intent and extras as in the app, because it is
        // opened from what the apply screen starts for its camera image.
        return open(startedByApplyScreen(R.id.camera_imageview));
    }

    /** Plays the camera app: hands back a picture; returns the photo screen the camera screen opens. */
    static ShowPicActivity takePhoto(CameraActivity camera) {
        // The capture action is asserted so that a different request from the camera screen fails
        // here instead of later.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A bitmap in the "data" extra is the thumbnail form of an ACTION_IMAGE_CAPTURE result
        // when no output URI is given; its 40x30 size does not matter to the test.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        return openStarted(ShowPicActivity.class);
    }

    /**
     * While there are fewer than ten photos, the strip's count is the number of photos plus one
     * add tile; at ten, the tile is gone.
     */
    static AdapterView<?> strip(Activity showPic) {
        return (AdapterView<?>) showPic.findViewById(R.id.lv_photo);
    }

    @Test
    public void photosFromTheCameraAppAreReviewedAndSent() {
        logIn();
        CameraActivity camera = startCamera();
        camera.findViewById(R.id.camera_take_textview).performClick();
        ShowPicActivity pics = takePhoto(camera);
        assertEquals(2, strip(pics).getAdapter().getCount()); // the photo and the add tile

        // With one photo the add tile sits at position 1; tapping it finishes the photo screen so
        // the camera can shoot again.
        strip(pics).performItemClick(null, 1, 1); // take more
        assertTrue(pics.isFinishing());
        // Handing the finished screen's result to the camera makes it start another capture, which
        // takePhoto consumes; the new screen then holds two photos and the tile, 3 items.
        returnResult(camera, pics);
        pics = takePhoto(camera);
        assertEquals(3, strip(pics).getAdapter().getCount());

        pics.findViewById(R.id.send_textview).performClick();
        // The confirmation counts the photos sent, two, not the strip's three items.
        waitForDialog(SENT + " (2 file(s)).");
    }

    @Test
    public void photosAreDeletedRetakenAndPickedFromTheAlbumUpToTen() throws Exception {
        CameraActivity camera = startCamera();
        camera.findViewById(R.id.camera_take_textview).performClick();
        ShowPicActivity pics = takePhoto(camera);
        // Deleting the only photo leaves just the add tile.
        pics.findViewById(R.id.del_imageview).performClick();
        assertEquals(1, strip(pics).getAdapter().getCount()); // only the add tile
        pics.findViewById(R.id.retake_textview).performClick();
        // Retake finishes the photo screen with result code 1, and the camera answers that result
        // by starting a new capture, as the next assertion shows.
        assertEquals(1, shadowOf(pics).getResultCode());
        returnResult(camera, pics);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(camera).getNextStartedActivityForResult().intent.getAction());

        // Eleven one-byte files are one more than the album allows, so the cap is reached.
        File photos = new File(FileUtils.getInst().getSystemPhotoPath());
        photos.mkdirs();
        for (int i = 0; i < 11; i++) Files.write(new File(photos, "IMG_" + i + ".jpg").toPath(), new byte[] {1});
        camera.findViewById(R.id.camera_album_textview).performClick();
        pics = openStarted(ShowPicActivity.class);
        // With no photos in the strip, position 0 is the add tile, and it opens the album for
        // result.
        strip(pics).performItemClick(null, 0, 0); // the add tile opens the album
        IntentForResult albumRequest = shadowOf(pics).getNextStartedActivityForResult();
        assertEquals(11012, albumRequest.requestCode);
        AlbumActivity album = open(albumRequest.intent);
        GridView grid = (GridView) album.findViewById(R.id.myGrid);
        assertEquals(11, grid.getAdapter().getCount());
        // Each toggle is clicked through a freshly built cell view; the eleventh click goes over
        // the cap, so only ten items come back.
        for (int i = 0; i < 11; i++) {
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.toggle_button).performClick();
        }
        // The toast, in the app's Chinese text, reports the ten-photo limit.
        assertEquals("已超過10張相片", ShadowToast.getTextOfLatestToast());
        album.findViewById(R.id.done).performClick();
        ArrayList<?> items = (ArrayList<?>) shadowOf(album).getResultIntent().getSerializableExtra("items");
        assertEquals(10, items.size());
        returnResult(pics, album);
        // At ten photos the strip no longer shows the add tile, so the count equals the photo
        // count.
        assertEquals(10, strip(pics).getAdapter().getCount()); // ten photos, no add tile

        StandInServer.override("/api/jobs/apply/.*", r -> { throw new IOException("server error"); });
        pics.findViewById(R.id.send_textview).performClick();
        waitForDialog("Apply job failed.");

        // The test passes as long as this send raises no exception when the screen has only a
        // jobref and no photos.
        ShowPicActivity none = open(new Intent(application(), ShowPicActivity.class).putExtra("jobref", "J1001"));
        none.findViewById(R.id.send_textview).performClick(); // no photo list: nothing to send
    }
}
