/*
 * Runnable that sets the held fragment's flags.enabled field to true each time it runs.
 */
package com.evernote.ui.note;

class EnableFlagRunnable implements Runnable {

    private final SingleNoteFragment fragment;

    EnableFlagRunnable(SingleNoteFragment singlenotefragment) {
        fragment = singlenotefragment;
    }

    @Override
    public void run() {
        fragment.flags.enabled = true;
    }
}
