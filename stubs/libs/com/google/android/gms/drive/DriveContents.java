// Stand-in for the Google Drive Android API's DriveContents: an opened file's bytes, read through a stream
// whose available() is the whole remaining size.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class DriveContents {
    private byte[] bytes;

    DriveContents(byte[] bytes) {
        this.bytes = bytes;
    }

    public InputStream getInputStream() {
        if (bytes == null) {
            throw new IllegalStateException("contents already discarded");
        }
        return new ByteArrayInputStream(bytes);
    }

    public void discard(GoogleApiClient client) {
        bytes = null;
    }
}
