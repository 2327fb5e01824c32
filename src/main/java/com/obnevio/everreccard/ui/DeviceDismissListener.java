/*
 * Shared, stateless dialog button handler that closes the dialog it belongs to on any button
 * press, since the button index is never examined.
 */
package com.obnevio.everreccard.ui;

import android.content.DialogInterface;

public final class DeviceDismissListener implements DialogInterface.OnClickListener {
    public static final DeviceDismissListener INSTANCE = new DeviceDismissListener();

    private DeviceDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Static read only; the value is not used.
        int value = EverRecCardDeviceActivity.staticInt;
        dialogInterface.dismiss();
    }
}
