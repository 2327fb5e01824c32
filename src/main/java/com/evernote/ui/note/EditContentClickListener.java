/*
 * Click handler for the step whose event is tracked as edit_content. It dismisses the content
 * tooltip if present, posts the focus step to the fragment's handler, and logs the click.
 */
package com.evernote.ui.note;

import android.view.View;

import com.evernote.client.tracker.Tracker;

class EditContentClickListener implements View.OnClickListener {
    final CeNoteFragment fragment;

    EditContentClickListener(CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.getContentTooltip() != null) {
            fragment.getContentTooltip().dismiss();
        }
        // Posting runs the focus on a later pass of the handler's message loop, after this click
        // handling has returned.
        fragment.mHandler.post(new EditContentStepRunnable(this));
        Tracker.trackEvent("nux_journey", "click_next_step", "edit_content", null);
    }
}
