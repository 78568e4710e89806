// Stand-in for Google Analytics' HitBuilders: EventBuilder builds an event hit, which the stand-in Tracker drops.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        public EventBuilder setCategory(String category) {
            return this;
        }

        public EventBuilder setLabel(String label) {
            return this;
        }

        public Map<String, String> build() {
            // Empty, unlike the library's map of the set fields.
            return new HashMap<String, String>();
        }
    }
}
