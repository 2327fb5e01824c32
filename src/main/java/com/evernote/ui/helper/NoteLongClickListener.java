package com.evernote.ui.helper;

import android.view.View;

/**
 * A long press on a note's picture selects the note, as its check box does; the press is consumed.
 */
class NoteLongClickListener implements View.OnLongClickListener {

    private final NoteListAdapterSnippet adapter;

    NoteLongClickListener(NoteListAdapterSnippet adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View v) {
        adapter.noteClickListener.onClick(v);
        return true;
    }
}
