/*
 * Dismisses the dialog whose button was pressed, whatever its index; no state is held, so the
 * single INSTANCE can serve every dialog.
 */
package com.obnevio.everheadset.ui;

import android.content.DialogInterface;

public final class SettingDismissListenerThree implements DialogInterface.OnClickListener {
    public static final SettingDismissListenerThree INSTANCE = new SettingDismissListenerThree();

    private SettingDismissListenerThree() {
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
