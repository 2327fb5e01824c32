/*
 * Logs each error from the notebook lock lookup to NewNoteAloneSingleTaskActivity.LOG; the
 * activity passed in is not kept.
 */
package com.evernote.note.composer;

import io.reactivex.functions.Consumer;

class ErrorLogger implements Consumer {
    ErrorLogger(NewNoteAloneSingleTaskActivity newNoteAloneSingleTaskActivity) {
    }

    @Override
    public void accept(Object obj) throws Exception {
        Throwable th = (Throwable) obj;
        NewNoteAloneSingleTaskActivity.LOG.error(th, null);
    }
}
