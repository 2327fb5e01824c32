/*
 * Shared focus listener that records a "task", "schedule_page", "label_sets" tracker event each
 * time the view gains focus; losing focus records nothing. It also reads EventDetailActivity's
 * intent factory.
 */
package com.obnevio.task.calendar;

import android.view.View;

import com.evernote.client.tracker.Tracker;

public final class LabelSetsFocusListener implements View.OnFocusChangeListener {
    public static final LabelSetsFocusListener instance = new LabelSetsFocusListener();

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        EventDetailActivity.EventIntentFactory intentFactory = EventDetailActivity.intentFactory;
        if (hasFocus) {
            Tracker.trackEvent("task", "schedule_page", "label_sets", null);
        }
    }

    private LabelSetsFocusListener() {
    }
}
