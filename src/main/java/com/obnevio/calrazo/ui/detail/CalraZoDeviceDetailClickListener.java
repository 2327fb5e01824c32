/*
 * Click listener that does nothing, shared as one instance by every view it is set on.
 */
package com.obnevio.calrazo.ui.detail;

import android.view.View;

public final class CalraZoDeviceDetailClickListener implements View.OnClickListener {
    public static final CalraZoDeviceDetailClickListener INSTANCE = new CalraZoDeviceDetailClickListener();

    private CalraZoDeviceDetailClickListener() {
    }

    @Override
    public final void onClick(View view) {
        // Clicks are ignored.
    }
}
