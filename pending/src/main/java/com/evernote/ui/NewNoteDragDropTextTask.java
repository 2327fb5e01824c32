/*
 * Completion action for dropping text into a new note: it ends the fragment's pending action,
 * logs, and reports success to the optional listener.
 */
package com.evernote.ui;

import com.evernote.ui.note.ExportResultListener;

import io.reactivex.functions.Action;
import logging2.Logger2;

public final class NewNoteDragDropTextTask implements Action {
    public final ExportResultListener callback;
    public final NewNoteFragment fragment;

    public NewNoteDragDropTextTask(NewNoteFragment newNoteFragment, ExportResultListener exportResultListener) {
        this.fragment = newNoteFragment;
        this.callback = exportResultListener;
    }

    @Override
    public final void run() {
        NewNoteFragment newNoteFragment = this.fragment;
        ExportResultListener exportResultListener = this.callback;
        Logger2 logger = NewNoteFragment.LOG;
        // endAction runs first, so by the time the listener receives true the fragment's action
        // has already ended.
        newNoteFragment.endAction();
        NewNoteFragment.LOG.info("addTextFromDragDrop subscribe", null);
        if (exportResultListener != null) {
            exportResultListener.onResult(true);
        }
    }
}
