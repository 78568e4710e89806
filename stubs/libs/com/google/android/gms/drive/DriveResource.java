// Stand-in for the Google Drive Android API's DriveResource: a file of the drive.folder folder; its metadata
// is its file name (title) and last-modified time (created date).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.util.Date;
import java.util.function.Supplier;

public class DriveResource {
    static final Status FAILED = new Status(8);

    final DriveId id;

    DriveResource(DriveId id) {
        this.id = id;
    }

    File file() {
        return Drive.file(id.getResourceId());
    }

    public PendingResult<MetadataResult> getMetadata(final GoogleApiClient client) {
        return new PendingResult<MetadataResult>(new Supplier<MetadataResult>() {
            @Override
            public MetadataResult get() {
                File f = file();
                if (!client.isConnected() || f == null || !f.isFile()) {
                    return new MetadataResult(FAILED, null);
                }
                // The created date here is the file's last-modified time, not a Drive creation
                // date, and the title is the file name.
                return new MetadataResult(Status.SUCCESS, new Metadata(f.getName(), new Date(f.lastModified())));
            }
        });
    }

    public static class MetadataResult implements Result {
        private final Status status;
        private final Metadata metadata;

        MetadataResult(Status status, Metadata metadata) {
            this.status = status;
            this.metadata = metadata;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public Metadata getMetadata() {
            return metadata;
        }
    }
}
