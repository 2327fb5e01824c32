/*
 * Sends a click to the dialog's own click listener with index 0, or dismisses the dialog when no
 * listener is set.
 */
package com.evernote.help;

import android.view.View;

class DialogClickListener implements View.OnClickListener {
    final HelpDialog dialog;

    DialogClickListener(HelpDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        if(dialog.clickListener != null) {
            dialog.clickListener.onClick(dialog, 0);
        } else {
            dialog.dismiss();
        }
    }
}
