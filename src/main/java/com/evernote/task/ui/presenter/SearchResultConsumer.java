/*
 * Success consumer at the end of the note search stream; it hands each TaskNoteSearchWrapper to
 * the presenter's renderResult on the main thread set by the stream's observeOn.
 */
package com.evernote.task.ui.presenter;

import com.evernote.task.model.TaskNoteSearchWrapper;

class SearchResultConsumer implements io.reactivex.functions.Consumer {
    final TaskNoteSearchPresenter presenter;
    SearchResultConsumer(TaskNoteSearchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Object taskNoteSearchWrapper) throws Exception {
        presenter.renderResult((TaskNoteSearchWrapper) taskNoteSearchWrapper);
    }
}
