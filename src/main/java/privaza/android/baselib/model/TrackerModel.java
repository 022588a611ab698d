package privaza.android.baselib.model;

import com.google.android.gms.analytics.Tracker;

/**
 * A Google Analytics tracking id with the tracker made for it.
 */
public class TrackerModel {

    private String tracking_id;
    private Tracker tracker;

    public void setTracking_id(String tracking_id) {
        this.tracking_id = tracking_id;
    }

    /**
     * Null until setTracker is called; callers must check before sending hits.
     */
    public Tracker getTracker() {
        return tracker;
    }

    public void setTracker(Tracker tracker) {
        this.tracker = tracker;
    }
}
