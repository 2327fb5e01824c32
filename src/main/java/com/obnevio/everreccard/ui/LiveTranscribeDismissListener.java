/*
 * Singleton dialog button handler that dismisses the dialog for any button. Reading the activity's
 * Companion beforehand touches that class, so it is loaded and initialised before the dismiss
 * runs.
 */
package com.obnevio.everreccard.ui;

import android.content.DialogInterface;

public final class LiveTranscribeDismissListener implements DialogInterface.OnClickListener {
    public static final LiveTranscribeDismissListener INSTANCE = new LiveTranscribeDismissListener();

    private LiveTranscribeDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        EverRecCardLiveTranscribeActivity.Companion companion = EverRecCardLiveTranscribeActivity.Companion;
        dialogInterface.dismiss();
    }
}
