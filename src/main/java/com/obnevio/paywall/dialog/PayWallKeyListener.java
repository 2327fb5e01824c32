/*
 * Forwards every dialog key event to its PayWallDialog's onKeyBack and returns false. The event is
 * never consumed, so the dialog's default key handling still runs.
 */
package com.obnevio.paywall.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class PayWallKeyListener implements DialogInterface.OnKeyListener {
    public final PayWallDialog dialog;

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int n, KeyEvent keyEvent) {
        this.dialog.onKeyBack(dialogInterface, n, keyEvent);
        return false;
    }

    public PayWallKeyListener(PayWallDialog dialog) {
        this.dialog = dialog;
    }
}
