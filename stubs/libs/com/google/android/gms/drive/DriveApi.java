// Stand-in for the Google Drive Android API's DriveApi. The file picker is stood in: build() returns an
// IntentSender for an Activity Intent with action com.google.android.gms.drive.action.PICK_FILE that
// already holds the pick, the first file (by name) of the drive.folder folder, as the DriveId extra
// "response_drive_id". Whoever answers it (a test playing the picker) hands that Intent back as the
// RESULT_OK data; an Intent without the extra (empty Drive) is to be answered with RESULT_CANCELED.
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;

public class DriveApi {
    private static final String ACTION_PICK_FILE = "com.google.android.gms.drive.action.PICK_FILE";

    DriveApi() {}

    public OpenFileActivityBuilder newOpenFileActivityBuilder() {
        return new OpenFileActivityBuilder();
    }

    public static class OpenFileActivityBuilder {
        OpenFileActivityBuilder() {}

        public IntentSender build(GoogleApiClient client) {
            Context context = client.getContext();
            Intent pick = new Intent(ACTION_PICK_FILE).setPackage(context.getPackageName());
            File first = Drive.firstFile();
            if (first != null) {
                pick.putExtra("response_drive_id", new DriveId(first.getName()));
            }
            return PendingIntent.getActivity(context, 0, pick,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender();
        }
    }

    public static class DriveContentsResult implements Result {
        private final Status status;
        private final DriveContents contents;

        DriveContentsResult(Status status, DriveContents contents) {
            this.status = status;
            this.contents = contents;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return contents;
        }
    }
}
