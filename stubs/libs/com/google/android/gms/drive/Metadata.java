// Stand-in for the Google Drive Android API's Metadata: a drive.folder file's name and last-modified date.
package com.google.android.gms.drive;

import java.util.Date;

public class Metadata {
    private final String title;
    private final Date createdDate;

    Metadata(String title, Date createdDate) {
        this.title = title;
        this.createdDate = createdDate;
    }

    public String getTitle() {
        return title;
    }

    public Date getCreatedDate() {
        return createdDate;
    }
}
