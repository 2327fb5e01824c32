/*
 * Stateless shared cancel listener; on cancel it only reads MyLibraryFragment.DEFAULT_MODE into a
 * local and takes no other action.
 */
package com.obnevio.library;

import android.content.DialogInterface;

public final class MyLibraryCancelListener implements DialogInterface.OnCancelListener {
    public static final MyLibraryCancelListener INSTANCE = new MyLibraryCancelListener();

    private MyLibraryCancelListener() {
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        int defaultMode = MyLibraryFragment.DEFAULT_MODE;
    }
}
