/*
 * Forwards a click on the dialog's secondary action to its buy-hours handler, passing two fixed
 * scene and feature strings plus the clicked view, so every click reports the same scene.
 */
package com.obnevio.peltelio.voice;

import android.view.View;

public final class MeetingWarningSecondaryClickListener implements View.OnClickListener {
    public final MeetingNoteTimeWarningDialog dialog;

    public MeetingWarningSecondaryClickListener(MeetingNoteTimeWarningDialog dialog, String scene, String secondaryFeatureName) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.onBuyHoursClick("ai_transcriptions_meeting_leftless30min", "yx_ai_meeting_less30", view);
    }
}
