/*
 * Gives the whole application one lazily built Google Analytics Tracker per TrackerId, cached in a
 * map, so every screen that calls getTracker shares the same instance. The method is synchronized,
 * so two first calls at the same time still build only one tracker for a key.
 */
package tw.alvenor.free.farmers.calendar;

import base.BaseApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class GoogleAnalyticsApp extends BaseApplication {

    HashMap<TrackerId, Tracker> trackers = new HashMap<>();

    public enum TrackerId {
        // Tracker used only in this app.
        APP_TRACKER
    }

    public synchronized Tracker getTracker(TrackerId trackerId) {
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker newTracker;
            // APP_TRACKER is built from a property ID string; other keys would be built from the
            // XML tracker configuration.
            if (trackerId == TrackerId.APP_TRACKER) {
                newTracker = analytics.newTracker("UA-00000000-0");
            } else {
                newTracker = analytics.newTracker(R.xml.global_tracker);
            }
            // Advertising-ID collection is turned on once, when the tracker is created.
            newTracker.enableAdvertisingIdCollection(true);
            trackers.put(trackerId, newTracker);
        }
        return trackers.get(trackerId);
    }
}
