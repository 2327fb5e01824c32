package com.evernote.provider;

import app.functional.UnaryFunction;

public final class UpdateAllNotebooksErrorHandler implements io.reactivex.functions.Consumer {
    public final UnaryFunction callback;

    public UpdateAllNotebooksErrorHandler(UnaryFunction callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Object value) {
        UnaryFunction callback = this.callback;
        Throwable error = (Throwable)value;
        NotebookLockUpdater.LOG.error("Error updateAllNoteBookNoLocked ", error);
        // The callback is optional. When present, it receives FALSE so the caller learns the
        // update failed.
        if (callback != null) {
            callback.invoke(Boolean.FALSE);
        }

    }
}
