/*
 * Runnable that switches the edit skittle between its edit and lock buttons. True shows the lock
 * button and hides the edit button; false does the reverse.
 */
package com.evernote.ui.note;

import android.view.View;

import com.evernote.help.TutorialCards;

class SkittleVisibilityTask implements Runnable {

    final EditSkittle skittle;
    final boolean visible;

    SkittleVisibilityTask(EditSkittle editskittle, boolean flag) {
        skittle = editskittle;
        visible = flag;
    }

    @Override
    public void run() {
        // All three views must exist. If any is null, the task logs a warning and changes nothing.
        if (skittle.editButton == null || skittle.lockButton == null
                || skittle.editLabel == null) {
            EditSkittle.getLogger().warn("hide - some (or all) UI elements are null; aborting", null);
            return;
        }

        if (visible) {
            skittle.editButton.setVisibility(View.GONE);
            skittle.lockButton.setVisibility(View.VISIBLE);
        } else {
            skittle.editButton.setVisibility(View.VISIBLE);
            skittle.lockButton.setVisibility(View.GONE);
            // The edit label appears beside the edit button only while the NOTE_EDIT feature is
            // not yet marked as used.
            if (!TutorialCards.isFeatureUsed(skittle.getContext(), TutorialCards.Feature.NOTE_EDIT)) {
                skittle.editLabel.setVisibility(View.VISIBLE);
            } else {
                skittle.editLabel.setVisibility(View.GONE);
            }
        }
    }
}
