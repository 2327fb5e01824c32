package com.evernote.android.multishotcamera.util;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.evernote.android.camera.util.TimeTracker;

/**
 * The camera's timing trackers, one per measured step, kept for the process (e.g. 1: a capture,
 * 4: a frame's YUV conversion, 5: a frame's analysis).
 */
public final class PerformanceTracker {

    private static final SparseArray<TimeTracker> TRACKERS = new SparseArray<>();

    private PerformanceTracker() {
    }

    /**
     * @return the tracker of the step, created on first use
     */
    @NonNull
    public static synchronized TimeTracker get(int step) {
        TimeTracker tracker = TRACKERS.get(step);
        if (tracker == null) {
            tracker = new TimeTracker();
            TRACKERS.put(step, tracker);
        }
        return tracker;
    }
}
