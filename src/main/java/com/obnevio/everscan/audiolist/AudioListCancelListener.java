/*
 * Singleton cancel handler whose onCancel reads a static field of AudioListAdapter.ChildHolder and
 * performs no further action on the dialog.
 */
package com.obnevio.everscan.audiolist;

import android.content.DialogInterface;

public final class AudioListCancelListener implements DialogInterface.OnCancelListener {
    public static final AudioListCancelListener INSTANCE = new AudioListCancelListener();

    private AudioListCancelListener() {
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Static read only; the value is not used.
        int value = AudioListAdapter.ChildHolder.staticInt;
    }
}
