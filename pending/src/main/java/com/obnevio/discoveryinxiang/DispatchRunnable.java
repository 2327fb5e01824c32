/*
 * Runs one of two deferred actions through a single Runnable class, chosen by a type code fixed at
 * construction: 0 runs the note detail web activity's pending action, and any other value runs the
 * detail fragment's deferred action.
 */
package com.obnevio.discoveryinxiang;

import com.obnevio.ralverix.notebook.RalveRixDetailFragment;

public final class DispatchRunnable implements Runnable {
    public final Object target;
    public final int type;

    public DispatchRunnable(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The target is cast to the type that matches the code, so a mismatched target throws
        // ClassCastException when run.
        switch (this.type) {
            case 0:
                EverHubNoteDetailWebActivity.runPendingAction((EverHubNoteDetailWebActivity) this.target);
                return;
            default:
                RalveRixDetailFragment.runDeferredAction((RalveRixDetailFragment) this.target);
                return;
        }
    }
}
