/*
 * RxJava Action that does nothing until the attachment limit is reached. Then it shows dialog
 * 3430, clears dismissPending and re-enables rich-text editing on the new-note fragment.
 */
package com.evernote.ui;

import io.reactivex.functions.Action;

class NoteDialogAction implements Action {

    final NewNoteFragment fragment;

    NoteDialogAction(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() throws Exception {
        if (fragment.isAttachmentLimitReached()) {
            fragment.betterShowDialog(3430);
            fragment.dismissPending = false;
            fragment.enableRichTextEditing();
        }
    }
}
