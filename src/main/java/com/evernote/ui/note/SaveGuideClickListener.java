package com.evernote.ui.note;

import android.view.View;

import com.evernote.client.tracker.Tracker;

/**
 * The new user's save guide (shown over the toolbar's save icon): a tap closes it and is tracked
 * as the save_note step, like the title and content guides.
 */
class SaveGuideClickListener implements View.OnClickListener {
    final CeNoteFragment fragment;

    SaveGuideClickListener(CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.getSaveTooltip() != null) {
            fragment.getSaveTooltip().dismiss();
        }
        Tracker.trackEvent("nux_journey", "click_next_step", "save_note", null);
    }
}
