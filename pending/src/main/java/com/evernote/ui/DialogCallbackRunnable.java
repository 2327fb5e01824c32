/*
 * Runnable that, when run, calls onResult(true) on the listener held in the dialog callback's
 * val$a.
 */
package com.evernote.ui;

class DialogCallbackRunnable implements Runnable {

    final NewNoteFragment$DialogCallback callback;

    DialogCallbackRunnable(NewNoteFragment$DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.val$a.onResult(true);
    }
}
