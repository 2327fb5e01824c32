/*
 * Checked-change listener that forwards the button and its new state to one of two static
 * handlers, chosen by the id given at construction.
 */
package com.obnevio.ai.talk.fragment;

import android.widget.CompoundButton;

import com.obnevio.noteReview.ui.NoteReviewSettingActivity;

public final class TalkAiPluginCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int id;
    public final Object target;

    public TalkAiPluginCheckedListener(Object target, int id) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Id 0 requires a TalkAiNotePluginFragment target, and any other id casts the target to
        // NoteReviewSettingActivity, so a mismatched target throws ClassCastException on the first
        // toggle.
        switch (this.id) {
            case 0:
                TalkAiNotePluginFragment.onPluginCheckedChanged((TalkAiNotePluginFragment) this.target, compoundButton, isChecked);
                return;
            default:
                NoteReviewSettingActivity.onSettingCheckedChanged((NoteReviewSettingActivity) this.target, compoundButton, isChecked);
                return;
        }
    }
}
