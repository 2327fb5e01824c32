/*
 * Stateless, shared dialog button handler that reads a ChildHolder static field and then closes
 * the dialog, taking no account of the button index.
 */
package com.obnevio.everscan.audiolist;

import android.content.DialogInterface;

public final class AudioListDismissListener implements DialogInterface.OnClickListener {
    public static final AudioListDismissListener INSTANCE = new AudioListDismissListener();

    private AudioListDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Static read only; the value is not used.
        int value = AudioListAdapter.ChildHolder.staticInt;
        dialogInterface.dismiss();
    }
}
