/*
 * Observable source that loads the account's recently viewed notes and emits one
 * TaskNoteSearchWrapper flagged as recently used. It queries the notes provider for the guid and
 * title columns, capped by the presenter's search limit, and copies each row into a
 * TaskNoteSearchInfo. Errors are logged rather than passed on, the cursor is closed in finally,
 * and the wrapper is emitted even when the query fails or returns no rows.
 */
package com.evernote.task.ui.presenter;

import android.database.Cursor;

import com.evernote.publicinterface.ProviderContract;
import com.evernote.task.model.TaskNoteSearchInfo;
import com.evernote.task.model.TaskNoteSearchWrapper;

import java.util.ArrayList;

class RecentNotesLoader implements io.reactivex.ObservableOnSubscribe<TaskNoteSearchWrapper> {
    final TaskNoteSearchPresenter presenter;

    RecentNotesLoader(TaskNoteSearchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void subscribe(io.reactivex.ObservableEmitter<TaskNoteSearchWrapper> e) throws Exception {
        TaskNoteSearchWrapper taskNoteSearchWrapper = new TaskNoteSearchWrapper();

        Cursor cursor = null;
        try {
            // The cap travels as a "limit" query parameter on the content URI; with getSearchLimit
            // returning 5, the query asks for at most five notes.
            cursor = presenter.account.getNotesProvider()
                    .query(ProviderContract.RecentlyViewedNotes.CONTENT_URI.buildUpon().appendQueryParameter("limit",
                            String.valueOf(presenter.getSearchLimit())).build(),
                            new String[]{"guid", "title"}, null, null, null);
            // The flag is set before the rows are checked, so a null or empty cursor still gives a
            // recently-used wrapper, and renderResult then reports no empty state.
            taskNoteSearchWrapper.isRecentlyUsedNotes = true;
            if (cursor != null && cursor.getCount() > 0) {
                ArrayList<TaskNoteSearchInfo> taskNoteSearchInfos = new ArrayList<>();
                while (cursor.moveToNext()) {
                    TaskNoteSearchInfo taskNoteSearchInfo = new TaskNoteSearchInfo();
                    taskNoteSearchInfo.noteGuid = cursor.getString(cursor.getColumnIndex("guid"));
                    taskNoteSearchInfo.noteTitle = cursor.getString(cursor.getColumnIndex("title"));
                    taskNoteSearchInfos.add(taskNoteSearchInfo);
                }
                taskNoteSearchWrapper.taskNoteSearchInfos = taskNoteSearchInfos;
            }
        } catch (Exception ex) {
            TaskNoteSearchPresenter.log.error("Get recently viewed notes get exception : " + ex, null);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The wrapper is emitted after the cursor is closed; onComplete is never called, so
        // switchMap keeps this source until a newer query replaces it.
        e.onNext(taskNoteSearchWrapper);
    }
}
