/*
 * Supplies the note list fragment's SkittleController through the SkittlesProvider interface,
 * reading the field on each call so a replaced controller is seen.
 */
package com.evernote.ui;

import com.evernote.ui.skittles.SkittleController;

class NoteListSkittlesProvider implements EvernoteFragment.SkittlesProvider {

    final NoteListFragment fragment;

    NoteListSkittlesProvider(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public SkittleController getSkittles() {
        return fragment.skittleController;
    }
}
