// Stand-in for support-v4's ContextCompat (23+; r7 has no such class): checkSelfPermission hands on to the platform.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        // Unlike support-v4, this has no fallback below API 23.
        return context.checkSelfPermission(permission);
    }
}
