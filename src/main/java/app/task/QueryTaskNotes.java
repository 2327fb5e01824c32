/*
 * Observable source that loads every task-note link for one task guid, joined with the matching
 * note's title and state mask. It emits the links as one list and then completes.
 */
package app.task;

import android.database.Cursor;

import com.evernote.task.model.TaskNote;
import com.evernote.util.StringUtils2;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

class QueryTaskNotes implements ObservableOnSubscribe<List<TaskNote>> {
    final String guid;
    final TaskNoteRepository repository;

    QueryTaskNotes(TaskNoteRepository repository, String guid) {
        this.repository = repository;
        this.guid = guid;
    }

    @Override
    public void subscribe(ObservableEmitter<List<TaskNote>> emitter) throws Exception {
        ArrayList<TaskNote> arrayList = new ArrayList<>();
        Cursor tmpCursor = null;
        try {
            // An empty or null guid skips the query, so an empty list is emitted rather than an
            // error.
            if (!StringUtils2.isEmpty(this.guid)) {
                try {
                    // The LEFT JOIN keeps links that have no matching note row; those rows carry
                    // null note columns.
                    tmpCursor = this.repository.getAccount().getDatabase().getReadableDatabase().rawQuery("SELECT *, notes.title AS task_note_title ,notes.state_mask AS note_state FROM task_note LEFT JOIN notes ON task_note.note_guid=notes.guid WHERE task_note.task_guid=?;", new String[]{this.guid});
                    if (tmpCursor != null && tmpCursor.getCount() > 0) {
                        while (tmpCursor.moveToNext()) {
                            arrayList.add(TaskNote.fromCursor(tmpCursor, true));
                        }
                    }
                } catch (Exception e) {
                    // Query or parse errors are logged, and the rows read so far are still
                    // emitted.
                    TaskNoteRepository.LOG.debug(TaskNoteRepository.class.getSimpleName() + "::queryByTaskGuid got an exception " + e, null);
                }
            }
        } finally {
            // The outer finally releases the cursor whether the query succeeded, threw or was
            // skipped.
            if (tmpCursor != null) {
                tmpCursor.close();
            }
        }
        emitter.onNext(arrayList);
        emitter.onComplete();
    }
}
