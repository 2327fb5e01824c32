/*
 * Singleton dialog click listener whose onClick only reads RecordingActivity.REQUEST_CODE into an
 * unused local, leaving the dialog open and unchanged.
 */
package com.obnevio.record.ui;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    private NoOpClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = RecordingActivity.REQUEST_CODE;
    }
}
