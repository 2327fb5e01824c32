/*
 * Sets up the fragment's toolbar when run, reaching the fragment through the field of the
 * FindInNoteControl it was built with.
 */
package com.evernote.ui.note;

class InnerFragmentRunnable implements Runnable {
    final CeNoteFragment.FindInNoteControl fragmentRef;

    InnerFragmentRunnable(CeNoteFragment.FindInNoteControl fragmentRef) {
        this.fragmentRef = fragmentRef;
    }

    @Override
    public void run() {
        CeNoteFragment ceNoteFragment = fragmentRef.fragment;
        ceNoteFragment.setupToolbar();
    }
}
