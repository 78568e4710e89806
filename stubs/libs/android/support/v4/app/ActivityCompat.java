// Stand-in for support-v4's ActivityCompat. r7 ships a class of this name, which this source shadows:
// it keeps startActivities (called by r7's TaskStackBuilder) and adds requestPermissions (support-v4 23+),
// both handed on to the platform.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public class ActivityCompat {
    public static boolean startActivities(Activity activity, Intent[] intents) {
        activity.startActivities(intents);
        return true;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Unlike support-v4, this has no fallback below API 23.
        activity.requestPermissions(permissions, requestCode);
    }
}
