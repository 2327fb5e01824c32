/*
 * Handles a tap on a note search row by passing that row's note back to the fragment that owns the
 * binder.
 */
package com.evernote.task.ui.binder;

import android.view.View;

import com.evernote.task.model.TaskNoteSearchInfo;
import com.evernote.task.ui.fragment.TaskNoteSearchFragment;

    class NoteSearchClickListener implements View.OnClickListener {
        final TaskNoteSearchItemBinder binder;
        final TaskNoteSearchInfo info;

        NoteSearchClickListener(TaskNoteSearchItemBinder taskNoteSearchItemBinder, TaskNoteSearchInfo taskNoteSearchInfo) {
            this.binder = taskNoteSearchItemBinder;
            this.info = taskNoteSearchInfo;
        }

        @Override
        public final void onClick(View view) {
            // The binder's listener is typed as an empty interface. It is cast to
            // TaskNoteSearchFragment to reach returnSelectedNote, so any other listener type would
            // throw ClassCastException here.
            if (binder.listener != null) {
                ((TaskNoteSearchFragment) binder.listener).returnSelectedNote(this.info);
            }
        }
    }
