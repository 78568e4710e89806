// Stand-in for comScore's legacy static analytics API (com.comscore.analytics.comScore): accepts and drops everything.
package com.comscore.analytics;

import android.content.Context;

import java.util.HashMap;

public final class comScore {
    private comScore() {}

    public static void setAppContext(Context context) {}

    public static void setAppName(String appName) {}

    public static void setLabel(String name, String value) {}

    public static void onEnterForeground() {}

    public static void onExitForeground() {}

    public static void view(HashMap<String, String> labels) {}

    public static void hidden(HashMap<String, String> labels) {}
}
