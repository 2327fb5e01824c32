/*
 * Stateless shared click listener for a dialog button: it reads
 * MaterialPreviewFragment.DEFAULT_CODE into a local, then dismisses the dialog whichever button
 * was pressed.
 */
package com.obnevio.library;

import android.content.DialogInterface;

public final class MaterialPreviewDismissListener implements DialogInterface.OnClickListener {
    public static final MaterialPreviewDismissListener INSTANCE = new MaterialPreviewDismissListener();

    private MaterialPreviewDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int defaultMode = MaterialPreviewFragment.DEFAULT_CODE;
        dialogInterface.dismiss();
    }
}
