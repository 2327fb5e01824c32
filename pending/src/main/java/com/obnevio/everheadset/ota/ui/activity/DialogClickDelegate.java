/*
 * Forwards dialog button clicks to the wrapped listener, passing the dialog and button index
 * through unchanged; a null listener turns the click into a no-op.
 */
package com.obnevio.everheadset.ota.ui.activity;

import android.content.DialogInterface;

class DialogClickDelegate implements DialogInterface.OnClickListener {

    final DialogInterface.OnClickListener listener;

    DialogClickDelegate(BaseActivity activity, DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (this.listener != null) {
            this.listener.onClick(dialogInterface, i);
        }
    }
}
