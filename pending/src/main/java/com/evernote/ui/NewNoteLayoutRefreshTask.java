/*
 * Completion action that refreshes the layout of whatever note editor the fragment holds when it
 * runs.
 */
package com.evernote.ui;

import io.reactivex.functions.Action;

public final class NewNoteLayoutRefreshTask implements Action {
    public final NewNoteFragment fragment;

    public NewNoteLayoutRefreshTask(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }

    @Override
    public final void run() {
        this.fragment.noteEditor.refreshLayout();
    }
}
