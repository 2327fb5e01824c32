/*
 * Runs one of three static callbacks when executed, chosen by the kind fixed at construction,
 * passing the stored target cast to that callback's parameter type. Both fields are final, so each
 * instance always makes the same call.
 */
package com.evernote.android.multishotcamera.magic;

import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.obnevio.library.MyLibraryFragment;

public final class MagicDispatchRunnable implements Runnable {

    public final int kind; // 0 -> MagicCameraActivity.scrollToLastPosition(),  1 -> RichTextComposerCe.insertText(), other -> MyLibraryFragment.onRecordFailed();
    public final Object target;

    public MagicDispatchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override public final void run() {
        switch (kind) {
            case 0:
                MagicCameraActivity.scrollToLastPosition((MagicCameraActivity) target);
                return;
            case 1:
                RichTextComposerCe.insertText((RichTextComposerCe) target);
                return;
            default:
                // Every kind other than 0 or 1 lands here, so the target must then be a
                // MyLibraryFragment or the cast throws ClassCastException.
                MyLibraryFragment.onRecordFailed((MyLibraryFragment) target);
                return;
        }
    }

}
