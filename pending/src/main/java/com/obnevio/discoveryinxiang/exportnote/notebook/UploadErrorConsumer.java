package com.obnevio.discoveryinxiang.exportnote.notebook;

import r.a.k0.f_2;

/**
 * Any error from the update request reports the notebook GUID to onUpdateFailed.
 */
class UploadErrorConsumer implements f_2<Throwable> {

    final String notebookGuid;
    final NotebookUploadHandler uploadHandler;

    UploadErrorConsumer(NotebookUploadHandler uploadHandler, String notebookGuid) {
        this.uploadHandler = uploadHandler;
        this.notebookGuid = notebookGuid;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        this.uploadHandler.onUpdateFailed(this.notebookGuid);
    }
}
