/*
 * Closes its dialog when any of its buttons is clicked; the button index plays no part.
 */
package com.obnevio.calrazo.ui.detail;

import android.content.DialogInterface;

public final class CalraZoDeviceDetailDismissListener implements DialogInterface.OnClickListener {
    /**
     * The private constructor leaves this stateless instance as the only one, shared everywhere.
     */
    public static final CalraZoDeviceDetailDismissListener INSTANCE = new CalraZoDeviceDetailDismissListener();

    private CalraZoDeviceDetailDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
