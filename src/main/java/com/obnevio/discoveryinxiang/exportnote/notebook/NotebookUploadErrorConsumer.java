/*
 * Error path of the notebook update: any error from the Single leads to a note count query for the
 * new notebook guid.
 */
package com.obnevio.discoveryinxiang.exportnote.notebook;

import notecount.NoteCountQuery;
import io.reactivex.functions.Consumer;

class NotebookUploadErrorConsumer implements Consumer<Throwable> {

    final NoteCountQuery syncCallback;

    final String notebookGuid;

    NotebookUploadErrorConsumer(NoteCountQuery syncCallback, String notebookGuid) {
        this.syncCallback = syncCallback;
        this.notebookGuid = notebookGuid;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        // The throwable itself is not inspected.
        syncCallback.countNotesByGuid(notebookGuid);
    }
}
