// Stand-in for the Google Drive Android API's DriveFile: open() reads the file of the drive.folder folder on
// a background thread, reporting progress per chunk to the listener on the main thread, then gives its bytes
// as DriveContents. Only reading is supported.
package com.google.android.gms.drive;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.Supplier;

public class DriveFile extends DriveResource {
    public static final int MODE_READ_ONLY = 268435456;

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }

    DriveFile(DriveId id) {
        super(id);
    }

    /**
     * The mode argument is ignored in this stub, which only ever reads, whereas the real DriveFile
     * opens the contents in the given mode.
     */
    public PendingResult<DriveApi.DriveContentsResult> open(final GoogleApiClient client, int mode,
            final DownloadProgressListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        return new PendingResult<DriveApi.DriveContentsResult>(new Supplier<DriveApi.DriveContentsResult>() {
            @Override
            public DriveApi.DriveContentsResult get() {
                File f = file();
                if (!client.isConnected() || f == null || !f.isFile()) {
                    return new DriveApi.DriveContentsResult(FAILED, null);
                }
                final long total = f.length();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = new FileInputStream(f)) {
                    byte[] buffer = new byte[64 * 1024];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                        final long done = bytes.size();
                        if (listener != null && total > 0) {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(done, total);
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    return new DriveApi.DriveContentsResult(FAILED, null);
                }
                return new DriveApi.DriveContentsResult(Status.SUCCESS, new DriveContents(bytes.toByteArray()));
            }
        });
    }
}
