/*
 * Forwards a click on the dialog's primary action to its accept-upsell handler, passing two fixed
 * scene and feature strings plus the clicked view, so every click reports the same scene.
 */
package com.obnevio.peltelio.voice;

import android.view.View;

public final class MeetingWarningPrimaryClickListener implements View.OnClickListener {
    public final MeetingNoteTimeWarningDialog dialog;

    public MeetingWarningPrimaryClickListener(MeetingNoteTimeWarningDialog dialog, String scene, String primaryFeatureName) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.onAcceptUpsellClick("ai_transcriptions_meeting_leftless30min", "yx_ai_meeting_less30", view);
    }
}
