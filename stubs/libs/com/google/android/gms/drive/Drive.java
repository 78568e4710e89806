// Stand-in for the Google Drive Android API's Drive entry point. The "Drive" is a folder on this machine
// named by the Java system property drive.folder; its plain files are the Drive's files, each known by its
// file name (the DriveId's resource id). Without the property, or with an empty folder, the Drive is empty.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

import java.io.File;
import java.util.Arrays;

public final class Drive {
    public static final Api API = new Api("Drive.API");
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final DriveApi DriveApi = new DriveApi();

    private Drive() {}

    static File file(String name) {
        String folder = System.getProperty("drive.folder");
        return folder == null ? null : new File(folder, name);
    }

    // The Drive's first file by name, or null.
    static File firstFile() {
        String folder = System.getProperty("drive.folder");
        File[] files = folder == null ? null : new File(folder).listFiles(File::isFile);
        if (files == null || files.length == 0) {
            return null;
        }
        Arrays.sort(files);
        return files[0];
    }
}
