package ecommerce_270.android.app.utils;

import android.util.Log;

/** The app's log: one tagged debug line per call. */
public class AppLogger {

    /**
     * Every line uses the tag "App", so filtering the log by that tag shows them all.
     */
    private static final String TAG = "App";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
