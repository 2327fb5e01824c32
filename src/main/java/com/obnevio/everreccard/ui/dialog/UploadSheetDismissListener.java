/*
 * Singleton dialog button handler that reads a static field of EverRecCardUploadAudioBottomSheet
 * and then dismisses the dialog, regardless of which button was pressed.
 */
package com.obnevio.everreccard.ui.dialog;

import android.content.DialogInterface;

public final class UploadSheetDismissListener implements DialogInterface.OnClickListener {
    public static final UploadSheetDismissListener INSTANCE = new UploadSheetDismissListener();

    private UploadSheetDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Static read only; the value is not used.
        int value = EverRecCardUploadAudioBottomSheet.staticInt;
        dialogInterface.dismiss();
    }
}
