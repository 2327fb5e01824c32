/*
 * Starts a sync on the evernote process from AccountUtils; the fragment given to the constructor
 * is not stored.
 */
package com.evernote.ui;

import com.evernote.util.AccountUtils;

class SyncEvernoteProcessRunnable implements Runnable {

    SyncEvernoteProcessRunnable(NewNoteFragment fragment) {
    }

    @Override
    public void run() {
        AccountUtils.evernoteProcess().sync();
    }
}
