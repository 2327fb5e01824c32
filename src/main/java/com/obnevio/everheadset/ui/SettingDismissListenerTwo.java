/*
 * Closes the dialog on a button press and ignores which button it was; the private constructor
 * makes INSTANCE the sole shared object.
 */
package com.obnevio.everheadset.ui;

import android.content.DialogInterface;

public final class SettingDismissListenerTwo implements DialogInterface.OnClickListener {
    public static final SettingDismissListenerTwo INSTANCE = new SettingDismissListenerTwo();

    private SettingDismissListenerTwo() {
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
