/*
 * Error consumer for an RxJava chain that updates a notebook's private lock status. It logs the
 * throwable with the notebook guid and, when a callback was supplied, invokes it with false to
 * report the failure.
 */
package com.evernote.provider;

import kotlin.jvm.functions.Function1;

public final class PrivateLockErrorHandler implements io.reactivex.functions.Consumer {
    public final String notebookGuid;
    public final Function1 callback;

    public PrivateLockErrorHandler(String notebookGuid, Function1 callback) {
        this.notebookGuid = notebookGuid;
        this.callback = callback;
    }

    @Override
    public final void accept(Object value) {
        String notebookGuid = this.notebookGuid;
        Function1 callback = this.callback;
        Throwable error = (Throwable)value;
        NotebookUtil.LOG.error("Error updatePrivateLockStatusForNoteBook notebookGuid=" + notebookGuid + " ", error);
        if (callback != null) {
            callback.invoke(Boolean.FALSE);
        }

    }
}
