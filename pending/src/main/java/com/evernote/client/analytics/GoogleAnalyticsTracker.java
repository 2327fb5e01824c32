/*
 * Sends prepared hits to a wrapped tracker while adding session-wide state: a set of custom
 * dimensions applied to every hit, and a one-shot session-start marker armed by reset. The
 * dimension map is guarded by this object's lock and the marker by an AtomicBoolean, so hits can
 * be sent from several threads. Screen views are sent by passing the screen name under "&cd"
 * before a single hit and null right after it.
 */
package com.evernote.client.analytics;

import com.evernote.common.metrics.analytics.CustomDimension;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

class GoogleAnalyticsTracker extends com.google.android.gms.analytics.b {
    private final Map<CustomDimension, String> customDimensions = new HashMap<>();
    private final com.google.android.gms.analytics.d_2 tracker;
    private final AtomicBoolean sessionStartPending = new AtomicBoolean(false);

    GoogleAnalyticsTracker(com.google.android.gms.analytics.d_2 tracker) {
        this.tracker = tracker;
        tracker.F0(true);
    }

    public synchronized void reset() {
        this.customDimensions.clear();
        this.sessionStartPending.set(true);
    }

    void sendHit(com.google.android.gms.analytics.b.d_2<?> hitBuilder) {
        // getAndSet lets exactly one hit after reset carry "&sc" set to "start", even when several
        // threads race to send.
        if (this.sessionStartPending.getAndSet(false)) {
            hitBuilder.e("&sc", "start");
        }
        synchronized (this) {
            for (CustomDimension customDimension : this.customDimensions.keySet()) {
                hitBuilder.h(customDimension.getIndex(), this.customDimensions.get(customDimension));
            }
        }
        this.tracker.I0(hitBuilder.d());
    }

    synchronized void setCustomDimension(CustomDimension dimension, String value) {
        this.customDimensions.put(dimension, value);
    }

    synchronized void setUserId(String userId) {
        // Kept as a dimension too, so every later hit carries it until reset clears the map.
        this.customDimensions.put(CustomDimension.USER_ID, userId);
        this.tracker.J0("&uid", userId);
    }

    void sendScreenView(String screenName) {
        this.tracker.J0("&cd", screenName);
        sendHit(new com.google.android.gms.analytics.b.f_2());
        this.tracker.J0("&cd", null);
    }

    void sendDataWarehouseEvent(String screenName, CustomDimension dimension, String label) {
        this.tracker.J0("&cd", screenName);
        com.google.android.gms.analytics.b.d_2<com.google.android.gms.analytics.b.f_2> screenViewBuilder = new com.google.android.gms.analytics.b.f_2();
        screenViewBuilder.h(dimension.getIndex(), label);
        sendHit(screenViewBuilder);
        this.tracker.J0("&cd", null);
    }
}
