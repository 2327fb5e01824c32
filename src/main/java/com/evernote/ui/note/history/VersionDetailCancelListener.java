/*
 * A shared, stateless dialog cancel listener whose onCancel changes no state and starts no further
 * action when a dialog is cancelled.
 */
package com.evernote.ui.note.history;

import android.content.DialogInterface;

public final class VersionDetailCancelListener implements DialogInterface.OnCancelListener {

    public static final VersionDetailCancelListener INSTANCE = new VersionDetailCancelListener();

    private VersionDetailCancelListener() {
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        int flag = VersionDetailFragment.DEFAULT_FLAG2;
    }
}
