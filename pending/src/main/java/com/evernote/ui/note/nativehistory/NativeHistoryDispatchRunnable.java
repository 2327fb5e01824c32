/*
 * Wraps a target object and an integer kind into a Runnable, so one class can carry any of four
 * static callbacks. When run, it casts the target to the type the chosen callback expects and
 * passes it on.
 */
package com.evernote.ui.note.nativehistory;

import com.obnevio.ralverix.activity.RalveRixContentPreviewActivity;
import com.obnevio.freetrial.AutoLoopViewPager;
import com.obnevio.peltelio.ai.AiAssistantFragment;

// Runs one of several single-target callbacks, chosen by kind.
public final class NativeHistoryDispatchRunnable implements Runnable {

    public final Object target;
    public final int kind;

    public NativeHistoryDispatchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kinds 0, 1 and 2 select their own cases. Every other value, including negatives, goes to
        // the keyboard callback. A target of the wrong type throws ClassCastException when run.
        switch (this.kind) {
            case 0:
                NativeHistoryPreviewDelegate.onRestoreFailed((NativeHistoryPreviewDelegate)this.target);
                return;
            case 1:
                RalveRixContentPreviewActivity.updatePageNumberMargin((RalveRixContentPreviewActivity)this.target);
                return;
            case 2:
                AutoLoopViewPager.scrollToNext((AutoLoopViewPager)this.target);
                return;
            default:
                AiAssistantFragment.showInputKeyboard((AiAssistantFragment)this.target);
                return;
        }
    }
}
