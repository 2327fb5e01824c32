/*
 * Stateless dialog button handler, shared through its single INSTANCE, that dismisses the dialog
 * for whichever button was pressed, ignoring the button index.
 */
package com.obnevio.everreccard.ui;

import android.content.DialogInterface;

public final class DeviceDismissAltListener implements DialogInterface.OnClickListener {
    public static final DeviceDismissAltListener INSTANCE = new DeviceDismissAltListener();

    private DeviceDismissAltListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Static read only; the value is not used.
        int value = EverRecCardDeviceActivity.staticInt;
        dialogInterface.dismiss();
    }
}
