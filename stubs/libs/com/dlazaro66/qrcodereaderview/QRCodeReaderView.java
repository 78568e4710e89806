// Stand-in for dlazaro66's QRCodeReaderView (1.0.x API): the camera is stood in by a folder of frames named by
// the Java system property qr.frames. While previewing, a background thread polls the folder every 200 ms;
// each new image file (by path, size and modification time) is one frame, decoded once with zxing: its text
// goes to onQRCodeRead (points scaled to this view), a frame without a QR code to QRCodeNotFoundOnCamImage,
// both on the main thread. No property or no such folder: startPreview reports cameraNotFound().
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Unlike the library's view, which is a SurfaceView showing the camera preview, this extends plain
 * View and draws nothing. Its CameraManager only starts and stops a polling thread over frame
 * files, and detaching from the window stops that thread.
 */
public class QRCodeReaderView extends View {
    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);

        void cameraNotFound();

        void QRCodeNotFoundOnCamImage();
    }

    public class CameraManager {
        public void startPreview() {
            if (worker != null) {
                return;
            }
            String path = System.getProperty("qr.frames");
            final File folder = path == null ? null : new File(path);
            if (folder == null || !folder.isDirectory()) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.cameraNotFound();
                        }
                    }
                });
                return;
            }
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    poll(folder);
                }
            }, "QRCodeReaderView");
            worker.setDaemon(true);
            worker.start();
        }

        public void stopPreview() {
            if (worker != null) {
                worker.interrupt();
                worker = null;
            }
        }
    }

    private static final long FRAME_INTERVAL_MS = 200;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final CameraManager cameraManager = new CameraManager();
    private final Set<String> seenFrames = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private OnQRCodeReadListener listener;
    private volatile Thread worker;

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    protected void onDetachedFromWindow() {
        cameraManager.stopPreview();
        super.onDetachedFromWindow();
    }

    private void poll(File folder) {
        Thread self = Thread.currentThread();
        while (worker == self) {
            File[] frames = folder.listFiles(File::isFile);
            if (frames != null) {
                Arrays.sort(frames);
                for (File frame : frames) {
                    if (worker != self) {
                        return;
                    }
                    // The key holds the file's length and modification time, so rewriting a file
                    // counts as a new frame. seenFrames is never cleared, so an unchanged file is
                    // not decoded again after a restart.
                    if (seenFrames.add(frame.getPath() + ":" + frame.length() + ":" + frame.lastModified())) {
                        try {
                            decode(frame, self);
                        } catch (IOException | RuntimeException e) {
                            Log.w("QRCodeReaderView", "unreadable frame " + frame, e);
                        }
                    }
                }
            }
            try {
                Thread.sleep(FRAME_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void decode(File frame, final Thread self) throws IOException {
        byte[] bytes = Files.readAllBytes(frame.toPath());
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            return; // not an image
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result found = null;
        try {
            found = new QRCodeReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (ReaderException e) {
            // no QR code on this frame
        }
        final Result result = found;
        main.post(new Runnable() {
            @Override
            public void run() {
                // A result posted by a thread that stopPreview has since cleared or replaced is
                // dropped here, so a restarted preview never hears frames from the old thread.
                if (worker != self || listener == null) {
                    return;
                }
                if (result == null) {
                    listener.QRCodeNotFoundOnCamImage();
                    return;
                }
                float sx = getWidth() > 0 ? getWidth() / (float) width : 1f;
                float sy = getHeight() > 0 ? getHeight() / (float) height : 1f;
                ResultPoint[] corners = result.getResultPoints();
                PointF[] points = new PointF[corners == null ? 0 : corners.length];
                for (int i = 0; i < points.length; i++) {
                    points[i] = new PointF(corners[i].getX() * sx, corners[i].getY() * sy);
                }
                listener.onQRCodeRead(result.getText(), points);
            }
        });
    }
}
