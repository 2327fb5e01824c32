/*
 * When run, passes true to onResult of the host's target, which is read at run time.
 */
package com.evernote.ui;

class NewNoteSaveTrueRunnable implements Runnable {
    final NewNoteFragmentCallbacks host;

    NewNoteSaveTrueRunnable(NewNoteFragmentCallbacks host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.target.onResult(true);
    }
}
