package com.evernote.client.analytics;

import android.content.SharedPreferences;

import com.evernote.client.tracker.Tracker;
import com.evernote.common.metrics.analytics.CustomDimension;

import java.util.Map;

/**
 * The analytics calls under the names part of the code uses: each hands its event (category,
 * action, label and what follows) to the app's {@link Tracker}, which records it once tracking
 * is on.
 */
public final class AnalyticsTracker {

    private AnalyticsTracker() {
    }

    /** Turning tracking on starts the Tracker; it is never turned off again in a run. */
    public static void setEnabled(boolean enable) {
        if (enable) {
            Tracker.initialize();
        }
    }

    public static void trackEvent(String category, String action, String label, long value) {
        Tracker.trackEvent(category, action, label, value);
    }

    public static void trackEvent(String category, String action, String label, String extra) {
        Tracker.trackEvent(category, action, label, extra);
    }

    public static void trackEvent(String category, String action) {
        Tracker.trackEvent(category, action, null);
    }

    public static void track(String category, String action, String label, String extra) {
        Tracker.trackEvent(category, action, label, extra);
    }

    public static void track(String category, String action, String label, long value) {
        Tracker.trackEvent(category, action, label, value);
    }

    public static void logEvent(String category, String action, String label, String extra) {
        Tracker.trackEvent(category, action, label, extra);
    }

    public static void sendEvent(String category, String action, String label, long value) {
        Tracker.trackEvent(category, action, label, value);
    }

    public static void trackEventWithValue(String category, String action, String label, long value) {
        Tracker.trackEvent(category, action, label, value);
    }

    public static void trackEventWithValue(String category, String action, String label, String extra) {
        Tracker.trackEvent(category, action, label, extra);
    }

    public static void trackEventWithLabel(String category, String action, String label, String extra) {
        Tracker.trackEvent(category, action, label, extra);
    }

    public static void trackEventWithInfo(String category, String action, String label, String extra) {
        Tracker.trackEvent(category, action, label, extra);
    }

    public static void trackAction(String category, String action, String label, String extra) {
        Tracker.trackEvent(category, action, label, extra);
    }

    public static void trackCustomEvent(String category, String action, String label, long value) {
        Tracker.trackEvent(category, action, label, value);
    }

    public static void logUpsell(String category, String action, String label, String extra) {
        Tracker.trackEvent(category, action, label, extra);
    }

    public static void trackEventWithDimensions(String category, String action, String label,
                                                Map<CustomDimension, String> dimensions, String extra) {
        Tracker.trackEvent(category, action, label, dimensions, extra);
    }

    public static void trackEventWithParams(String category, String action, String label, String extra,
                                            Map<String, String> params) {
        Tracker.trackEvent(category, action, label, extra, params);
    }

    public static void trackDataWarehouseEvent(String category, String action, String label, long value) {
        Tracker.trackEvent(category, action, label, value);
    }

    public static void trackPageView(String page) {
        Tracker.trackPageView(page);
    }

    /** How many notes a search filter found, by filter and sort order. */
    public static void trackResultCount(int filterBy, Object sortOrder, int count) {
        Tracker.trackEvent("search", "result_count", "filter_" + filterBy + "_sort_" + sortOrder, count);
    }

    public static void trackUniqueEvent(SharedPreferences prefs, String category, String action, String label) {
        Tracker.trackUniqueEvent(prefs, category, action, label);
    }
}
