/*
 * Error fallback for the note search stream that replaces any throwable with a new, empty
 * TaskNoteSearchWrapper, so the subscriber still gets something to render.
 */
package com.evernote.task.ui.presenter;

import com.evernote.task.model.TaskNoteSearchWrapper;

class ErrorToEmptyWrapperMapper implements io.reactivex.functions.Function {

    ErrorToEmptyWrapperMapper(TaskNoteSearchPresenter presenter) {
    }

    @Override
    public Object apply(Object throwable) throws Exception {
        return new TaskNoteSearchWrapper();
    }
}
