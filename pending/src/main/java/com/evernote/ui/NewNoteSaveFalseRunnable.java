/*
 * When run, passes false to onResult of the host's target, which is read at run time.
 */
package com.evernote.ui;

class NewNoteSaveFalseRunnable implements Runnable {
    final NewNoteFragmentCallbacks host;

    NewNoteSaveFalseRunnable(NewNoteFragmentCallbacks host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.target.onResult(false);
    }
}
