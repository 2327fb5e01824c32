/*
 * Rx completion action that logs recoveryNoteWithSnapShot success and handleImmediateSave() at
 * debug level, then calls saveIntermediate(false, true, null) on the fragment. It fails with a
 * NullPointerException when no fragment was given.
 */
package com.evernote.ui.note;

import java.util.Objects;

import logging2.Logger2;

public final class SnapshotRecoveryAction implements io.reactivex.functions.Action {
    public final CeNoteFragment fragment;

    @Override
    public final void run() {
        CeNoteFragment cenotefragment = fragment;
        int defaultFlag = CeNoteFragment.DEFAULT_FLAG;
        Objects.requireNonNull(cenotefragment);
        Logger2 logger2 = CeNoteFragment.LOG17;
        logger2.debug("###### recoveryNoteWithSnapShot success", null);
        logger2.debug("handleImmediateSave()", null);
        cenotefragment.saveIntermediate(false, true, null);
    }


    public SnapshotRecoveryAction(CeNoteFragment ecnotefragment) {
        fragment = ecnotefragment;
    }

}
