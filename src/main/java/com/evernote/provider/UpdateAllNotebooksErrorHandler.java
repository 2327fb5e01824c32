/*
 * Error consumer that logs a failed update under the updateAllNoteBookNoLocked message and, when a
 * callback was supplied, invokes it with false to report the failure.
 */
package com.evernote.provider;

import kotlin.jvm.functions.Function1;

public final class UpdateAllNotebooksErrorHandler implements io.reactivex.functions.Consumer {
    public final Function1 callback;

    public UpdateAllNotebooksErrorHandler(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Object value) {
        Function1 callback = this.callback;
        Throwable error = (Throwable)value;
        NotebookUtil.LOG.error("Error updateAllNoteBookNoLocked ", error);
        if (callback != null) {
            callback.invoke(Boolean.FALSE);
        }

    }
}
