/*
 * Handles the code from the notebook update: 200 sets the account's ZyNotebookGuid to an empty
 * string, and any other value falls back to counting notes for the stored guid.
 */
package com.obnevio.discoveryinxiang.exportnote.notebook;

import notecount.NoteCountQuery;
import com.evernote.util.AccountUtils;

import io.reactivex.functions.Consumer;

class UploadResultConsumer implements Consumer<Integer> {

    final String notebookGuid;
    final NoteCountQuery uploadHandler;

    UploadResultConsumer(NoteCountQuery uploadHandler, String notebookGuid) {
        this.uploadHandler = uploadHandler;
        this.notebookGuid = notebookGuid;
    }

    @Override
    public void accept(Integer code) throws Exception {
        // code is unboxed for the comparison, so a null value would throw.
        if (code == 200) {
            AccountUtils.accountManager().getAccount().getInfo().setZyNotebookGuid("");
        } else {
            this.uploadHandler.countNotesByGuid(this.notebookGuid);
        }
    }
}
