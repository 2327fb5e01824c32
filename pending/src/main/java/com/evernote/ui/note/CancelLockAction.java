/*
 * Runs when the user cancels lock verification: it logs a debug line, finishes the hosting
 * activity through the fragment, and then clears the fragment's lockVerifier.
 */
package com.evernote.ui.note;

import app.functional.NullaryFunction;

class CancelLockAction implements NullaryFunction {
    final SingleNoteFragment fragment;

    CancelLockAction(SingleNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        SingleNoteFragment.LOGGER.debug(" 用户点击了取消验证", (Throwable) null);
        fragment.finishActivity();
        fragment.lockVerifier = null;
        return null;
    }
}
