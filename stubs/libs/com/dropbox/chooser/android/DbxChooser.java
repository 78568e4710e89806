// Stand-in for the Dropbox Chooser SDK: the Dropbox app itself is the outside party.
// launch() starts, for result, an Intent with action "com.dropbox.android.intent.action.GET_DIRECT"
// (ResultType.DIRECT_LINK) and String extra "app_key". The Dropbox app (or a test playing it) answers
// RESULT_OK with an Intent holding String extras "link" (the file's URL) and "name" (its file name),
// which Result reads.
package com.dropbox.chooser.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class DbxChooser {
    private static final String EXTRA_APP_KEY = "app_key";
    private static final String EXTRA_LINK = "link";
    private static final String EXTRA_NAME = "name";

    public enum ResultType {
        DIRECT_LINK("com.dropbox.android.intent.action.GET_DIRECT");

        final String action;

        ResultType(String action) {
            this.action = action;
        }
    }

    private final String appKey;
    private ResultType resultType = ResultType.DIRECT_LINK;

    public DbxChooser(String appKey) {
        this.appKey = appKey;
    }

    public DbxChooser forResultType(ResultType resultType) {
        this.resultType = resultType;
        return this;
    }

    public void launch(Activity activity, int requestCode) {
        // This throws ActivityNotFoundException when no app answers, where the SDK offers to
        // install Dropbox.
        activity.startActivityForResult(new Intent(resultType.action).putExtra(EXTRA_APP_KEY, appKey), requestCode);
    }

    public static class Result {
        private final Intent intent;

        public Result(Intent intent) {
            this.intent = intent;
        }

        public Uri getLink() {
            String link = intent == null ? null : intent.getStringExtra(EXTRA_LINK);
            return link == null ? null : Uri.parse(link);
        }

        public String getName() {
            return intent == null ? null : intent.getStringExtra(EXTRA_NAME);
        }
    }
}
