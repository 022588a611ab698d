// Stands in for Google Play services' Analytics Tracker, which is not served here.
// Hits are not sent anywhere: each one is written to the log with the tracker's id and screen.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** No sessions are kept here, so the timeout changes nothing. */
    public void setSessionTimeout(long seconds) {
    }

    /**
     * Sets the screen name that later hits carry.
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** No exceptions are reported from here, so the switch changes nothing. */
    public void enableExceptionReporting(boolean enable) {
    }

    /**
     * Sends one hit built by HitBuilders.
     */
    public void send(Map<String, String> hit) {
        Log.d("Analytics", trackingId + " screen=" + screenName + " " + hit);
    }
}
