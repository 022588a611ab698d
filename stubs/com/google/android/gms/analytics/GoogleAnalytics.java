// Stands in for Google Play services' Google Analytics entry point, which is not served here.
// Written from CommonFunctions' calls: one instance per process, making trackers by tracking id.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** Nothing is sent from here, dry run or not. */
    public void setDryRun(boolean dryRun) {
    }
}
