package com.evernote.ui.helper;

import android.view.View;

/**
 * A tap on a note's picture opens the note, as a tap on its text does (the view carries the note's
 * position in its note_position tag).
 */
class NoteClickListener implements View.OnClickListener {

    private final NoteListAdapterSnippet adapter;

    NoteClickListener(NoteListAdapterSnippet adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.noteBodyClickListener.onClick(v);
    }
}
