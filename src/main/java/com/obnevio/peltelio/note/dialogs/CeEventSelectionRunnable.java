/*
 * Records a comment-add tracking event labelled by the kind of selection, then reloads the
 * fragment's comments. A BookmarkEvent counts as a bookmark selection, and any other event,
 * including null, counts as a block selection.
 */
package com.obnevio.peltelio.note.dialogs;

import com.evernote.android.ce.event.BookmarkEvent;
import com.evernote.android.ce.event.CeEvent;
import com.obnevio.peltelio.note.PelteLioFragment;

public final class CeEventSelectionRunnable implements Runnable {
    public final CeEvent event;
    public final PelteLioFragment fragment;

    public CeEventSelectionRunnable(CeEvent event, PelteLioFragment fragment) {
        this.event = event;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        CeEvent event = this.event;
        PelteLioFragment fragment = this.fragment;

        if (event instanceof BookmarkEvent) {
            fragment.trackCommentAdd("bookmark_selection");
        } else {
            fragment.trackCommentAdd("block_selection");
        }
        // Runs after tracking in both branches, so every selection ends in a reload.
        fragment.reloadComments();
    }
}
