/*
 * One shared instance closes the clicked dialog for any button index; its private constructor
 * leaves INSTANCE as the only way to get one.
 */
package com.obnevio.everheadset.ui;

import android.content.DialogInterface;

public final class SettingDismissListener implements DialogInterface.OnClickListener {
    public static final SettingDismissListener INSTANCE = new SettingDismissListener();

    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private SettingDismissListener() {
    }
}
