/*
 * An Rx action that only writes a debug log line when run. It holds no state, so its single
 * INSTANCE can be shared.
 */
package com.evernote.ui;

public final class RefreshResourceAfterUndoAction implements io.reactivex.functions.Action {
    public static final RefreshResourceAfterUndoAction INSTANCE = new RefreshResourceAfterUndoAction();

    @Override
    public final void run() {
        NewNoteFragment.LOG.debug("call refreshResource After Undo", null);
    }

    private RefreshResourceAfterUndoAction() {
    }
}
