/*
 * Runnable that calls refreshNoteFromServer2 on the held fragment each time it runs.
 */
package com.evernote.ui.note;

class SingleNoteRefreshRunnable implements Runnable {

    private final SingleNoteFragment fragment;

    SingleNoteRefreshRunnable(SingleNoteFragment singlenotefragment) {
        fragment = singlenotefragment;
    }

    @Override
    public void run() {
        fragment.refreshNoteFromServer2();
    }
}
