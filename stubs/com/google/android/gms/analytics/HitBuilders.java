// Stands in for Google Play services' Analytics HitBuilders, which are not served here.
// a_2 builds an event hit (category, action, label, value), d a screen-view hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class a_2 {

        private final Map<String, String> hit = new HashMap<>();

        public a_2() {
            hit.put("type", "event");
        }

        public a_2 a(String category) {
            hit.put("category", category);
            return this;
        }

        public a_2 b(String action) {
            hit.put("action", action);
            return this;
        }

        public a_2 c(String label) {
            hit.put("label", label);
            return this;
        }

        public a_2 a(long value) {
            hit.put("value", String.valueOf(value));
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(hit);
        }
    }

    public static class d {

        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<>();
            hit.put("type", "screenview");
            return hit;
        }
    }
}
