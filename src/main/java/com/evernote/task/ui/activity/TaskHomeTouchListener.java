/*
 * Passes each touch on a view to the activity's calendar-tab handler, along with a view fixed at
 * construction.
 */
package com.evernote.task.ui.activity;

import android.view.MotionEvent;
import android.view.View;

public final class TaskHomeTouchListener implements View.OnTouchListener {
    public final TaskHomeActivity activity;
    public final View targetView;

    public TaskHomeTouchListener(TaskHomeActivity activity, View targetView) {
        this.activity = activity;
        this.targetView = targetView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        TaskHomeActivity.onCalendarTabTouch(this.activity, this.targetView, view, motionEvent);
        // Returning false leaves the event unconsumed, so the touched view's own touch and click
        // handling still runs afterwards.
        return false;
    }
}
