/*
 * Hands out the note list fragment's skittles controller. The field is read on each call, so it
 * returns whichever controller the fragment holds at that moment.
 */
package com.evernote.ui;

import com.evernote.ui.skittles.SkittlesController;

class SkittlesProvider implements EvernoteFragment.SkittleProvider {

    final NoteListFragment fragment;

    SkittlesProvider(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public SkittlesController getSkittle() {
        return fragment.skittlesController;
    }
}
