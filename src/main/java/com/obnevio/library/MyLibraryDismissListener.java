/*
 * Stateless shared dialog button listener that reads MyLibraryFragment.DEFAULT_MODE into a local
 * and then dismisses the dialog for any button pressed.
 */
package com.obnevio.library;

import android.content.DialogInterface;

public final class MyLibraryDismissListener implements DialogInterface.OnClickListener {
    public static final MyLibraryDismissListener INSTANCE = new MyLibraryDismissListener();

    private MyLibraryDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int defaultMode = MyLibraryFragment.DEFAULT_MODE;
        dialogInterface.dismiss();
    }
}
