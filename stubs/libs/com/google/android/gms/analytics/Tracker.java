// Stand-in for Google Analytics' Tracker: accepts hits and drops them.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker() {}

    public void send(Map<String, String> params) {}
}
