/*
 * Click handler for the step whose event is tracked as edit_title. It dismisses the title tooltip
 * if present, posts the title focus step to the fragment's handler, and logs the click.
 */
package com.evernote.ui.note;

import android.view.View;

import com.evernote.client.tracker.Tracker;

class EditTitleClickListener implements View.OnClickListener {
    final CeNoteFragment fragment;

    EditTitleClickListener(CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.getTitleTooltip() != null) {
            fragment.getTitleTooltip().dismiss();
        }
        // Posting runs the focus on a later pass of the handler's message loop, after this click
        // handling has returned.
        fragment.mHandler.post(new EditTitleStepRunnable(this));
        Tracker.trackEvent("nux_journey", "click_next_step", "edit_title", null);
    }
}
