/*
 * Observable source that runs a keyword note search for the presenter's account and emits one
 * TaskNoteSearchWrapper marked as not recently used. It scopes a note query by the joined search
 * terms, reads a cursor sorted A to Z by title, and turns each row into a TaskNoteSearchInfo. Any
 * exception is logged and a wrapper is still emitted, so no error reaches the stream from here. It
 * never calls onComplete, so switchMap keeps it until the next query replaces it.
 */
package com.evernote.task.ui.presenter;

import com.evernote.task.model.TaskNoteSearchInfo;
import com.evernote.task.model.TaskNoteSearchWrapper;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.NoteQueryBuilder;
import com.evernote.util.SearchUtils;

import java.util.ArrayList;

class KeywordNotesLoader implements io.reactivex.ObservableOnSubscribe<TaskNoteSearchWrapper> {
    final TaskNoteSearchPresenter presenter;
    final String query;

    KeywordNotesLoader(TaskNoteSearchPresenter presenter, String query) {
        this.presenter = presenter;
        this.query = query;
    }

    @Override
    public void subscribe(io.reactivex.ObservableEmitter<TaskNoteSearchWrapper> e) throws Exception {
        TaskNoteSearchWrapper taskNoteSearchWrapper = new TaskNoteSearchWrapper();

        try {
            NoteQueryBuilder noteQueryBuilder = new NoteQueryBuilder(presenter.account);
            noteQueryBuilder.setScopeDetails(3, SearchUtils.joinTerms(query), null, true, false);
            NoteListCursor noteListCursor = new NoteListCursor(presenter.account, 0,
                    NoteListCursor.SortOrder.BY_TITLE_AZ, noteQueryBuilder, true);
            // The cursor is refreshed before getCount is read in the loop.
            noteListCursor.refresh();

            ArrayList<TaskNoteSearchInfo> taskNoteSearchInfos = new ArrayList<>();
            // Each cursor position gives one result in cursor order: the section name at i is
            // stored as noteGuid and the subtitle as noteTitle, so three matches give three infos.
            for (int i = 0; i < noteListCursor.getCount(); ++i) {
                TaskNoteSearchInfo taskNoteSearchInfo = new TaskNoteSearchInfo();
                taskNoteSearchInfo.noteGuid = noteListCursor.getSectionName(i);
                taskNoteSearchInfo.noteTitle = noteListCursor.getSubtitle(i);
                taskNoteSearchInfos.add(taskNoteSearchInfo);
            }

            // These are set only on success; after an exception the wrapper keeps its constructor
            // values, and renderResult treats a null list as no notes.
            taskNoteSearchWrapper.isRecentlyUsedNotes = false;
            taskNoteSearchWrapper.taskNoteSearchInfos = taskNoteSearchInfos;
        } catch (Exception ex) {
            TaskNoteSearchPresenter.log.error("Search notes by keyword get exception : " + ex, null);
        }

        e.onNext(taskNoteSearchWrapper);
    }
}
