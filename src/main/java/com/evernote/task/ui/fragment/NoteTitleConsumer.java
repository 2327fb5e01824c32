/*
 * Rx consumer for a loaded note title. It writes the title into the task note and asks the detail
 * fragment to redraw the note only when the title actually changed.
 */
package com.evernote.task.ui.fragment;

import com.evernote.task.model.TaskNote;
import com.evernote.util.StringUtils2;

import io.reactivex.functions.Consumer;

class NoteTitleConsumer implements Consumer {

    final TaskDetailFragment fragment;
    final TaskNote note;

    NoteTitleConsumer(TaskDetailFragment fragment, TaskNote note) {
        this.fragment = fragment;
        this.note = note;
    }

    @Override
    public void accept(Object o) throws Exception {
        String s = (String) o;
        // Empty titles are skipped, so a failed lookup, which NoteTitleLoader emits as an empty
        // string, never wipes a title already shown; an unchanged title skips the redraw.
        if (!StringUtils2.isEmpty(s) && !StringUtils2.isEqual(s, this.note.noteTitle)) {
            this.note.noteTitle = s;
            this.fragment.refreshNote();
        }
    }

}
