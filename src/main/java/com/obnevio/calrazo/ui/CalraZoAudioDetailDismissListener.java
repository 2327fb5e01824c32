/*
 * Dialog button listener that dismisses its dialog whichever button was pressed.
 */
package com.obnevio.calrazo.ui;

import android.content.DialogInterface;

public final class CalraZoAudioDetailDismissListener implements DialogInterface.OnClickListener {
    /**
     * Holds no state, so this one shared instance can serve every dialog.
     */
    public static final CalraZoAudioDetailDismissListener INSTANCE = new CalraZoAudioDetailDismissListener();

    private CalraZoAudioDetailDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
