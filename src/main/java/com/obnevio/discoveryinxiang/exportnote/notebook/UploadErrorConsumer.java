/*
 * Handles any error it receives by asking the NoteCountQuery to count notes for the stored
 * notebook guid; the throwable itself is not inspected.
 */
package com.obnevio.discoveryinxiang.exportnote.notebook;

import notecount.NoteCountQuery;
import io.reactivex.functions.Consumer;

class UploadErrorConsumer implements Consumer<Throwable> {

    final String notebookGuid;
    final NoteCountQuery uploadHandler;

    UploadErrorConsumer(NoteCountQuery uploadHandler, String notebookGuid) {
        this.uploadHandler = uploadHandler;
        this.notebookGuid = notebookGuid;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        this.uploadHandler.countNotesByGuid(this.notebookGuid);
    }
}
