/*
 * Puts each emitted note id into selectionMap with the same selected flag. When the stream
 * completes, it hands the filled map to NoteListFragment.moveNoteToSpace.
 */
package com.evernote.ui;

import com.evernote.task.util.TaskAsyncCallback;

import java.util.HashMap;

class NoteListSelectionSubscriber extends TaskAsyncCallback {
    final NoteListFragment fragment;
    final HashMap selectionMap;
    final boolean selected;

    NoteListSelectionSubscriber(NoteListFragment noteListFragment, HashMap hashMap, boolean z) {
        this.fragment = noteListFragment;
        this.selectionMap = hashMap;
        this.selected = z;
    }

    @Override
    public void onComplete() {
        NoteListFragment.moveNoteToSpace(this.fragment, this.selectionMap);
    }

    @Override
    public void onNext(Object obj) {
        String str = (String) obj;
        // A repeated id overwrites its entry, so duplicates add only one key.
        this.selectionMap.put(str, Boolean.valueOf(this.selected));
    }
}
