package com.evernote.provider;

import app.functional.UnaryFunction;

public final class PrivateLockErrorHandler implements io.reactivex.functions.Consumer {
    public final String notebookGuid;
    public final UnaryFunction callback;

    public PrivateLockErrorHandler(String notebookGuid, UnaryFunction callback) {
        this.notebookGuid = notebookGuid;
        this.callback = callback;
    }

    @Override
    public final void accept(Object value) {
        String notebookGuid = this.notebookGuid;
        UnaryFunction callback = this.callback;
        Throwable error = (Throwable)value;
        // The notebook guid is logged with the error. An optional callback receives FALSE to
        // report the failure.
        NotebookLockUpdater.LOG.error("Error updatePrivateLockStatusForNoteBook notebookGuid=" + notebookGuid + " ", error);
        if (callback != null) {
            callback.invoke(Boolean.FALSE);
        }

    }
}
