/*
 * Single source that asks the account's note helper for a task note's title, passing whether the
 * note GUID is linked, and emits that title on success.
 */
package com.evernote.task.ui.fragment;

import com.evernote.task.model.TaskNote;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

class NoteTitleLoader implements SingleOnSubscribe<String> {

    final TaskDetailFragment fragment;
    final TaskNote note;

    NoteTitleLoader(TaskDetailFragment fragment, TaskNote note) {
        this.fragment = fragment;
        this.note = note;
    }

    @Override
    public void subscribe(SingleEmitter<String> emitter) throws Exception {
        // Starting from an empty string means a lookup exception still ends in onSuccess with an
        // empty string instead of an error, so subscribers need no error path.
        String title = "";
        try {
            title = this.fragment.getAccount().noteHelper()
                    .getNoteTitle(this.note.noteGuid, this.fragment.getAccount().noteHelper().isLinked(this.note.noteGuid));
        } catch (Exception e) {
            TaskDetailFragment.logger.error("TaskDetailFragment::updateTaskNoteTitle got an exception: " + e, (Throwable) null);
        }
        emitter.onSuccess(title);
    }

}
