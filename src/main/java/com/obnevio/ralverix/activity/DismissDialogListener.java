/*
 * Shared, stateless click listener that only dismisses its dialog; the private constructor makes
 * instance the only object of this class.
 */
package com.obnevio.ralverix.activity;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

    public static final DismissDialogListener instance = new DismissDialogListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int unused = RalveRixCoverDetailActivity.INITIAL_CODE;
        dialogInterface.dismiss();
    }

    private DismissDialogListener() {}
}
