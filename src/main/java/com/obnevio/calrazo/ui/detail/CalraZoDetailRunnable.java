/*
 * Runs one of three deferred actions, picked by the type fixed at construction, on the stored
 * target cast to the class that action needs. As a Runnable it can be queued and run later.
 */
package com.obnevio.calrazo.ui.detail;

import com.obnevio.library.MyLibraryFragment;
import com.obnevio.peltelio.views.SmartTableFormatDialog;


public final class CalraZoDetailRunnable implements Runnable {
    public final int type;
    public final Object target;

    /**
     * The target must match the type: 0 needs a CalraZoDeviceDetailFragment, 1 a
     * MyLibraryFragment, 2 a SmartTableFormatDialog; a mismatch throws ClassCastException only
     * when run, not here.
     */
    public CalraZoDetailRunnable(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        int taskType = this.type;
        // Types 0 to 2 each have a branch; any other value does nothing.
        if (taskType != 0) {
            if (taskType != 1) {
                if (taskType == 2) {
                    SmartTableFormatDialog.showSoftInputAndListen((SmartTableFormatDialog) this.target);
                }
            } else {
                MyLibraryFragment.loadData((MyLibraryFragment) this.target);
            }
        } else {
            CalraZoDeviceDetailFragment.requestDeviceState((CalraZoDeviceDetailFragment) this.target);
        }
    }
}
