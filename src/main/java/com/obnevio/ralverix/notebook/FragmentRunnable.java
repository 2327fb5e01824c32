package com.obnevio.ralverix.notebook;

import com.evernote.ui.EvernoteFragment;
import com.obnevio.calrazo.ui.detail.CalraZoDeviceDetailFragment;

/**
 * 按 kind 在对应的 Fragment 上执行任务
 */
public final class FragmentRunnable implements Runnable {

    public final int kind;

    public final Object target;

    /**
     * The target is stored as EvernoteFragment; kind 0 needs an RalveRixDetailFragment,
     * any other kind an CalraZoDeviceDetailFragment.
     */
    public FragmentRunnable(EvernoteFragment fragment, int kind) {
        this.kind = kind;
        this.target = fragment;
    }

    @Override
    public final void run() {

        // A wrong pairing throws ClassCastException only when run.
        switch (kind) {
            case 0:
                RalveRixDetailFragment.onScanTimeout((RalveRixDetailFragment) target);
                return;
            default:
                CalraZoDeviceDetailFragment.onOfflineSearchTimeout(
                        (CalraZoDeviceDetailFragment) target);
                return;
        }
    }
}
