/*
 * When run, forwards the thread list of a ShowBlockMenuEvent to the fragment's updateThreads,
 * unless the fragment is null. An event of another CeEvent subtype makes the cast throw
 * ClassCastException.
 */
package com.obnevio.peltelio.note.dialogs;

import com.evernote.android.ce.event.CeEvent;
import com.evernote.android.ce.event.ShowBlockMenuEvent;
import com.obnevio.peltelio.note.PelteLioFragment;

public final class ShowBlockMenuRunnable implements Runnable {
    public final PelteLioFragment fragment;
    public final CeEvent event;

    public ShowBlockMenuRunnable(PelteLioFragment fragment, CeEvent event) {
        this.fragment = fragment;
        this.event = event;
    }

    @Override
    public final void run() {
        PelteLioFragment fragment = this.fragment;
        CeEvent event = this.event;

        if (fragment != null) {
            fragment.updateThreads(((ShowBlockMenuEvent) event).getThreadList());
        }
    }
}
