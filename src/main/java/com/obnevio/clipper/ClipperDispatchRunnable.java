/*
 * Defers one of two calls behind a Runnable. ClipperNoteCallback posts type 0 with its activity
 * two seconds after it shows a save result, so the clip screen returns to its idle state.
 */
package com.obnevio.clipper;

import com.obnevio.library.SuggestLibraryFragment;

public final class ClipperDispatchRunnable implements Runnable {
    public final int type;
    public final Object target;

    public ClipperDispatchRunnable(Object obj, int i10) {
        this.type = i10;
        this.target = obj;
    }

    @Override
    public final void run() {
        // Any type other than 0 casts the target to SuggestLibraryFragment, so passing an activity
        // with type 1 fails at run time.
        switch (this.type) {
            case 0:
                ClipperNoteActivity.resetClipperState((ClipperNoteActivity) this.target);
                return;
            default:
                SuggestLibraryFragment.runPostedTask((SuggestLibraryFragment) this.target);
                return;
        }
    }
}
