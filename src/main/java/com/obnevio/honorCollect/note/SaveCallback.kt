package com.obnevio.honorCollect.note

import app.callback2.DraftResourceListener
import app.callback2.DraftUploadListener
import com.evernote.note.composer.draft.DraftResource
import logging3.Timber as AppLogger

/**
 * A null listener is allowed; results are then only logged.
 */
class SaveCallback(private val listener: DraftResourceListener?) : DraftUploadListener {

    /**
     * Only logs; the listener is told the outcome in onUploadResult.
     */
    override fun onComplete() {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "[HonorCollect] onSaveFinish()")
        }
    }

    override fun onUploadResult(
        guid: String,
        errorCode: Int,
        error: String,
        addResourceFailedList: List<DraftResource?>
    ) {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(
                4, null, null,
                "[HonorCollect] onSaveFinishEx() guid=$guid, errorCode=$errorCode,error=$error,addResourceFailedList=${addResourceFailedList.size}"
            )
        }
        // An errorCode of 0 counts as success. The listener then receives the resources that
        // failed to attach. Any other code is reported as onEmpty.
        if (errorCode == 0) {
            listener?.onResourcesLoaded(addResourceFailedList.filterNotNull())
        } else {
            listener?.onEmpty()
        }
    }
}
