/*
 * Stateless shared cancel listener; onCancel only reads MaterialPreviewFragment.DEFAULT_CODE into
 * a local and does nothing else when a dialog is cancelled.
 */
package com.obnevio.library;

import android.content.DialogInterface;

public final class MaterialPreviewCancelListener implements DialogInterface.OnCancelListener {
    public static final MaterialPreviewCancelListener INSTANCE = new MaterialPreviewCancelListener();

    private MaterialPreviewCancelListener() {
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        int defaultMode = MaterialPreviewFragment.DEFAULT_CODE;
    }
}
