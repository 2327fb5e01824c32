/*
 * Forwards each observed value to one of two static handlers, chosen by the type fixed at
 * construction; the target and the value are cast to whatever that handler expects.
 */
package com.obnevio.calrazo.ui;

import androidx.lifecycle.Observer;

import com.obnevio.task.calendar.EventAttendeeActivity;
import com.obnevio.task.calendar.common.ScheduleShareState;

public final class CalraZoAudioObserver implements Observer {
    public final int type;
    public final Object target;

    public CalraZoAudioObserver(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onChanged(Object obj) {
        int observerType = this.type;
        // Type 0 needs a CalraZoAudioListFragment target and Integer values, and any other type
        // needs an EventAttendeeActivity and ScheduleShareState; a mismatch throws
        // ClassCastException on the first change.
        if (observerType == 0) {
            CalraZoAudioListFragment.onConnectStatusChanged((CalraZoAudioListFragment) this.target, (Integer) obj);
        } else {
            EventAttendeeActivity.bindShareState((EventAttendeeActivity) this.target, (ScheduleShareState) obj);
        }
    }
}
