/*
 * On completion, leaves the note editor after saving and then broadcasts whether a link was
 * created.
 */
package com.evernote.ui;

import com.obnevio.jalnolix.event.CreateLinkResult;

import com.obnevio.rxbus.RxBus;

final class CreateLinkRunnable implements Runnable {

    final NewNoteFragment fragment;

    final boolean linked;

    CreateLinkRunnable(NewNoteFragment newNoteFragment, boolean linked) {
        this.fragment = newNoteFragment;
        this.linked = linked;
    }

    @Override
    public void run() {
        // The fragment exits first, and the result event follows on the default bus, carrying the
        // captured flag.
        this.fragment.exitAfterSave();
        RxBus.getDefault().post(new CreateLinkResult(this.linked));
    }
}
