/*
 * Singleton dialog button handler that reads a static field of AudioListAdapter.ChildHolder, then
 * dismisses the dialog whichever button was pressed.
 */
package com.obnevio.everscan.audiolist;

import android.content.DialogInterface;

public final class AudioListDismissAltListener implements DialogInterface.OnClickListener {
    public static final AudioListDismissAltListener INSTANCE = new AudioListDismissAltListener();

    private AudioListDismissAltListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Static read only; the value is not used.
        int value = AudioListAdapter.ChildHolder.staticInt;
        dialogInterface.dismiss();
    }
}
