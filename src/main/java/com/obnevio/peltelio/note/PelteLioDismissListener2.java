/*
 * Dismisses the dialog on any button press and ignores the button index. The class holds no state,
 * so its single INSTANCE is shared by all callers.
 */
package com.obnevio.peltelio.note;

import android.content.DialogInterface;

public final class PelteLioDismissListener2 implements DialogInterface.OnClickListener {
    public static final PelteLioDismissListener2 INSTANCE = new PelteLioDismissListener2();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = PelteLioFragment.PELTELIO_TRACK_ID;
        dialogInterface.dismiss();
    }

    private PelteLioDismissListener2() {
    }
}
