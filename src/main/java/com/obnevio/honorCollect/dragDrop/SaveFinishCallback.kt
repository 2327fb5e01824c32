/*
 * Adapts NoteCreator's upload callbacks to a DraftResourceListener. onComplete only logs.
 * onUploadResult logs, then reports success when errorCode is 0 and calls onEmpty otherwise. With
 * a null callback, results are only logged.
 */
package com.obnevio.honorCollect.dragDrop

import app.callback2.DraftResourceListener
import app.callback2.DraftUploadListener
import com.evernote.note.composer.draft.DraftResource
import logging3.Timber as Logger

class SaveFinishCallback(private val callback: DraftResourceListener?)
    : DraftUploadListener {

    override fun onComplete() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[HonorCollect] onSaveFinish()")
        }
    }

    override fun onUploadResult(
        guid: String,
        errorCode: Int,
        error: String,
        addResourceFailedList: List<DraftResource?>
    ) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null,
                    "[HonorCollect] onSaveFinishEx() guid=$guid, errorCode=$errorCode,error=$error," +
                            "addResourceFailedList=${addResourceFailedList.size}")
        }

        if (errorCode == 0) {
            // 成功的唤起通知
            callback?.onResourcesLoaded(addResourceFailedList.filterNotNull())
        } else {
            callback?.onEmpty()
        }
    }
}
